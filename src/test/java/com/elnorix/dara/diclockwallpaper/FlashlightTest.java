/*
 * Exercises MainActivity's btLockScreen button as a torch toggle against Robolectric's camera
 * shadows. Before each test, a camera "0" that reports a flash is registered and the flash system
 * feature is declared, so the activity can find a torch. The tests cover on/off clicks with their
 * icons and recreation, a click with the SDK level forced to 22, and the CAMERA permission request
 * and grant path. They also cover the toast on a device without flash. The button icon is compared
 * through drawable constant state.
 */
package com.elnorix.dara.diclockwallpaper;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    @Before
    public void setUpFlashCamera() {
        // The characteristics must report FLASH_INFO_AVAILABLE, or the camera would not count as
        // having a torch.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager).addCamera("0", characteristics);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    private void clickFlashButton() {
        controller.get().findViewById(R.id.btLockScreen).performClick();
    }

    private void assertIcon(int drawableId) {
        ImageView button = controller.get().findViewById(R.id.btLockScreen);
        // Each getDrawable call can return a new instance, so the shared constant state is
        // compared instead.
        assertEquals(AppCompatResources.getDrawable(context, drawableId).getConstantState(),
                button.getDrawable().getConstantState());
    }

    @Test
    public void clicksTurnTheTorchOnAndOffAndRecreationKeepsItOn() throws Exception {
        // Granting before setup lets the first click switch the torch directly, without a
        // permission request.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        controller.setup();
        clickFlashButton();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        // While the torch is on, the button shows the flashlight-off icon, and the reverse.
        assertIcon(R.drawable.ic_baseline_flashlight_off_24);
        clickFlashButton();
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertIcon(R.drawable.ic_baseline_flashlight_on_24);

        // The torch is turned on with the button, then switched off directly through the camera
        // manager. After recreate the test expects it on again, so the activity's own kept state
        // wins over the camera's current mode.
        clickFlashButton();
        cameraManager.setTorchMode("0", false);
        controller.recreate();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertIcon(R.drawable.ic_baseline_flashlight_off_24);

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to LOLLIPOP_MR1 (22) for one click and then restored in finally, so
        // later tests see the real level. The test expects this click to leave the torch off.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            clickFlashButton();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void withoutPermissionAClickAsksAndTheGrantTurnsTheTorchOn() {
        MainActivity activity = controller.setup().get();
        clickFlashButton();
        // The activity is expected to ask for CAMERA with request code 12.
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        // The result callback is invoked by hand to simulate the user granting the permission.
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void withoutFlashAClickShowsAToast() {
        // This overrides the flash feature declared in setUpFlashCamera, so the activity sees no
        // flash.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        controller.setup();
        clickFlashButton();
        assertEquals("Sorry, your device doesn't support flashlight.", ShadowToast.getTextOfLatestToast());
    }
}
