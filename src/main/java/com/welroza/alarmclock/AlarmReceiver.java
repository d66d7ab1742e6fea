package com.welroza.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Glue class: connects AlarmAlert IntentReceiver to AlarmAlert activity. Passes
 * through Alarm ID.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /* If the alarm is older than STALE_WINDOW seconds, ignore it. */
    private final static int STALE_WINDOW = 30 * 60;

    @Override
    public void onReceive(Context context, Intent intent) {
        long now = System.currentTimeMillis();

        // Defaults to 0 here, while AlarmAlert reads the same extra with a default of -1.
        int id = intent.getIntExtra("sAlarm_id", 0);
        long setFor = intent.getLongExtra("alarm_time", 0);
        Log.v("AlarmReceiver.onReceive() id " + id + " setFor " + setFor + " now " + now);
        
        // The window is 1,800,000 ms. An intent without alarm_time reads setFor as 0 and is always
        // ignored as stale.
        if (now > setFor + STALE_WINDOW * 1000L) {
            //Alarm is *way* past
            Log.v("AlarmReceiver ignoring stale alarm intent id"
                    +  id +" setFor " +  setFor + " now " + now);
        } else {
            // Have the AlarmAlert Activity get the alarmID from the
            // intent via its class name.
            AlarmAlertWakeLock.acquire(context);
            // Closes open system dialogs so the alert is not hidden behind them.
            Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeIntent);

            Intent fireAlarm = new Intent(context, AlarmAlert.class);
            fireAlarm.putExtra("sAlarm_id", id);
            fireAlarm.putExtra("alarm_label", intent.getStringExtra("alarm_label"));
            // -1 and false are passed through when absent. AlarmAlert treats -1 as "keep the
            // current value".
            fireAlarm.putExtra("alarm_shaketimes", intent.getIntExtra("alarm_shaketimes", -1));
            fireAlarm.putExtra("alarm_sensorlevel", intent.getIntExtra("alarm_sensorlevel", -1));
            fireAlarm.putExtra("alarm_snooze", intent.getBooleanExtra("alarm_snooze",false));

            fireAlarm.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // NEW_TASK is required to start an activity from a receiver's context.
            fireAlarm.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fireAlarm);
        }
    }
}
