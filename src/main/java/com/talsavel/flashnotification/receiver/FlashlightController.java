/*
 * Lights the torch by opening the camera, putting it in torch mode and starting its preview. It
 * turns the torch off by setting flash mode off, stopping the preview and releasing the camera. A
 * single camera field carries the state between calls.
 */
package com.talsavel.flashnotification.receiver;

import android.content.Context;
import android.hardware.Camera;

/**
 * Switches the torch with android.hardware.Camera. The camera is opened when the torch goes on
 * and released when it goes off.
 */
public class FlashlightController {

    /**
     * Non-null only between an on-call and the next off-call; an off-call with no camera open does
     * nothing.
     */
    private Camera camera;

    /**
     * The context is not needed by android.hardware.Camera.
     */
    public FlashlightController(Context context) {
    }

    public void setFlashlight(boolean on) {
        try {
            if (on) {
                // Repeated on-calls reuse the camera already open instead of opening it again.
                if (camera == null) {
                    camera = Camera.open();
                }
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            } else if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
                camera.release();
                // Clearing the field makes the next on-call open the camera afresh, since the
                // released one can't be used again.
                camera = null;
            }
        } catch (RuntimeException e) {
            // No camera, or it is in use: the torch stays as it was.
            e.printStackTrace();
        }
    }
}
