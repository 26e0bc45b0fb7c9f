/*
 * Follows the settings path end to end. The menu item starts MyPreferenceActivity, which hosts
 * PreferencesFragment in android.R.id.content. Every key the clock screen and the wallpaper read
 * must be found in that fragment. Changes made through the preference widgets must reach
 * MainActivity on its next resume.
 */
package com.elnorix.dara.diclockwallpaper;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import preferences.PreferencesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void menuOpensSettingsWhoseChangesReachTheClockScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.preferences));
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MyPreferenceActivity.class.getName(), started.getComponent().getClassName());
        // Main is paused, as it would be behind the settings screen, so the later resume reruns
        // onResume.
        main.pause();

        MyPreferenceActivity settings = Robolectric.buildActivity(MyPreferenceActivity.class, started).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof PreferencesFragment);
        for (String key : new String[]{"checkbox_digitalclock", "checkbox_showdate", "checkbox_showday",
                "checkbox_timeformat", "clock_size", "bg_color", "clock_color", "date_color", "battery_color"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        ((CheckBoxPreference) fragment.findPreference("checkbox_digitalclock")).setChecked(false);
        ((ColorPreferenceCompat) fragment.findPreference("bg_color")).onColorSelected(0, 0xFF0000FF);

        // Resuming applies the changes: analog mode becomes visible and the background turns blue.
        main.resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.anaclock).getVisibility());
        assertEquals(0xFF0000FF, ((ColorDrawable) main.get().findViewById(R.id.bg).getBackground()).getColor());
    }
}
