/*
 * Two static helpers give call sites a short form that adds the shared TAG; only the verbose and
 * error levels exist.
 */
package com.welroza.alarmclock;

/**
 * The app's logging: every message goes to android.util.Log under one tag.
 */
class Log {
    static final String TAG = "AlarmClock";

    static void v(String message) {
        android.util.Log.v(TAG, message);
    }

    static void e(String message, Throwable ex) {
        android.util.Log.e(TAG, message, ex);
    }
}
