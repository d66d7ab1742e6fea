/*
 * Shows the single stored alarm as a preference screen and writes each edit straight back. The
 * checkbox, label, snooze, time dialog, shake count and sensor level listeners all change mAlarm
 * and call saveAlarm(), which saves the row, reschedules the broadcast and refreshes every
 * summary. It also holds static helpers used elsewhere: the sensor threshold array, and reading or
 * switching airplane mode with a notice.
 */
package com.welroza.alarmclock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * The launcher: edits the store's alarm. Every change is saved through Alarms and the next ring
 * is scheduled again.
 */
public class SetAlarm extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        TimePickerDialog.OnTimeSetListener, ShakeTimesPreference.OnShakeTimesChangedObserver,
        SensorLevelPreference.OnSensorLevelChangedObserver {

    /**
     * Id of the notification channel that setFlyMode() creates and posts to.
     */
    private static final String CHANNEL_ID = "flymode";

    /**
     * The in-memory copy of the store's first row; every edit changes it before it is saved.
     */
    private Alarms.Alarm mAlarm;
    private CheckBoxPreference mEnabledPref;
    private Preference mTimePref;
    private EditTextPreference mLabelPref;
    private ShakeTimesPreference mShakeTimesPref;
    private SensorLevelPreference mSensorLevelPref;
    private CheckBoxPreference mSnoozePref;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setTitle(R.string.set_alarm);
        addPreferencesFromResource(R.xml.alarm_prefs);

        // Relies on the store always having a row, which DatabaseHelper.onCreate() inserts.
        mAlarm = Alarms.getAlarms(this).get(0);
        mEnabledPref = (CheckBoxPreference) findPreference("on");
        mTimePref = findPreference("time");
        mLabelPref = (EditTextPreference) findPreference("label");
        mShakeTimesPref = (ShakeTimesPreference) findPreference("shaketimes");
        mSensorLevelPref = (SensorLevelPreference) findPreference("sensorlevel");
        mSnoozePref = (CheckBoxPreference) findPreference("snooze");

        mEnabledPref.setOnPreferenceChangeListener(this);
        mLabelPref.setOnPreferenceChangeListener(this);
        mSnoozePref.setOnPreferenceChangeListener(this);
        mShakeTimesPref.setOnShakeTimesChangedObserver(this);
        mSensorLevelPref.setOnSensorLevelChangedObserver(this);
        // Fills the summaries once before any change happens.
        updatePrefs();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        if (preference == mTimePref) {
            // The dialog starts at the saved time and follows the device's 12- or 24-hour setting;
            // onTimeSet() receives the choice.
            new TimePickerDialog(this, this, mAlarm.hour, mAlarm.minutes,
                    DateFormat.is24HourFormat(this)).show();
        }
        // Other clicks, such as on the label or the checkboxes, go on to the default handling.
        return super.onPreferenceTreeClick(screen, preference);
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mEnabledPref) {
            mAlarm.enabled = (Boolean) newValue;
        } else if (preference == mSnoozePref) {
            mAlarm.snooze = (Boolean) newValue;
        } else {
            mAlarm.label = (String) newValue;
        }
        saveAlarm();
        // Returning true lets the preference keep its new value as well.
        return true;
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        mAlarm.hour = hourOfDay;
        mAlarm.minutes = minute;
        saveAlarm();
    }

    public void onShakeTimesChanged(int times) {
        mAlarm.shakeTimes = times;
        saveAlarm();
    }

    public int getShakeTimes() {
        return mAlarm.shakeTimes;
    }

    public void onSensorLevelChanged(int level) {
        mAlarm.sensorLevel = level;
        saveAlarm();
    }

    public int getSensorLevel() {
        return mAlarm.sensorLevel;
    }

    /**
     * The row is saved before setNextAlert() reads the store back; the other order would schedule
     * the old values.
     */
    private void saveAlarm() {
        Alarms.saveAlarm(this, mAlarm);
        Alarms.setNextAlert(this);
        updatePrefs();
    }

    /** Each preference shows the alarm's value. */
    private void updatePrefs() {
        mEnabledPref.setChecked(mAlarm.enabled);
        // Only the hour and minute matter; the date stays today's and is used just for formatting.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, mAlarm.hour);
        c.set(Calendar.MINUTE, mAlarm.minutes);
        mTimePref.setSummary(Alarms.formatTime(this, c));
        mLabelPref.setText(mAlarm.label);
        mLabelPref.setSummary(mAlarm.label.length() == 0
                ? getString(R.string.default_label) : mAlarm.label);
        mShakeTimesPref.setSummary(String.valueOf(mAlarm.shakeTimes));
        int[] levels = getSensorValueArray(this);
        // Finds the index of the saved level in the value array and shows the entry at the same
        // index; a level not in the array leaves the summary as it was.
        for (int i = 0; i < levels.length; i++) {
            if (levels[i] == mAlarm.sensorLevel) {
                mSensorLevelPref.setSummary(mSensorLevelPref.getEntries()[i]);
            }
        }
        mSnoozePref.setChecked(mAlarm.snooze);
    }

    /** The shake thresholds, paired by index with Sensor_Level_name. */
    static int[] getSensorValueArray(Context context) {
        return context.getResources().getIntArray(R.array.Sensor_Level_value);
    }

    static boolean isFlyModeOn(Context context) {
        // 0 when the setting is absent, so a missing value counts as off.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Switches airplane mode and posts a notice whose tap opens NotificationDisplay. */
    static void setFlyMode(boolean on, Context context) {
        // Writes the global airplane-mode flag; the notice below is posted whichever way it was
        // switched.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON,
                on ? 1 : 0);

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel with an existing id does not add another, so this can run on every
        // call.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.flymode), NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent display = PendingIntent.getActivity(context, 0,
                new Intent(context, NotificationDisplay.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.stat_notify_alarm)
                .setContentTitle(context.getString(R.string.flymode))
                .setContentText(context.getString(on ? R.string.flymodeOnMsg : R.string.flymodeOffMsg))
                .setContentIntent(display)
                .build();
        // The fixed id makes each new notice replace the previous one.
        nm.notify(R.layout.status_bar_notifications, notification);
    }
}
