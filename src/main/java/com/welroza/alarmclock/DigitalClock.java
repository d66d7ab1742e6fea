/*
 * A clock view that writes the current time, formatted by Alarms.formatTime(), into its
 * timeDisplay child. It listens for minute ticks and for clock or zone changes only while attached
 * to a window, so a detached face receives no broadcasts.
 */
package com.welroza.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The digital clock face: shows the current time in timeDisplay and keeps it current while
 * attached.
 */
public class DigitalClock extends LinearLayout {

    /**
     * Found in onFinishInflate(); the layout must contain a timeDisplay TextView, or updateTime()
     * fails on null.
     */
    private TextView mTimeDisplay;

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTimeDisplay = findViewById(R.id.timeDisplay);
        updateTime();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Registered here and unregistered in onDetachedFromWindow(), so each attach is paired
        // with one detach.
        getContext().registerReceiver(mTimeReceiver, filter);
        // Refreshes at once, since the time may have moved while the view was detached.
        updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mTimeReceiver);
    }

    private void updateTime() {
        mTimeDisplay.setText(Alarms.formatTime(getContext(), Calendar.getInstance()));
    }

    /** Runs the animate_circle frame animation behind the time. */
    void setAnimate() {
        // The cast needs animate_circle to be a frame animation.
        setBackgroundResource(R.drawable.animate_circle);
        ((AnimationDrawable) getBackground()).start();
    }
}
