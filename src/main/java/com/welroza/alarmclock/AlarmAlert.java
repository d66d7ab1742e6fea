/*
 * Runs the alarm screen: a dimmed, content-sized window that plays the alarm and is dismissed by
 * shaking the device. onCreate reads the intent extras, starts the klaxon, clears this alarm and
 * schedules the next one. onResume registers for accelerometer readings and resets the shake
 * counter, and each strong reading counts down until the last one dismisses. Leaving the activity
 * ends in onStop, which snoozes. mState lets only the first snooze or dismiss after a start or new
 * intent take effect, and releaseLocks gives back the wake lock and keyguard lock.
 */
package com.welroza.alarmclock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

/**
 * Alarm Clock alarm alert: pops visible indicator and plays alarm tone. The
 * alarm is dismissed by shaking the device a given number of times.
 */
public class AlarmAlert extends Activity implements SensorEventListener {

    /**
     * Static and mutable, so values read from one alarm's intent remain for later instances when
     * the next intent omits them.
     */
    private static int SNOOZE_SEC = 5;
    private static int SHAKE_THRESHOLD = 8;
    private static int SHAKE_THRESHOLD_LOW = 50;
    private static int SHAKE_TIMES = 10;

    private static final float GRAVITY_EARTH = 8;

    /**
     * Default value
     */
    private static final int SNOOZE_ENABLE_SEC = 10 * 60;
    /**
     * Default value
     */
    private static final int SNOOZE_DISABLE_SEC = 5;

    /**
     * Alarm id from the "sAlarm_id" extra, with -1 when absent; used when saving a snooze and when
     * restarting the klaxon.
     */
    private int mAlarmId;
    private String mLabel;
    private AlarmKlaxon mKlaxon;

    private KeyguardManager mKeyguardManager;
    private KeyguardManager.KeyguardLock mKeyguardLock;

    private TextView mHintText;
    private static boolean shakeStart = false;
    private static final int UNKNOWN = 0;

    /**
     * Track the current state of the alarm alert.
     */
    private int mState = UNKNOWN;

    private static final int SNOOZE = 1;

    private static final int DISMISS = 2;

    private static final int KILLED = 3;

    private static final int DIALOG_FLYMODEOFF = 2;

    private SensorManager sensorMgr;

    /**
     * Shakes still needed, reset to SHAKE_TIMES on every onResume, so pausing the screen restarts
     * the count.
     */
    public static int shake_now = 0;

    private long lastUpdate = 0;
    private float last_x, last_y, last_z = 0;
    /**
     * Lets updateHintText show its toast once per resume; onResume sets it back to true.
     */
    private boolean firstShake = true;

    /**
     * isSilentMode is set when the alarm stream volume is zero at start and the repeating
     * vibration replaces the sound.
     */
    private boolean isSilentBefore = false;
    private boolean isSilentMode = false;

    private boolean snooze = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Taken before any setup so the device stays awake while the alert is built; releaseLocks
        // gives it back after a snooze or dismiss.
        AlarmAlertWakeLock.acquire(this);

        Log.v("AlarmAlert.onCreate()");

        // Wrap the window around its content and dim what lies behind it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        Intent i = getIntent();

        mAlarmId = i.getIntExtra("sAlarm_id", -1);
        mKlaxon = new AlarmKlaxon();
        mKlaxon.postPlay(this, mAlarmId);

        // -1 means the extra was absent, as AlarmReceiver forwards -1 when its own intent lacks
        // it; the static value then stays as it was.
        int shakes = i.getIntExtra("alarm_shaketimes", -1);
        if (shakes != -1) SHAKE_TIMES = shakes;

        int sensorLevel = i.getIntExtra("alarm_sensorlevel", -1);
        if (sensorLevel != -1) SHAKE_THRESHOLD = sensorLevel;
        // Caps the sensor level: any level above 10 falls back to 8. In onSensorChanged, 8 means a
        // magnitude over 24.
        if (SHAKE_THRESHOLD > 10) SHAKE_THRESHOLD = 8;
        
