/*
 * A list preference whose dialog chooses a sensor level but reads and writes it through an
 * observer instead of the stored preference value. When the dialog is built, the current level
 * comes from the observer and its matching row is preselected. Each tap overwrites mSensorLevel,
 * and only a positive close reports it back. The observer must be set before the dialog opens,
 * since both dialog hooks call it.
 */
package com.welroza.alarmclock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class SensorLevelPreference extends ListPreference {

    private OnSensorLevelChangedObserver mOnSensorLevelChangedObserver;
    /**
     * Flags the row matching the current level; it starts with index 1 set and is rewritten on
     * every dialog build.
     */
    private boolean[] bSelectedArray = new boolean[4];
    private int mSensorLevel;

    public static interface OnSensorLevelChangedObserver {
        void onSensorLevelChanged(int level);
        int getSensorLevel();
    }

    public SensorLevelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        bSelectedArray[1] = true;
    }
    
    void setOnSensorLevelChangedObserver(OnSensorLevelChangedObserver onLevelChangedObserver) {
        mOnSensorLevelChangedObserver = onLevelChangedObserver;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Only OK passes on mSensorLevel, which still holds the observer's level unless an item
        // was tapped.
        if (positiveResult) mOnSensorLevelChangedObserver.onSensorLevelChanged(mSensorLevel);
    }
    
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {        
        CharSequence[] entries = getEntries();
        // sensor values come as ints from SetAlarm rather than from the entry values
        int[] entryValues = SetAlarm.getSensorValueArray(getContext());
        if (entries == null || entryValues == null) {
            throw new IllegalStateException(
                    "SensorLevelPreference requires an entries array and an entryValues array.");
        }

        mSensorLevel = mOnSensorLevelChangedObserver.getSensorLevel();
        Log.v("mSensorLevel now :"+mSensorLevel);
        
        // Stays 0 when no value equals the level, and takes the last match if values repeat. For
        // example, with values 1, 3, 5 and level 3, row 1 is preselected.
        int selectedListItem = 0;
        for (int j = 0; j < entryValues.length; j++)
        {
        	if (entryValues[j] == mSensorLevel )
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
            	// which is the tapped row index, and it picks the level at the same position in
            	// the int array.
            	mSensorLevel = entryValues[which];
                Log.v("mSensorLevel to :"+mSensorLevel);
            }
        });
    }
}
