/*
 * Checks Alarms against Robolectric's shadow AlarmManager and PowerManager. The static helpers set
 * the store's single alarm relative to now, reschedule it and read back the broadcast, and
 * AlarmAlertTest reuses them to start its alerts.
 */
package com.welroza.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /** Sets the store's alarm to ring minutesFromNow from now, and returns its expected time. */
    static long setAlarm(Context context, int minutesFromNow, boolean enabled) {
        // Example: at 10:59:40 with minutesFromNow 2, the alarm is set to 11:01 and 11:01:00.000
        // is returned; a negative value gives a time already passed.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesFromNow);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Alarms.Alarm alarm = Alarms.getAlarms(context).get(0);
        alarm.hour = c.get(Calendar.HOUR_OF_DAY);
        alarm.minutes = c.get(Calendar.MINUTE);
        alarm.enabled = enabled;
        alarm.label = "Wake up";
        alarm.shakeTimes = 20;
        alarm.sensorLevel = 6;
        alarm.snooze = true;
        Alarms.saveAlarm(context, alarm);
        // Rescheduling here means scheduled() reflects the new values at once.
        Alarms.setNextAlert(context);
        return c.getTimeInMillis();
    }

    static ShadowAlarmManager.ScheduledAlarm scheduled(Context context) {
        // Null when nothing is scheduled.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
    }

    static Intent scheduledIntent(Context context) {
        // The intent saved in the broadcast's pending intent, extras included.
        return shadowOf(scheduled(context).operation).getSavedIntent();
    }

    @Test
    public void scheduledBroadcastStartsTheAlertOnTimeAndNothingWhenStale() {
        AlarmAlertWakeLock.release(); // an alert left open by another test may hold it
        setAlarm(context, 2, true);
        Intent broadcast = scheduledIntent(context);

        // Runs the receiver directly with the scheduled intent instead of waiting for
        // AlarmManager.
        new AlarmReceiver().onReceive(context, broadcast);
        // ShadowPowerManager records the latest wake lock created, so this checks the one
        // AlarmAlertWakeLock made.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent alert = shadowOf(context).getNextStartedActivity();
        assertEquals(AlarmAlert.class.getName(), alert.getComponent().getClassName());
        assertEquals(Alarms.getAlarms(context).get(0).id, alert.getIntExtra("sAlarm_id", -1));
        assertEquals("Wake up", alert.getStringExtra("alarm_label"));
        assertEquals(20, alert.getIntExtra("alarm_shaketimes", -1));
        assertEquals(6, alert.getIntExtra("alarm_sensorlevel", -1));
        assertEquals(true, alert.getBooleanExtra("alarm_snooze", false));

        // The same broadcast with a time 31 minutes past is ignored, and no activity starts.
        broadcast.putExtra("alarm_time", System.currentTimeMillis() - 31 * 60 * 1000L);
        new AlarmReceiver().onReceive(context, broadcast);
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void nextAlertIsTodayWhenAheadElseTomorrowAndSkipsDisabled() {
        long ahead = setAlarm(context, 2, true);
        assertEquals(ahead, Alarms.calculateNextAlert(context).getAlert());
        assertEquals(ahead, scheduled(context).triggerAtTime);

        long passed = setAlarm(context, -2, true);
        // A time two minutes past moves to the same minute tomorrow, 86,400,000 ms later.
        assertEquals(passed + 24 * 60 * 60 * 1000L, Alarms.calculateNextAlert(context).getAlert());

        setAlarm(context, 2, false);
        // Disabling the only alarm leaves nothing pending, so setNextAlert() cancelled the
        // broadcast.
        assertEquals(Long.MAX_VALUE, Alarms.calculateNextAlert(context).getAlert());
        assertNull(scheduled(context));
    }

    @Test
    public void soonerSnoozeIsScheduledWithItsOwnTimeAndLabel() {
        // An alarm an hour away, so the snooze five seconds ahead is the sooner.
        setAlarm(context, 60, true);
        long snoozeTime = System.currentTimeMillis() + 5000;
        Alarms.saveSnoozeAlert(context, Alarms.getAlarms(context).get(0).id, snoozeTime, "Nap");
        Alarms.setNextAlert(context);

        assertEquals(snoozeTime, scheduled(context).triggerAtTime);
        assertEquals("Nap", scheduledIntent(context).getStringExtra("alarm_label"));
        // The shake count still comes from the stored alarm, while the label comes from the
        // snooze.
        assertEquals(20, scheduledIntent(context).getIntExtra("alarm_shaketimes", -1));
    }
}