        snooze = i.getBooleanExtra("alarm_snooze",false);

        Log.v("%%%%%%%%%shake times:" + SHAKE_TIMES
                + ",snooze:" + snooze
                + ",SHAKE_THRESHOLD:" + SHAKE_THRESHOLD);

        setTitleFromIntent(i);

        // The order matters: this alarm's pending snooze and alert are cleared before Alarms picks
        // and schedules the next alert.
        Alarms.disableSnoozeAlert(AlarmAlert.this);
        Alarms.disableAlert(this, mAlarmId);

        Alarms.setNextAlert(this);

        // The klaxon reports through this callback when it stops itself. mState is set to KILLED
        // only after dismiss(), because dismiss acts only while the state is still UNKNOWN.
        mKlaxon.setKillerCallback(new AlarmKlaxon.KillerCallback() {
            @Override
            public void onKilled() {
                Log.v("onKilled()");

                updateSilencedText();
                dismiss();
                mState = KILLED;
            }
        });

        Log.v("start gSensor!");
        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);

        turnOnVibrateIfSilent();
    }

    Vibrator v;

    /**
     * Checks only STREAM_ALARM. At volume 0 it starts a vibration that repeats from index 0 of the
     * pattern until it is cancelled.
     */
    private void turnOnVibrateIfSilent() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        Log.v("AlarmAlert start,volumeNow:" + volumeNow);
        if (volumeNow <= 0) {
            isSilentMode = true;
            if (v == null) {
                v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
            long[] pattern = { 500, 250, 100, 250 }; // OFF/ON/OFF/ON...
            v.vibrate(pattern, 0);
        }
    }

    private void setTitleFromIntent(Intent i) {
        mLabel = i.getStringExtra("alarm_label");
        // A missing or empty label falls back to the default label string, so the title is never
        // blank.
        if (mLabel == null || mLabel.length() == 0) {
            mLabel = getString(R.string.default_label);
        }
        setTitle(mLabel);
    }

    private void updateSilencedText() {
        TextView silenced = findViewById(R.id.silencedText);
        silenced.setText(getString(R.string.alarm_alert_alert_silenced, 10));

        silenced.setVisibility(View.VISIBLE);
    }

    /**
     * Re-run on every resume and configuration change. setContentView discards the old views, so
     * mHintText is looked up again here.
     */
    private void updateLayout() {
        setContentView(R.layout.alarm_alert);

        LayoutInflater inflater = LayoutInflater.from(this);
        SharedPreferences prefs = getSharedPreferences("AlarmClock", MODE_PRIVATE);
        int face = prefs.getInt("face", 0);
        // A stored face index out of range falls back to 0. For example, 5 with three clock
        // layouts becomes 0.
        if (face < 0 || face >= AlarmClock.CLOCKS.length) {
            face = 0;
        }
        View clockLayout = inflater.inflate(AlarmClock.CLOCKS[face], null);

        ViewGroup clockView = findViewById(R.id.clockView);
        clockView.addView(clockLayout);

        if (clockLayout instanceof DigitalClock) {
            DigitalClock digitalClock = (DigitalClock) clockLayout;
            digitalClock.setAnimate();
        }

        mHintText = findViewById(R.id.hintText);
        updateHintText();

        ImageView shakeImage = findViewById(R.id.hintImg);
        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        shakeImage.startAnimation(shakeAnimation);
    }

    // Attempt to snooze this alert.
    private void snooze() {
        // Acts only while UNKNOWN, so an onStop after a dismiss or an earlier snooze does nothing.
        // The snooze length is 600 seconds when the intent asked for snooze, otherwise 5 seconds.
        if (mState == UNKNOWN) {
            if (snooze) {
            	SNOOZE_SEC = SNOOZE_ENABLE_SEC;
            }
            else{
            	SNOOZE_SEC = SNOOZE_DISABLE_SEC;
            }

            Log.v("snooze for:" + SNOOZE_SEC);
            // Get the display time for the snooze.
            final long snoozeTime = System.currentTimeMillis() + (SNOOZE_SEC * 1000);

            long nextAlarm = Alarms.calculateNextAlert(this).getAlert();

            String displayTime;

            // If the next scheduled alarm comes before the snooze would end, no snooze is saved
            // and the state becomes DISMISS. With a 600-second snooze, an alarm due in 5 minutes
            // wins.
            if (nextAlarm < snoozeTime) {

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(nextAlarm);

                displayTime = getString(R.string.alarm_alert_snooze_not_set, Alarms.formatTime(
                        this, c));
                mState = DISMISS;
            } else {
                // Set the snooze in the database so we can check it when the
                // phone reboots or the time changes.
                Alarms.saveSnoozeAlert(AlarmAlert.this, mAlarmId, snoozeTime, mLabel);

                Alarms.setNextAlert(AlarmAlert.this);

                displayTime = getString(R.string.alarm_alert_snooze_set, SNOOZE_SEC);
                mState = SNOOZE;
            }
            Log.v(displayTime);
            Toast.makeText(this, displayTime, Toast.LENGTH_LONG).show();
            // Stop the sound
            mKlaxon.stop(this, mState == SNOOZE);

            releaseLocks();
        }
    }

    // This Alarm Dialog is only used when flyMode is On
    @Override
    protected Dialog onCreateDialog(int id) {
        // The only id handled is DIALOG_FLYMODEOFF; any other id returns null. Both buttons finish
        // the activity, and "Yes" first turns airplane mode off.
        Dialog dialog = null;
        switch (id) {
        case DIALOG_FLYMODEOFF:
            dialog = new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage("Turn Off Airplane mode?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SetAlarm.setFlyMode(false, AlarmAlert.this);
                            finish();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create();
            break;
        }
        return dialog;
    }

    // Dismiss the alarm.
    private void dismiss() {
        Log.v("dismiss");
        // Guards against repeats: the final shake, the killer callback and onStop can all reach
        // here, and only the first call while UNKNOWN stops the sound.
        if (mState == UNKNOWN) {
            mState = DISMISS;

            mKlaxon.stop(this, false);

            releaseLocks();

            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Waits 100 ms and vibrates once for 250 ms; repeat -1 means the pattern does not
            // loop.
            long[] pattern = { 100, 250, 0, 0 }; // OFF/ON/OFF/ON...
            vibrator.vibrate(pattern, -1);

            Log.v("check flymode:" + SetAlarm.isFlyModeOn(this));
            // When airplane mode is on, finishing waits for the dialog's answer.
            if (SetAlarm.isFlyModeOn(this)) {
                Log.v("show turn off flymode dialog");
                showDialog(DIALOG_FLYMODEOFF);
            } else finish();

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v("AlarmAlert.OnNewIntent()");

        // A new alarm arriving while this screen is up must be able to snooze or dismiss again, so
        // the state is reset.
        mState = UNKNOWN;

        disableKeyguard();

        if ((intent != null) && (mKlaxon != null)) {
            mAlarmId = intent.getIntExtra("sAlarm_id", -1);
            mKlaxon.postPlay(this, mAlarmId);
            turnOnVibrateIfSilent();
            setTitleFromIntent(intent);
        } else {
            finish();
        }

        // Hides the silenced note that the killer callback may have shown for the previous alarm.
        findViewById(R.id.silencedText).setVisibility(View.GONE);
        // Stores the new intent so later getIntent calls return it.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("AlarmAlert.onResume()");
        disableKeyguard();

        // Takes the first accelerometer listed. Readings arrive only between this call and
        // onPause's unregister.
        Sensor accelerometer = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        sensorMgr.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        last_x = 0;
        last_y = 0;
        last_z = 0;
        firstShake = true;

        // Restarts the countdown from the configured total each time the screen returns.
        shake_now = SHAKE_TIMES;

        updateLayout();

        Log.v("alert start!shakes left:[" + shake_now + "],sensor:["
                + SHAKE_THRESHOLD + "]");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterListener
        sensorMgr.unregisterListener(this);
        Log.v("pause!!!!!!!!!!!!!");
    }

    @Override
    protected void onStop() {
        Log.v("onStop");
        super.onStop();
        
        Log.v("AlarmAlert.onStop()");
        // If the activity is stopped, stop the alarm for now. If the home
        // button was pressed, treat this as a snooze.
        snooze();
        releaseLocks();
        sensorMgr.unregisterListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Consumes every touch, trackball and key event, so no view or button in the window can
        // react. Shaking, or leaving the screen, is the only way to end the alert.
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallow all key presses while the alarm is showing.
        return true;
    }

    /**
     * mKeyguardLock is non-null only while the keyguard is disabled. disableKeyguard does nothing
     * when a lock is already held, so repeated resumes do not stack locks, and enableKeyguard
     * clears it so the next disable makes a new one.
     */
    private synchronized void enableKeyguard() {
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
            mKeyguardLock = null;
        }
    }

    private synchronized void disableKeyguard() {
        if (mKeyguardLock == null) {
            mKeyguardLock = mKeyguardManager.newKeyguardLock("AlarmClock");
            mKeyguardLock.disableKeyguard();
        }
    }

    private synchronized void releaseLocks() {
        AlarmAlertWakeLock.release();
        enableKeyguard();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * A 100 ms pulse for each counted shake. Failures are logged and do not interrupt shake
     * handling.
     */
    private void performVibrateFeedback() {
        try {
            if (v == null) {
                v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
            v.vibrate(100);
        } catch (Exception ex) {
            Log.e("performVibrateFeedback failure!ex:" + ex.toString(), ex);
        }
    }

    public void onSensorChanged(SensorEvent event) {
        int sensor = event.sensor.getType();
        if (sensor == Sensor.TYPE_ACCELEROMETER) {
            // Compares squared magnitudes, so no square root is needed. With SHAKE_THRESHOLD 8 the
            // bound is 24 squared, 576. For example, (20, 10, 10) gives 600 and counts as a shake.
            float accel_mag = (event.values[0] * event.values[0])
                    + (event.values[1] * event.values[1]) + (event.values[2] * event.values[2]);
            if (accel_mag > ((SHAKE_THRESHOLD * 3) * (SHAKE_THRESHOLD * 3))) {
                Log.v("----------------shake over threshold!");
                // The last shake dismisses instead of decrementing. With SHAKE_TIMES 10, nine
                // readings lower shake_now from 10 to 1 and the tenth dismisses. A value of 1 or
                // less dismisses on the first reading.
                if (shake_now > 1) {
                    Log.v("shake over threshold!");
                    shake_now--;
                    Log.v("do shake_now--[" + shake_now + "]");
                    shakeStart = false;
                    updateHintText();
                    performVibrateFeedback();
                } else {
                    Toast.makeText(this,
                            getResources().getText(R.string.dismissText), Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }
        }
    }

    /**
     * Builds the hint string followed by the count left. It also toasts the string once after each
     * resume.
     */
    private void updateHintText() {
        StringBuilder ret = new StringBuilder();
        ret.append(getResources().getText(R.string.hintText));
        ret.append(" ");
        ret.append(shake_now);

        if (firstShake) {
            Toast.makeText(this, ret, Toast.LENGTH_SHORT).show();
            firstShake = false;
        }

        // Looked up here as well, for calls made before updateLayout has set the field.
        if (mHintText == null) {
            mHintText = findViewById(R.id.hintText);
        }
        mHintText.setText(ret);
    }

    /**
     * Reads the top activity of the first task in the list and checks only whether its class name
     * ends with the given string.
     */
    private boolean checkTopTask(String classname) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(30);
        ActivityManager.RunningTaskInfo tInfo = runningTasks.get(0);
        String topAct = tInfo.topActivity.getClassName();
        return topAct.endsWith(classname);
    }
}
