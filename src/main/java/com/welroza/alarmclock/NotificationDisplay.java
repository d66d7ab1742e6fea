/*
 * Shows a blurred screen with one alarm icon button in the centre. Tapping the button cancels the
 * alarm's status-bar notification and closes the screen.
 */
package com.welroza.alarmclock;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class NotificationDisplay extends Activity implements View.OnClickListener {
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.v("NotificationDisplay onCreate");
        // Blurs the window behind this one, so the icon floats over the previous screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
        					 WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        
        // The layout is built in code, not inflated. The button wraps its image and is centred by
        // the CENTER_IN_PARENT rule.
        RelativeLayout layout = new RelativeLayout(this);
        ImageButton image = new ImageButton(this);
        image.setImageResource(R.drawable.stat_notify_alarm);
        image.setOnClickListener(this);
        
        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(image, params);
        
        setContentView(layout);
    }
	
	@Override
	public void onClick(View v) {
	    NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    // The layout constant serves as the notification id, so it must equal the id the
	    // notification was posted with, or nothing is cancelled.
	    nm.cancel(R.layout.status_bar_notifications);
		finish();
	}
}
