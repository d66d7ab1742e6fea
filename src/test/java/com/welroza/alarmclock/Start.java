/*
 * Prints the launcher screen as text: it opens SetAlarm, writes its title, then writes one
 * indented line per top-level preference with its title and, where present, its summary.
 */
package com.welroza.alarmclock;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: opens the launcher, SetAlarm, under Robolectric and prints what its screen
 * shows. Run with `mvn -q test -Dtest=Start`; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        PreferenceActivity activity = Robolectric.setupActivity(SetAlarm.class);
        System.out.println(activity.getTitle());
        PreferenceScreen screen = activity.getPreferenceScreen();
        // Only the screen's direct children are listed; preferences nested inside them are not
        // visited.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            // Two-state rows get [x] or [ ] for their checked state, and other rows get no marker.
            String state = preference instanceof TwoStatePreference
                    ? (((TwoStatePreference) preference).isChecked() ? "[x] " : "[ ] ") : "";
            CharSequence summary = preference.getSummary();
            System.out.println("  " + state + preference.getTitle() + (summary == null ? "" : ": " + summary));
        }
    }
}
