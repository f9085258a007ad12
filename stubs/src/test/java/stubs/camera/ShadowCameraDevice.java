/*
 * Stand-in for the phone's camera (android.hardware.Camera), a Robolectric shadow registered in
 * robolectric.properties. One back camera (sensor turned 90 degrees, as on a phone) unless a test
 * adds its own CameraInfo. takePicture hands the JPEG of the image file that the system property
 * "camera.picture" names (what the lens sees), so a run decides the picture; Robolectric's own
 * camera hands empty pictures. Preview frames come only from feedPreviewFrame.
 */
package stubs.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {

    /** The system property that names the image file the camera photographs. */
    public static final String PICTURE_PROPERTY = "camera.picture";

    private static ShadowCameraDevice current;

    @RealObject private Camera camera;
    private Camera.PreviewCallback previewCallback;

    private static void ensureDevice() {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 90;
            addCameraInfo(0, info);
        }
    }

    @Implementation
    protected static int getNumberOfCameras() {
        ensureDevice();
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        ensureDevice();
        ShadowCamera.getCameraInfo(cameraId, info);
    }

    @Implementation
    protected static Camera open() {
        // Opens camera 0 whatever its facing, whereas Camera.open opens the first back-facing
        // camera and returns null when the device has none.
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        ensureDevice();
        if (cameraId < 0 || cameraId >= ShadowCamera.getNumberOfCameras()) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open(cameraId);
        current = Shadow.extract(camera);
        return camera;
    }

    @Override
    @Implementation
    protected void release() {
        super.release();
        if (current == this) current = null;
    }

    @Override
    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        previewCallback = cb;
    }

    /** Focusing always succeeds, reported on the main looper as a device reports it. */
    @Override
    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback cb) {
        super.autoFocus(cb);
        new Handler(Looper.getMainLooper()).post(() -> invokeAutoFocusCallback(true, camera));
    }

    /**
     * Like a device: the preview must run, it stops with the shot, and the callbacks come later on
     * the main looper. The JPEG is the named file's bytes as they are (empty when none is named).
     */
    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        if (!isPreviewing()) throw new RuntimeException("takePicture failed");
        stopPreview();
        String path = System.getProperty(PICTURE_PROPERTY);
        byte[] data;
        try {
            data = path == null ? new byte[0] : Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new RuntimeException("takePicture failed", e);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, camera);
            if (jpeg != null) jpeg.onPictureTaken(data, camera);
        });
    }

    /**
     * For tests and runs (e.g. QR scanning): hands one NV21 preview frame of w x h to the preview
     * callback of the open, previewing camera, on the caller's thread, and sets the camera's
     * preview size to w x h first.
     * Returns false when no camera previews or no callback is set.
     */
    public static boolean feedPreviewFrame(byte[] nv21, int w, int h) {
        ShadowCameraDevice device = current;
        if (device == null || !device.isPreviewing()) return false;
        Camera.PreviewCallback cb = device.previewCallback;
        if (cb == null) return false;
        device.getParameters().setPreviewSize(w, h);
        cb.onPreviewFrame(nv21, device.camera);
        return true;
    }
}
