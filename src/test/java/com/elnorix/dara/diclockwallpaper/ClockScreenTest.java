/*
 * Drives MainActivity through Robolectric lifecycles to check the clock screen. It covers the
 * time, day and date text and their ticking, and preference changes that take effect only on the
 * next resume. It also covers the battery percent and drawing from a sticky broadcast, and the
 * night-mode toggle with its persistence into a new activity. Native graphics mode lets the
 * battery view be rendered to a real bitmap and sampled pixel by pixel. resumeWith is the shared
 * way to change a boolean setting: it commits synchronously, then pauses and resumes so onResume
 * rereads the preferences.
 */
package com.elnorix.dara.diclockwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockScreenTest {
    /**
     * JUnit creates a new test instance for each test, so every test starts with its own
     * unlaunched activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static int background(Activity activity) {
        // This cast assumes the bg view's background is a ColorDrawable and throws if it is not.
        return ((ColorDrawable) activity.findViewById(R.id.bg).getBackground()).getColor();
    }

    private static boolean nightModeSaved(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isNightMode", false);
    }

    private void resumeWith(String key, boolean value) {
        // commit rather than apply writes the value before the resume reads it.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putBoolean(key, value).commit();
        controller.pause().resume();
    }

    @Test
    public void startShowsTickingTimeDayAndDate() throws InterruptedException {
        MainActivity activity = controller.setup().get();
        String time = text(activity, R.id.txtTime).getText().toString();
        // The default pattern allows a one- or two-digit hour and an AM or PM marker.
        assertTrue(time, time.matches("\\d{1,2}:\\d\\d:\\d\\d [AP]M"));
        assertEquals(new SimpleDateFormat("EEEE").format(new Date()), text(activity, R.id.txtDayName).getText());
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(new Date()), text(activity, R.id.txtFullDay).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtTime).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.anaclock).getVisibility());
        // The clock reads the system clock, so real time must pass as well as looper time before
        // the shown second can change.
        Thread.sleep(1000);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(time, text(activity, R.id.txtTime).getText().toString());

        // The date text is overwritten with junk to prove that resume recomputes it.
        text(activity, R.id.txtFullDay).setText("yesterday");
        controller.pause().resume();
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(new Date()), text(activity, R.id.txtFullDay).getText());
    }

    @Test
    public void settingsAreAppliedOnResume() {
        MainActivity activity = controller.setup().get();
        resumeWith("checkbox_showdate", false);
        assertEquals(View.GONE, activity.findViewById(R.id.txtFullDay).getVisibility());
        // These values are written without resuming, and the next resumeWith applies them all at
        // once.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("clock_size", 90)
                .putInt("bg_color", 0xFF0000FF).putInt("clock_color", 0xFF00FF00)
                .putInt("date_color", 0xFFFF0000).putInt("battery_color", 0xFF00FFFF).commit();
        resumeWith("checkbox_timeformat", true);
        assertTrue(text(activity, R.id.txtTime).getText().toString().matches("\\d{1,2}:\\d\\d:\\d\\d"));
        assertEquals(0xFF0000FF, background(activity));
        assertEquals(0xFF00FF00, text(activity, R.id.txtTime).getCurrentTextColor());
        assertEquals(0xFFFF0000, text(activity, R.id.txtFullDay).getCurrentTextColor());
        assertEquals(0xFF00FFFF, text(activity, R.id.txtBatteryPer).getCurrentTextColor());
        // The test expects clock_size to end up as that many pixels. 90 divided by scaledDensity,
        // taken as SP, scales back to 90 px, and the day text should be a third of that.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 90 / activity.getResources()
                .getDisplayMetrics().scaledDensity, activity.getResources().getDisplayMetrics());
        assertEquals(px, text(activity, R.id.txtTime).getTextSize(), 0.5f);
        assertEquals(px / 3, text(activity, R.id.txtDayName).getTextSize(), 0.5f);

        // Analog mode shows the dial and hides all three text views.
        resumeWith("checkbox_digitalclock", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.anaclock).getVisibility());
        for (int id : new int[]{R.id.txtTime, R.id.txtFullDay, R.id.txtDayName}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        // showdate stays false while switching back to digital. The date must then stay hidden
        // even though the day line reappears.
        resumeWith("checkbox_showdate", false);
        resumeWith("checkbox_digitalclock", true);
        assertEquals(View.GONE, activity.findViewById(R.id.txtFullDay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtDayName).getVisibility());
    }

    @Test
    public void batteryBroadcastUpdatesPercentAndDrawing() {
        MainActivity activity = controller.setup().get();
        // A sticky broadcast with level 40 and charging status reaches receivers registered for
        // it.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Idling the main looper delivers the broadcast to the activity's receiver.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("40%", text(activity, R.id.txtBatteryPer).getText().toString());
        View battery = activity.findViewById(R.id.batteryview);
        Bitmap bitmap = Bitmap.createBitmap(battery.getWidth(), battery.getHeight(), Bitmap.Config.ARGB_8888);
        battery.draw(new Canvas(bitmap));
        int middle = battery.getHeight() / 2;
        // A fifth of the width falls inside the 40% charging fill. Three fifths lies past the end
        // of the fill, in the transparent interior.
        assertEquals(0xFF4CAF50, bitmap.getPixel(battery.getWidth() / 5, middle));
        assertEquals(0, bitmap.getPixel(battery.getWidth() * 3 / 5, middle));
    }

    @Test
    public void nightModeTurnsOnOffAndSurvivesRestart() {
        MainActivity activity = controller.setup().get();
        View nightButton = activity.findViewById(R.id.btNightMote);
        // The first click turns night mode on. The test expects a dark grey background, light grey
        // time text, zero window brightness and a saved flag.
        nightButton.performClick();
        assertEquals(0xFF424242, background(activity));
        assertEquals(0xFFE0E0E0, text(activity, R.id.txtTime).getCurrentTextColor());
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(nightModeSaved(activity));

        // A second click restores the default background and text colours and clears the saved
        // flag.
        nightButton.performClick();
        assertEquals(0xFF000000, background(activity));
        assertEquals(0xFFFFFF00, text(activity, R.id.txtTime).getCurrentTextColor());
        assertEquals(0xFFFF4081, text(activity, R.id.txtFullDay).getCurrentTextColor());
        assertTrue(!nightModeSaved(activity));

        // Night mode is switched on again and a new activity is built, which checks that startup
        // reads the saved flag. A click on the restarted activity then turns night mode off.
        nightButton.performClick();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0xFF424242, background(restarted));
        assertEquals(0f, restarted.getWindow().getAttributes().screenBrightness, 0f);
        restarted.findViewById(R.id.btNightMote).performClick();
        assertEquals(0xFFFFFF00, text(restarted, R.id.txtTime).getCurrentTextColor());
    }
}
