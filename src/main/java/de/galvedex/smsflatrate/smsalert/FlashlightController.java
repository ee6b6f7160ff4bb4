package de.galvedex.smsflatrate.smsalert;

import android.hardware.Camera;

/**
 * Process-wide singleton holding the one camera used for the torch, created on the first
 * getInstance.
 */
public class FlashlightController   {
    private static FlashlightController instance=null;
    private Camera camera;
    private boolean flashOn = false;
    private String code = "125";

    private FlashlightController() {}

    public static FlashlightController getInstance(){
        if(instance == null){
            instance = new FlashlightController();
        }
        return instance;
    }

    private void applyFlashMode(boolean isOn) {
        // we know the camera is NOT null because isCameraOpen was true
        Camera.Parameters params = camera.getParameters();
        if(isOn) {
            // Torch mode keeps the LED lit until it is switched off.
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        camera.setParameters(params);
    }
    /**
     * Does nothing while no camera is open.
     */
    public void setFlash(boolean on) {
        if (isCameraOpen()) {
            flashOn = on;
            applyFlashMode(on);
        }
    }

    public boolean isCameraOpen(){
        return camera != null;
    }

    public Camera getCamera() {
        return camera;
    }

    public void openCamera() {
        // Camera.open() returns null on a device without a back-facing camera, which leaves
        // isCameraOpen false. A camera still held is released first, as it can be opened only once.
        if (camera != null)
            camera.release();
        camera = Camera.open();
    }
}
