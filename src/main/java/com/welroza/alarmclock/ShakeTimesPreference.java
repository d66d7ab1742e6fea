/*
 * A list preference whose dialog picks how many shakes are needed, routing the value through an
 * observer instead of the stored preference. Building the dialog fetches the current count from
 * the observer and preselects the row whose parsed entry value equals it. Taps only update
 * mShakeTimes, and only a positive close sends it to the observer, which must be set before the
 * dialog opens.
 */
package com.welroza.alarmclock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ShakeTimesPreference extends ListPreference {

    private OnShakeTimesChangedObserver mOnShakeTimesChangedObserver;
    private boolean[] bSelectedArray = new boolean[3];
    private int mShakeTimes;

    public static interface OnShakeTimesChangedObserver {
        void onShakeTimesChanged(int times);
        int getShakeTimes();
    }

    public ShakeTimesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        bSelectedArray[1] = true;
    }
    
    void setOnShakeTimesChangedObserver(OnShakeTimesChangedObserver onShakeTimesChangedObserver) {
    	mOnShakeTimesChangedObserver = onShakeTimesChangedObserver;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancel or back skips the observer, so a tapped but unconfirmed row is discarded.
        if (positiveResult) mOnShakeTimesChangedObserver.onShakeTimesChanged(mShakeTimes);
    }
    
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {        
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();
        if (entries == null || entryValues == null) {
            throw new IllegalStateException(
                    "ShakeTimesPreference requires an entries array and an entryValues array.");
        }

        mShakeTimes = mOnShakeTimesChangedObserver.getShakeTimes();
        Log.v("mShakeTimes now :"+mShakeTimes);
        
        int selectedListItem = 0;
        for (int j = 0; j < entryValues.length; j++)
        {
        	// Entry values are strings, parsed on every pass, so a non-numeric value throws
        	// NumberFormatException here. For example, with values "1", "2", "3" and a count of 2,
        	// row 1 is preselected.
        	if (Integer.parseInt(entryValues[j].toString()) == mShakeTimes )
        	{
        		bSelectedArray[j] = true;
        		selectedListItem = j;
        	}else
        	{
        		bSelectedArray[j] = false;
        	}
        }

        builder.setSingleChoiceItems(entries, selectedListItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The tapped row's string value is parsed again here rather than cached from the
                // loop above.
                mShakeTimes = Integer.parseInt(entryValues[which].toString());
                Log.v("mShakeTimes to :"+mShakeTimes);
            }
        });
    }
}
