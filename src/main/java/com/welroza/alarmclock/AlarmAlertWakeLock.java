/*
 * Keeps one static wake lock that turns the screen on when acquired. acquire() and release() share
 * the class lock, so a release from another thread cannot interleave with a half-done acquire.
 */
package com.welroza.alarmclock;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the device awake from the alarm's broadcast until the alert is snoozed or dismissed. Only
 * one lock is held: acquiring again while held does nothing, and release() may run more than once.
 */
class AlarmAlertWakeLock {

    /**
     * Null whenever no lock is held; release() resets it so the next acquire() builds a new lock.
     */
    private static PowerManager.WakeLock sWakeLock;

    static synchronized void acquire(Context context) {
        if (sWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "AlarmClock:AlarmAlert");
        sWakeLock.acquire();
    }

    static synchronized void release() {
        if (sWakeLock != null) {
            sWakeLock.release();
            sWakeLock = null;
        }
    }
}
