/*
 * Keeps the alarms in a one-table SQLite store and the pending snooze in shared preferences, and
 * turns both into one exact AlarmManager broadcast. Writers save through saveAlarm() or
 * disableAlert() and then call setNextAlert(). setNextAlert() reads the store back through
 * calculateNextAlert(), compares the result with the snooze, and schedules or cancels the single
 * broadcast. Every database call opens and closes its own connection, so no handle is kept between
 * calls.
 */
package com.welroza.alarmclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The alarm store (SQLite), the snooze, and the scheduling of the next ring with AlarmManager.
 */
public class Alarms {

    private static final String TABLE = "alarms";

    // The snooze lives in the "AlarmClock" preferences, the file that AlarmAlert reads "face" from.
    private static final String PREFERENCES = "AlarmClock";
    /**
     * Written together by saveSnoozeAlert() and removed together by disableSnoozeAlert();
     * setNextAlert() treats a missing time as no snooze.
     */
    private static final String PREF_SNOOZE_ID = "snooze_id";
    private static final String PREF_SNOOZE_TIME = "snooze_time";
    private static final String PREF_SNOOZE_LABEL = "snooze_label";

    /**
     * One alarm of the store; a new one holds the defaults below. time is the next ring in ms,
     * Long.MAX_VALUE when the alarm does not ring.
     */
    static class Alarm {
        /**
         * The row's _id; values() never writes it, so it only selects the row to update.
         */
        int id;
        int hour = 8;
        int minutes;
        boolean enabled;
        String label = "";
        int shakeTimes = 10;
        int sensorLevel = 8;
        boolean snooze;
        /**
         * Set only by calculateNextAlert() or setNextAlert(); getAlarms() leaves the default, so
         * an alarm just read from the store counts as not ringing.
         */
        long time = Long.MAX_VALUE;

