/*
 * Stand-in for the barcode scanner view library's ZXingScannerView (not served by any registry):
 * previews android.hardware.Camera, decodes each preview frame with ZXing core until one decodes,
 * hands that Result to the ResultHandler and then drops frames until resumeCameraPreview.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;

public abstract class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceView preview;
    private SurfaceHolder surface;
    private int surfaceWidth;
    private int surfaceHeight;
    private ResultHandler resultHandler;
    private float aspectTolerance = 0.1f;

    public ZXingScannerView(Context context) {
        super(context);
    }

    /** The view drawn over the preview; it must be a View. */
    protected abstract IViewFinder createViewFinderView(Context context);

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    /** How far a preview size's aspect ratio may differ from the surface's to be chosen. */
    public void setAspectTolerance(float tolerance) {
        aspectTolerance = tolerance;
    }

    /** Opens the camera (a negative id opens the default one) and starts the preview. */
    public void startCamera(int cameraId) {
        stopCamera();
        try {
            // Opens the camera on the calling thread, whereas the library opens it on a background
            // handler thread.
            camera = cameraId < 0 ? Camera.open() : Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            return;
        }
        if (preview == null) {
            preview = new SurfaceView(getContext());
            preview.getHolder().addCallback(this);
            addView(preview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView((View) createViewFinderView(getContext()), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        showPreview();
    }

    public void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Hands the next frame that decodes to this handler. */
    public void resumeCameraPreview(ResultHandler handler) {
        // Only sets the handler again, because the preview callback set in showPreview keeps
        // frames coming; the library instead re-arms a one-shot preview callback here.
        resultHandler = handler;
    }

    /** Switches the torch, where the camera has one. */
    public void setFlash(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    public boolean getFlash() {
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (resultHandler == null || camera == null) {
            return;
        }
        // Decodes the whole frame as delivered. The library crops to the view finder's frame and
        // rotates the data in portrait, and neither happens here.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result;
        try {
            // The Y plane at the start of an NV21 frame is the luminance that ZXing reads.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false))));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        ResultHandler handler = resultHandler;
        resultHandler = null;
        handler.handleResult(result);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surface = holder;
        surfaceWidth = width;
        surfaceHeight = height;
        showPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void showPreview() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        if (surface != null) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            try {
                camera.setPreviewDisplay(surface);
            } catch (IOException ignored) {
                // The preview then shows nothing, but frames still arrive.
            }
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    /** The largest size whose landscape aspect ratio is within the tolerance of the surface's. */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || surfaceWidth == 0 || surfaceHeight == 0) {
            return null;
        }
        double target = (double) Math.max(surfaceWidth, surfaceHeight) / Math.min(surfaceWidth, surfaceHeight);
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            boolean fits = Math.abs((double) size.width / size.height - target) <= aspectTolerance;
            if (fits && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }
}
