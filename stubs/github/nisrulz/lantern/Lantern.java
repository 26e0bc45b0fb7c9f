// Stand-in for the Lantern flashlight library (github.nisrulz.lantern), which no registry here
// serves: only the members this app calls, working through the platform's CameraManager.
package github.nisrulz.lantern;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.WindowManager;

public class Lantern {
    private final Activity activity;
    private final CameraManager cameraManager;
    private String cameraId;

    public Lantern(Activity activity) {
        this.activity = activity;
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    }

    /** Finds a camera with a flash and keeps its id; false when there is none. */
    public boolean initTorch() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public Lantern alwaysOnDisplay(boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return this;
    }

    /** Throws when initTorch found no camera with a flash, or was never called. */
    public Lantern enableTorchMode(boolean on) {
        if (cameraId == null) {
            throw new IllegalStateException("No torch: initTorch found no camera with a flash");
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }
}