        long getAlert() {
            return time;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // onCreate() runs only when this database file does not exist yet.
            super(context, "alarms.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, hour INTEGER, "
                    + "minutes INTEGER, enabled INTEGER, message TEXT, shaketimes INTEGER, "
                    + "sensorlevel INTEGER, snooze INTEGER)");
            // A new store holds one alarm, switched off: the one that SetAlarm edits.
            db.insert(TABLE, null, values(new Alarm()));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static SQLiteDatabase open(Context context) {
        // The helper is built from the application context, so it references no activity.
        return new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
    }

    private static ContentValues values(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put("hour", alarm.hour);
        values.put("minutes", alarm.minutes);
        // Booleans are stored as 1 or 0, which getAlarms() turns back with == 1.
        values.put("enabled", alarm.enabled ? 1 : 0);
        values.put("message", alarm.label);
        values.put("shaketimes", alarm.shakeTimes);
        values.put("sensorlevel", alarm.sensorLevel);
        values.put("snooze", alarm.snooze ? 1 : 0);
        return values;
    }

    static List<Alarm> getAlarms(Context context) {
        List<Alarm> alarms = new ArrayList<Alarm>();
        SQLiteDatabase db = open(context);
        // Columns in the order of CREATE TABLE.
        Cursor c = db.query(TABLE, null, null, null, null, null, "_id");
        // An empty table gives an empty list; SetAlarm's get(0) relies on the row that onCreate()
        // inserts.
        while (c.moveToNext()) {
            Alarm alarm = new Alarm();
            alarm.id = c.getInt(0);
            alarm.hour = c.getInt(1);
            alarm.minutes = c.getInt(2);
            alarm.enabled = c.getInt(3) == 1;
            alarm.label = c.getString(4);
            alarm.shakeTimes = c.getInt(5);
            alarm.sensorLevel = c.getInt(6);
            alarm.snooze = c.getInt(7) == 1;
            alarms.add(alarm);
        }
        c.close();
        db.close();
        return alarms;
    }

    static void saveAlarm(Context context, Alarm alarm) {
        // Writes every column of the row with alarm.id; an id with no row updates nothing.
        update(context, alarm.id, values(alarm));
    }

    /** Alarms here ring once: the fired alarm is switched off. */
    static void disableAlert(Context context, int id) {
        ContentValues values = new ContentValues();
        values.put("enabled", 0);
        update(context, id, values);
    }

    /**
     * Shared by saveAlarm() and disableAlert(): only the columns present in values change.
     */
    private static void update(Context context, int id, ContentValues values) {
        SQLiteDatabase db = open(context);
        db.update(TABLE, values, "_id=?", new String[] { String.valueOf(id) });
        db.close();
    }

    /**
     * The enabled alarm that rings soonest, its time set: today at its hour and minutes if that is
     * still ahead, else tomorrow. With none enabled, an alarm whose time is Long.MAX_VALUE.
     */
    static Alarm calculateNextAlert(Context context) {
        Alarm next = new Alarm();
        for (Alarm alarm : getAlarms(context)) {
            if (!alarm.enabled) {
                continue;
            }
            // A fresh Calendar per alarm, so each candidate starts from the current date and zone.
            Calendar c = Calendar.getInstance();
            long now = c.getTimeInMillis();
            c.set(Calendar.HOUR_OF_DAY, alarm.hour);
            c.set(Calendar.MINUTE, alarm.minutes);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // Equal counts as passed: an alarm for 9:30 checked at 9:30:00.000 or later moves to
            // tomorrow, while at 9:29:59 it stays today.
            if (c.getTimeInMillis() <= now) {
                c.add(Calendar.DAY_OF_YEAR, 1);
            }
            alarm.time = c.getTimeInMillis();
            // Strict less-than keeps the lowest _id among alarms with the same time, since
            // getAlarms() sorts by _id.
            if (alarm.time < next.time) {
                next = alarm;
            }
        }
        return next;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static void saveSnoozeAlert(Context context, int id, long time, String label) {
        // apply() writes to disk in the background, but later reads through the same preferences
        // already see the new values.
        prefs(context).edit().putInt(PREF_SNOOZE_ID, id).putLong(PREF_SNOOZE_TIME, time)
                .putString(PREF_SNOOZE_LABEL, label).apply();
    }

    static void disableSnoozeAlert(Context context) {
        prefs(context).edit().remove(PREF_SNOOZE_ID).remove(PREF_SNOOZE_TIME)
                .remove(PREF_SNOOZE_LABEL).apply();
    }

    /**
     * Schedules the sooner of the next enabled alarm and the saved snooze as a broadcast to
     * AlarmReceiver, or cancels it when nothing is pending. A snooze rings with its own time and
     * label and its alarm's other values.
     */
    static void setNextAlert(Context context) {
        Alarm alarm = calculateNextAlert(context);
        SharedPreferences prefs = prefs(context);
        // Long.MAX_VALUE when no snooze is saved, so the comparison below never picks a missing
        // snooze.
        long snoozeTime = prefs.getLong(PREF_SNOOZE_TIME, Long.MAX_VALUE);
        if (snoozeTime < alarm.time) {
            int snoozeId = prefs.getInt(PREF_SNOOZE_ID, -1);
            // If no stored alarm has the snooze id, alarm keeps the values of the next enabled
            // alarm, or the defaults when none is enabled, and only takes the snooze time and
            // label.
            for (Alarm snoozed : getAlarms(context)) {
                if (snoozed.id == snoozeId) {
                    alarm = snoozed;
                }
            }
            alarm.time = snoozeTime;
            // The snooze label falls back to the alarm's own label when none was saved.
            alarm.label = prefs.getString(PREF_SNOOZE_LABEL, alarm.label);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // With no enabled alarm and no snooze, the time is still Long.MAX_VALUE.
        if (alarm.time == Long.MAX_VALUE) {
            // AlarmManager matches the pending intent by its intent, ignoring extras, so this
            // cancels the broadcast scheduled below even though it carries none.
            am.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            return;
        }
        intent.putExtra("sAlarm_id", alarm.id);
        intent.putExtra("alarm_time", alarm.time);
        intent.putExtra("alarm_label", alarm.label);
        intent.putExtra("alarm_shaketimes", alarm.shakeTimes);
        intent.putExtra("alarm_sensorlevel", alarm.sensorLevel);
        intent.putExtra("alarm_snooze", alarm.snooze);
        // Request code 0 and FLAG_UPDATE_CURRENT reuse one pending intent, so each call replaces
        // the earlier broadcast and its extras instead of adding another; RTC_WAKEUP wakes the
        // device at that wall-clock time.
        am.setExact(AlarmManager.RTC_WAKEUP, alarm.time, PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /** h:mm AM/PM, or HH:mm where the device uses 24-hour time. */
    static String formatTime(Context context, Calendar c) {
        // Example: 14:05 shows as 14:05 in 24-hour mode, otherwise as 2:05 PM.
        String format = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm aa";
        return DateFormat.format(format, c).toString();
    }
}
