/*
 * Checks, under Robolectric, that MainActivity loads its banner with the AdMob "npa" extra set to
 * "1" when the static nonPersonalizedAds flag is on. It also checks that destroying the activity
 * clears the request held by the AdView. The request and its extras are read back through
 * reflection on private fields.
 */
package com.elnorix.dara.diclockwallpaper;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the field
     * must be declared directly on the owner's class.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void bannerIsRequestedWithTheNonPersonalizedExtraThenPausedAndDestroyed() throws Exception {
        MainActivity.nonPersonalizedAds = true;
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            AdView adView = controller.get().findViewById(R.id.adView);
            // The request can arrive after setup. The loop therefore alternates a real 20 ms sleep
            // with 20 ms of main-looper idling, and gives up after 100 rounds.
            for (int tries = 0; tries < 100 && field(adView, "adRequest") == null; tries++) {
                Thread.sleep(20);
                shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            AdRequest request = (AdRequest) field(adView, "adRequest");
            // The extras are keyed by adapter class, so the AdMob bundle is fetched with
            // AdMobAdapter.class.
            Bundle extras = ((Map<?, Bundle>) field(request, "networkExtras")).get(AdMobAdapter.class);
            assertEquals("1", extras.getString("npa"));

            controller.pause().stop().destroy();
            assertNull(field(adView, "adRequest"));
        } finally {
            // The static flag is restored so that other tests see the default.
            MainActivity.nonPersonalizedAds = false;
        }
    }
}
