package com.elnorix.dara.diclockwallpaper;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockScreenTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return controller.get().findViewById(id).getVisibility();
    }

    @Test
    public void startShowsTickingTimeDayAndDate() throws InterruptedException {
        MainActivity activity = controller.setup().get();
        String time = text(R.id.txtTime);
        assertTrue(time, time.matches("\\d{1,2}:\\d\\d:\\d\\d [AP]M"));
        assertEquals(new SimpleDateFormat("EEEE").format(new Date()), text(R.id.txtDayName));
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(new Date()), text(R.id.txtFullDay));
        assertEquals(View.VISIBLE, visibility(R.id.txtTime));
        assertEquals(View.GONE, visibility(R.id.anaclock));
        Thread.sleep(1000);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(time, text(R.id.txtTime));
    }

    @Test
    public void settingsAreAppliedOnResume() {
        MainActivity activity = controller.setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("checkbox_timeformat", true).putInt("clock_size", 90)
                .putInt("bg_color", 0xFF0000FF).putInt("clock_color", 0xFF00FF00)
                .putInt("date_color", 0xFFFF0000).putInt("battery_color", 0xFF00FFFF).commit();
        controller.pause().resume();
        assertTrue(text(R.id.txtTime).matches("\\d{1,2}:\\d\\d:\\d\\d"));
        assertEquals(0xFF0000FF, ((ColorDrawable) activity.findViewById(R.id.bg).getBackground()).getColor());
        assertEquals(0xFF00FF00, ((TextView) activity.findViewById(R.id.txtTime)).getCurrentTextColor());
        assertEquals(0xFFFF0000, ((TextView) activity.findViewById(R.id.txtFullDay)).getCurrentTextColor());
        assertEquals(0xFF00FFFF, ((TextView) activity.findViewById(R.id.txtBatteryPer)).getCurrentTextColor());
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 90 / activity.getResources()
                .getDisplayMetrics().scaledDensity, activity.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) activity.findViewById(R.id.txtTime)).getTextSize(), 0.5f);
        assertEquals(px / 3, ((TextView) activity.findViewById(R.id.txtDayName)).getTextSize(), 0.5f);

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("checkbox_digitalclock", false).commit();
        controller.pause().resume();
        assertEquals(View.VISIBLE, visibility(R.id.anaclock));
        assertEquals(View.GONE, visibility(R.id.txtTime));
        assertEquals(View.GONE, visibility(R.id.txtFullDay));
        assertEquals(View.GONE, visibility(R.id.txtDayName));

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("checkbox_digitalclock", true)
                .putBoolean("checkbox_showdate", false).commit();
        controller.pause().resume();
        assertEquals(View.GONE, visibility(R.id.txtFullDay));
        assertEquals(View.VISIBLE, visibility(R.id.txtDayName));
    }

    @Test
    public void batteryBroadcastUpdatesPercentAndDrawing() {
        MainActivity activity = controller.setup().get();
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("40%", text(R.id.txtBatteryPer));
        View battery = activity.findViewById(R.id.batteryview);
        Bitmap bitmap = Bitmap.createBitmap(battery.getWidth(), battery.getHeight(), Bitmap.Config.ARGB_8888);
        battery.draw(new Canvas(bitmap));
        int middle = battery.getHeight() / 2;
        assertEquals(0xFF4CAF50, bitmap.getPixel(battery.getWidth() / 5, middle));
        assertEquals(0, bitmap.getPixel(battery.getWidth() * 3 / 5, middle));
    }

    @Test
    public void nightModeTurnsOnOffAndSurvivesRestart() {
        MainActivity activity = controller.setup().get();
        View nightButton = activity.findViewById(R.id.btNightMote);
        nightButton.performClick();
        assertEquals(0xFF424242, ((ColorDrawable) activity.findViewById(R.id.bg).getBackground()).getColor());
        assertEquals(0xFFE0E0E0, ((TextView) activity.findViewById(R.id.txtTime)).getCurrentTextColor());
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isNightMode", false));

        nightButton.performClick();
        assertEquals(0xFF000000, ((ColorDrawable) activity.findViewById(R.id.bg).getBackground()).getColor());
        assertEquals(0xFFFFFF00, ((TextView) activity.findViewById(R.id.txtTime)).getCurrentTextColor());
        assertEquals(0xFFFF4081, ((TextView) activity.findViewById(R.id.txtFullDay)).getCurrentTextColor());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isNightMode", true));

        nightButton.performClick();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0xFF424242, ((ColorDrawable) restarted.findViewById(R.id.bg).getBackground()).getColor());
        assertEquals(0f, restarted.getWindow().getAttributes().screenBrightness, 0f);
        restarted.findViewById(R.id.btNightMote).performClick();
        assertEquals(0xFFFFFF00, ((TextView) restarted.findViewById(R.id.txtTime)).getCurrentTextColor());
    }
}
