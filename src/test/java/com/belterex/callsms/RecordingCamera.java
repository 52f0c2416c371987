package com.belterex.callsms;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test shadow of the device camera: records each opened camera and each flash mode set. */
@Implements(Camera.class)
public class RecordingCamera extends ShadowCamera {
    static final List<Camera> opened = new CopyOnWriteArrayList<Camera>();
    static final List<String> flashModes = new CopyOnWriteArrayList<String>();

    static void reset() {
        opened.clear();
        flashModes.clear();
    }

    /** Waits up to five seconds for the torch to have gone on and off again. */
    static boolean blinked() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            int on = flashModes.indexOf(Camera.Parameters.FLASH_MODE_TORCH);
            if (on >= 0 && flashModes.subList(on, flashModes.size()).contains(Camera.Parameters.FLASH_MODE_OFF)) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Implementation
    protected static Camera open() {
        Camera camera = ShadowCamera.open();
        opened.add(camera);
        return camera;
    }

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        super.setParameters(parameters);
        flashModes.add(parameters.getFlashMode());
    }
}
