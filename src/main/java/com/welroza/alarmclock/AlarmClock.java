/*
 * Maps a face index to its layout; only index 0, the digital face, exists.
 */
package com.welroza.alarmclock;

/**
 * The clock faces that the alert can show, indexed by the "face" preference.
 */
class AlarmClock {
    static final int[] CLOCKS = { R.layout.digital_clock };
}
