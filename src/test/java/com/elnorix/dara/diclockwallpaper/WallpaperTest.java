/*
 * Checks the wallpaper side of the app. The set-as-wallpaper button must open the live-wallpaper
 * picker for MyWallpaperSerice, which the manifest must register as a wallpaper service. The
 * engine's draw must paint the configured background plus either yellow digital text or the grey
 * analog dial. framePixels draws one 600x800 frame and counts the pixels of one colour, which
 * tells the two modes apart.
 */
package com.elnorix.dara.diclockwallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    @Test
    public void buttonOpensThePickerForTheWallpaperService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btSetAsWallPager).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName service = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(MyWallpaperSerice.class.getName(), service.getClassName());
        // Resolving the wallpaper service interface within the app's package checks that the
        // picker's component is the one the manifest registers.
        assertEquals(service, activity.getPackageManager().resolveService(
                new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(activity.getPackageName()), 0)
                .serviceInfo.getComponentName());

        // checkActivities(true) makes starting an unresolvable activity throw. The test expects
        // the app to catch this and show its error toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.anaclock).performClick();
        assertEquals("Error! Sorry for the inconvenience", ShadowToast.getTextOfLatestToast());
    }

    /** Counts the pixels of the frame that have the given colour. */
    private int framePixels(int color) {
        // Each call builds a new service and engine, but the preferences written earlier in the
        // test persist.
        MyWallpaperSerice service = Robolectric.setupService(MyWallpaperSerice.class);
        Bitmap frame = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        ((MyWallpaperSerice.ClockEngine) service.onCreateEngine()).draw(new Canvas(frame));
        // The corner pixel must be blue, so callers must have set bg_color to 0xFF0000FF first.
        assertEquals(0xFF0000FF, frame.getPixel(0, 0));
        int[] pixels = new int[600 * 800];
        frame.getPixels(pixels, 0, 600, 0, 0, 600, 800);
        int count = 0;
        for (int pixel : pixels) {
            count += pixel == color ? 1 : 0;
        }
        return count;
    }

    @Test
    public void engineDrawsTheDigitalOrAnalogClockOnTheBackground() {
        PreferenceManager.getDefaultSharedPreferences(Robolectric.setupService(MyWallpaperSerice.class)).edit()
                .putInt("bg_color", 0xFF0000FF).putInt("clock_color", 0xFFFFFF00).commit();
        // In digital mode yellow text pixels are present and the dial grey is absent.
        assertTrue(framePixels(0xFFFFFF00) > 0);
        assertFalse(framePixels(0xFFE0E0E0) > 0);

        // Turning off the digital checkbox switches the engine to the analog dial, so the result
        // flips: no yellow, and some grey.
        PreferenceManager.getDefaultSharedPreferences(Robolectric.setupService(MyWallpaperSerice.class)).edit()
                .putBoolean("checkbox_digitalclock", false).commit();
        assertEquals(0, framePixels(0xFFFFFF00));
        assertTrue(framePixels(0xFFE0E0E0) > 0);
    }
}
