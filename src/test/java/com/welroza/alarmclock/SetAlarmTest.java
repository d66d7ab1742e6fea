/*
 * Drives the SetAlarm preference screen under Robolectric the way a user would, tapping rows,
 * filling dialogs and pressing their buttons, then checks what was saved, what was scheduled and
 * what the rows now show. The helpers click, clickPositive and choose each idle the main looper
 * after acting, so that work posted to it, such as showing a dialog or saving a choice, has run
 * before the next step or assertion. Each test starts from a fresh activity built in setUp, and
 * reads the scheduled alarm and its broadcast back through AlarmsTest.
 */
package com.welroza.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SetAlarmTest {

    /**
     * Application context that the tests use to read the stored alarms, the scheduled broadcast
     * and system services.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private SetAlarm activity;

    @Before
    public void setUp() {
        // Created, started and resumed before every test, so each test sees the screen as first
        // shown.
        activity = Robolectric.setupActivity(SetAlarm.class);
    }

    /** Taps the preference with this key, as its row in the list would. */
    private void click(String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        // The preference's order is passed as its list position, which holds only while rows are
        // laid out in that order; the parent and row views are passed as null.
        screen.onItemClick(null, null, screen.findPreference(key).getOrder(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a list preference's dialog, taps row index, closes it with OK or else Cancel; returns
     * the row checked first.
     */
    private int choose(String key, int index, boolean ok) {
        click(key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Read before the tap, so it reports the value saved before this call, such as row 1 for
        // both shaketimes and sensorlevel on a fresh alarm.
        int checked = list.getCheckedItemPosition();
        list.performItemClick(null, index, index);
        dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return checked;
    }

    @Test
    public void settingTheAlarmSavesItAndSchedulesItForThatTime() {
        // Three hours ahead with seconds and milliseconds cleared, because the picker sets only
        // hour and minute while the scheduled time is compared to the millisecond.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 3);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        click("time");
        ((TimePickerDialog) ShadowDialog.getLatestDialog())
                .updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        clickPositive();
        // Only the time is set so far and the alarm is not yet on, so nothing may be scheduled.
        assertNull(AlarmsTest.scheduled(context));

        click("label");
        ((EditTextPreference) activity.findPreference("label")).getEditText().setText("Work");
        clickPositive();
        click("snooze");
        // Turned on last, so the scheduled broadcast must already carry the new time, the label
        // and snooze.
        click("on");

        Alarms.Alarm alarm = Alarms.getAlarms(context).get(0);
        assertTrue(alarm.enabled && alarm.snooze);
        assertEquals("Work", alarm.label);
        assertEquals(c.getTimeInMillis(), AlarmsTest.scheduled(context).triggerAtTime);
        assertTrue(AlarmsTest.scheduledIntent(context).getBooleanExtra("alarm_snooze", false));
        assertEquals(Alarms.formatTime(context, c), activity.findPreference("time").getSummary());
        assertEquals("Work", activity.findPreference("label").getSummary());
    }

    @Test
    public void chosenShakeCountIsSavedAndRidesTheBroadcast() {
        click("on");
        // Row 2 of the shake-count list is saved as 20 and sent in the broadcast's
        // alarm_shaketimes extra.
        assertEquals(1, choose("shaketimes", 2, true));
        assertEquals(20, AlarmsTest.scheduledIntent(context).getIntExtra("alarm_shaketimes", -1));
        assertEquals("20", activity.findPreference("shaketimes").getSummary());
    }

    @Test
    public void chosenSensorLevelIsSavedAndRidesTheBroadcast() {
        click("on");
        // Row 3 saves a sensor level of 10, while the row's summary shows that row's name from
        // Sensor_Level_name.
        assertEquals(1, choose("sensorlevel", 3, true));
        assertEquals(10, AlarmsTest.scheduledIntent(context).getIntExtra("alarm_sensorlevel", -1));
        assertEquals(context.getResources().getStringArray(R.array.Sensor_Level_name)[3],
                activity.findPreference("sensorlevel").getSummary());
    }

    @Test
    public void cancelledChoicesAreNotSaved() {
        click("on");
        // Cancel keeps the earlier values, so the broadcast still carries shake count 10 and
        // sensor level 8.
        choose("shaketimes", 2, false);
        choose("sensorlevel", 3, false);
        Intent broadcast = AlarmsTest.scheduledIntent(context);
        assertEquals(10, broadcast.getIntExtra("alarm_shaketimes", -1));
        assertEquals(8, broadcast.getIntExtra("alarm_sensorlevel", -1));
    }

    @Test
    public void airplaneNoticeOpensNotificationDisplayWhoseButtonClearsIt() {
        // Airplane mode starts on, so that turning it off has an effect to check.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // Turning airplane mode off posts a notice under the status_bar_notifications layout id,
        // with flymodeOffMsg as its text.
        SetAlarm.setFlyMode(false, context);
        assertFalse(SetAlarm.isFlyModeOn(context));

        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(nm).getNotification(R.layout.status_bar_notifications);
        assertEquals(context.getString(R.string.flymodeOffMsg),
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Replays the notice's content intent to start NotificationDisplay, as tapping the notice
        // would.
        NotificationDisplay display = Robolectric.buildActivity(NotificationDisplay.class,
                shadowOf(notice.contentIntent).getSavedIntent()).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) display.findViewById(android.R.id.content))
                .getChildAt(0);
        // The first child of the activity's root layout is its button; pressing it must cancel the
        // notice and finish the activity.
        layout.getChildAt(0).performClick();
        assertNull(shadowOf(nm).getNotification(R.layout.status_bar_notifications));
        assertTrue(display.isFinishing());
    }
}
