/*
 * Drives AlarmAlert through Robolectric from a scheduled broadcast. Each test sets the store's
 * alarm, runs AlarmReceiver on the scheduled intent and opens the activity it starts. It then
 * checks the tone, vibration, hint countdown, snooze scheduling and timeout. Shakes are faked
 * accelerometer events and time is advanced through the main looper, so the ten-minute killer and
 * posted dialog work run without waiting.
 */
package com.welroza.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmAlertTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Added to the shadow SensorManager in setUp() so the alert finds an accelerometer to listen
     * to.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ActivityController<AlarmAlert> controller;
    private AlarmAlert alert;

    @Before
    public void setUp() {
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(accelerometer);
        // Gives the shadow player a one-hour clip with no preparation delay for the default alarm
        // sound, so prepare() and start() succeed and tonePlaying() can see it play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // A non-zero alarm volume makes the alert ring; the mute test lowers it to 0 to get
        // vibration instead.
        setAlarmVolume(5);
    }

    private void setAlarmVolume(int volume) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
    }

    /** The intent that AlarmReceiver starts for the scheduled alarm: "Wake up", 20 shakes. */
    private Intent alertIntent() {
        // Two minutes ahead and enabled, so a broadcast is scheduled for the receiver to handle.
        AlarmsTest.setAlarm(context, 2, true);
        new AlarmReceiver().onReceive(context, AlarmsTest.scheduledIntent(context));
        return shadowOf(context).getNextStartedActivity();
    }

    private void open(Intent intent) {
        // setup() runs create, start and resume, so the tone is already playing when open()
        // returns.
        controller = Robolectric.buildActivity(AlarmAlert.class, intent).setup();
        alert = controller.get();
    }

    private boolean tonePlaying() {
        // Reads AlarmAlert's and AlarmKlaxon's private fields by name, so renaming mKlaxon or
        // mMediaPlayer breaks this helper.
        AlarmKlaxon klaxon = ReflectionHelpers.getField(alert, "mKlaxon");
        MediaPlayer player = ReflectionHelpers.getField(klaxon, "mMediaPlayer");
        return player != null && player.isPlaying();
    }

    private String hint() {
        return ((TextView) alert.findViewById(R.id.hintText)).getText().toString();
    }

    private void shake(int times, float force) {
        for (int i = 0; i < times; i++) {
            // One event per shake, with the force on the x axis only.
            shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                    .sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                            .setSensor(accelerometer).setValues(new float[] { force, 0, 0 })
                            .build());
        }
    }

    @Test
    public void alertShowsTheLabelTheHintAndTheClockAndPlaysTheTone() {
        open(alertIntent());
        assertEquals("Wake up", alert.getTitle().toString());
        assertEquals(context.getString(R.string.hintText) + " 20", hint());
        assertNotNull(alert.findViewById(R.id.timeDisplay));
        assertTrue(tonePlaying());
        assertFalse(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
                .isVibrating());
        // The fired alarm is switched off.
        assertFalse(Alarms.getAlarms(context).get(0).enabled);
    }

    @Test
    public void mutedAlarmStreamVibratesUntilSnoozedAndEmptyLabelShowsTheDefault() {
        setAlarmVolume(0);
        Intent intent = alertIntent();
        intent.removeExtra("alarm_label");
        open(intent);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(context.getString(R.string.default_label), alert.getTitle().toString());
        // Snoozing stops the buzz; the snoozed alarm's return starts it again.
        controller.pause().stop();
        assertFalse(shadowOf(vibrator).isVibrating());
        controller.newIntent(intent);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void shakesOverTheThresholdCountDownAndTheLastDismisses() {
        open(alertIntent());
        // At 9.8, roughly gravity at rest, the count stays at 20: these readings do not pass the
        // alarm's level-6 threshold, while 30 does.
        shake(5, 9.8f);
        assertEquals(context.getString(R.string.hintText) + " 20", hint());
        shake(19, 30);
        assertEquals(context.getString(R.string.hintText) + " 1", hint());
        // One shake is left, so the alert is still open.
        assertFalse(alert.isFinishing());
        shake(1, 30);
        assertEquals(context.getString(R.string.dismissText), ShadowToast.getTextOfLatestToast());
        assertFalse(tonePlaying());
        assertTrue(alert.isFinishing());
        // The dismiss buzz is a one-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
                .isVibrating());
    }

    @Test
    public void withAirplaneModeOnTheDialogComesFirstAndYesTurnsItOff() {
        // Airplane mode is on before the alert opens, so dismissing asks about it first.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        open(alertIntent());
        // The count reaches zero, but the dialog keeps the alert open until it is answered.
        shake(20, 30);
        assertFalse(alert.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click posted before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SetAlarm.isFlyModeOn(context));
        assertTrue(alert.isFinishing());
    }

    @Test
    public void leavingTheAlertSnoozesForTenMinutes() {
        open(alertIntent());
        // before and the current time bracket the moment the snooze was computed, since its exact
        // time is not known; at must lie between each plus 600,000 ms.
        long before = System.currentTimeMillis();
        controller.pause().stop();
        long at = AlarmsTest.scheduled(context).triggerAtTime;
        assertTrue(at >= before + 600_000 && at <= System.currentTimeMillis() + 600_000);
        assertEquals(context.getString(R.string.alarm_alert_snooze_set, 600),
                ShadowToast.getTextOfLatestToast());
        assertFalse(tonePlaying());
    }

    @Test
    public void noSnoozeWhenTheNextAlarmIsSooner() {
        open(alertIntent());
        // The alarm was switched off when it fired; this re-enables it two minutes ahead, sooner
        // than the ten-minute snooze.
        long next = AlarmsTest.setAlarm(context, 2, true);
        controller.pause().stop();
        // The sooner alarm is scheduled, and the toast names its time formatted as the app does.
        assertEquals(next, AlarmsTest.scheduled(context).triggerAtTime);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(next);
        assertEquals(context.getString(R.string.alarm_alert_snooze_not_set,
                Alarms.formatTime(context, c)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tenMinutesOfRingingSilenceTheToneAndDismiss() {
        open(alertIntent());
        // Advancing ten minutes runs AlarmKlaxon's posted killer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(View.VISIBLE, alert.findViewById(R.id.silencedText).getVisibility());
        assertFalse(tonePlaying());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void anotherAlarmPlaysAgainWithItsLabel() {
        Intent intent = alertIntent();
        open(intent);
        // Leaving snoozes and stops the tone; the new intent for the same activity must start it
        // again.
        controller.pause().stop();
        intent.putExtra("alarm_label", "Second");
        controller.newIntent(intent);
        assertEquals("Second", alert.getTitle().toString());
        assertTrue(tonePlaying());
    }
}
