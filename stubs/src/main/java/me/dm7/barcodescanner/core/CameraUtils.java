/*
 * Stand-in for the barcode scanner view library's camera helper (not served by any registry):
 * picks a camera of android.hardware.Camera.
 */
package me.dm7.barcodescanner.core;

import android.hardware.Camera;

public class CameraUtils {

    /** The first back-facing camera, else the first camera, else -1 when the device has none. */
    public static int getDefaultCameraId() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        return count > 0 ? 0 : -1;
    }
}
