/*
 * Drives the camera flash as a blinker. The constructor opens the camera in torch mode, and
 * startBlinking runs a background thread that switches the light every second. stopBlinking ends
 * that thread and releases the camera. The caller and the thread share the camera, its parameters
 * and the isBlinking flag. stopBlinking needs a prior startBlinking, and it nulls the camera, so
 * an instance allows one start/stop cycle.
 */
package com.lorlavan.quavalia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.logger.log.AppLogger;

import java.util.List;

public class FlashHandling {
    private final static String TAG = FlashHandling.class.getSimpleName();

    private Camera.Parameters parameter;
    Camera camera = null;
    boolean isFlashOn;
    /**
     * Volatile so the blink thread sees a stop written by another thread.
     */
    volatile boolean isBlinking;
    Thread threadBlinking;

    public FlashHandling() {
        camera = Camera.open();
        parameter = camera.getParameters();
        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameter);

        isFlashOn = false;
        isBlinking = false;
    }

    /**
     * Checks only that the device declares a flash feature; a null context throws instead.
     */
    public static boolean isFlashAvailable(Context con) throws Exception {
        if (con == null) {
            throw new Exception("Context should not be null in flash checking");
        }
        return con.getPackageManager().hasSystemFeature(
            PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void startBlinking() {
        isBlinking = true;

        threadBlinking = new Thread(new Runnable() {
            @Override
            public void run() {
                // isFlashOn marks that the next step turns the light on. It starts false, so the
                // first pass turns the light off, and each pass flips it: one second off, then one
                // second on.
                while (isBlinking) {
                    // Start FLASH blinking here

                    if (isFlashOn) {
                        List<String> flashModes = parameter.getSupportedFlashModes();

                        AppLogger.d(TAG, flashModes.toString());

                        // Torch is preferred because it gives a steady light; FLASH_MODE_ON is
                        // used only when torch is not listed.
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        }
                        else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        }
                        camera.setParameters(parameter);
                        camera.startPreview();
                        isFlashOn = false;
                        AppLogger.d(TAG, "FlashON");
                    } else {

                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                        camera.setParameters(parameter);
                        camera.stopPreview();
                        isFlashOn = true;
                        AppLogger.d(TAG, "FlashOff");
                    }

                    // Wait here
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        // An interrupt from stopBlinking lands here; the loop then re-reads the
                        // cleared flag and exits.
                        e.printStackTrace();
                    }
                }

            }
        });

        threadBlinking.start();
    }

    /**
     * Ends the blink thread, waking it from its sleep and waiting for it, then releases the camera.
     */
    public void stopBlinking() {
        isBlinking = false;
        threadBlinking.interrupt();
        try {
            threadBlinking.join();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Runs only after join, so the blink thread can no longer touch the camera once it is
        // released.
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
