package com.belterex.callsms;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test shadow of the device camera: records each opened camera and each flash mode set. While
 * busy, another app holds the camera; while previewFails, starting the preview fails.
 */
@Implements(Camera.class)
public class RecordingCamera extends ShadowCamera {
    static final List<Camera> opened = new CopyOnWriteArrayList<Camera>();
    static final List<String> flashModes = new CopyOnWriteArrayList<String>();
    static volatile boolean busy;
    static volatile boolean previewFails;

    static void reset() {
        opened.clear();
        flashModes.clear();
        busy = false;
        previewFails = false;
    }

    /** Waits up to five seconds for the torch to have gone on and off again. */
    static boolean blinked() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            List<String> modes = new ArrayList<String>(flashModes);
            int on = modes.indexOf(Camera.Parameters.FLASH_MODE_TORCH);
            if (on >= 0 && modes.subList(on, modes.size()).contains(Camera.Parameters.FLASH_MODE_OFF)) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Implementation
    protected static Camera open() {
        if (busy) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open();
        opened.add(camera);
        return camera;
    }

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        super.setParameters(parameters);
        flashModes.add(parameters.getFlashMode());
    }

    @Implementation
    protected void startPreview() {
        if (previewFails) {
            throw new RuntimeException("startPreview failed");
        }
        super.startPreview();
    }
}
