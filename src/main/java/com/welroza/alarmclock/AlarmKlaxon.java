/*
 * Plays the default alarm sound through a MediaPlayer and arms a main-looper timeout when the
 * sound starts. stopTone() releases the player and disarms the timeout, and both postPlay() and
 * stop() call it first, so at most one player and one pending timeout exist at a time.
 */
package com.welroza.alarmclock;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

/**
 * Plays the alarm tone, the device's default alarm sound looping on the alarm stream. After
 * ALARM_TIMEOUT_SECONDS of ringing it stops by itself and tells its KillerCallback.
 */
class AlarmKlaxon {

    interface KillerCallback {
        void onKilled();
    }

    /** The 10 minutes that AlarmAlert's silenced text shows. */
    private static final int ALARM_TIMEOUT_SECONDS = 10 * 60;

    private MediaPlayer mMediaPlayer;
    private KillerCallback mKillerCallback;
    /**
     * Posts to the main looper, so the killer runs on the main thread whichever thread started the
     * tone.
     */
    private final Handler mTimeout = new Handler(Looper.getMainLooper());
    private final Runnable mKiller = new Runnable() {
        public void run() {
            Log.v("*********** Alarm killer triggered ***********");
            stopTone();
            if (mKillerCallback != null) {
                mKillerCallback.onKilled();
            }
        }
    };

    void setKillerCallback(KillerCallback killerCallback) {
        mKillerCallback = killerCallback;
    }

    /** Starts the tone, again from the start when it is already playing. */
    void postPlay(Context context, int alarmId) {
        // Releases any earlier player and removes its pending timeout, so a replay restarts the
        // ten minutes instead of adding a second killer.
        stopTone();
        Log.v("AlarmKlaxon.play() " + alarmId);
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM).build());
            mMediaPlayer.setLooping(true);
            // prepare() is synchronous, so start() only runs once the source is ready; a failure
            // anywhere in this block is logged and leaves the alert silent.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception ex) {
            Log.e("Failed to play the alarm tone", ex);
        }
        // Posted even when playback failed, so the callback still arrives; 600 s becomes 600,000
        // ms.
        mTimeout.postDelayed(mKiller, ALARM_TIMEOUT_SECONDS * 1000L);
    }

    /** Stops the tone, the vibration that AlarmAlert starts for a muted alarm, and the timeout. */
    void stop(Context context, boolean snoozed) {
        Log.v("AlarmKlaxon.stop() snoozed " + snoozed);
        stopTone();
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    private void stopTone() {
        mTimeout.removeCallbacks(mKiller);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
