/*
 * The camera opens in onResume and is released in onPause, while the preview surface comes and
 * goes through the SurfaceHolder callbacks; surfaceReady lets whichever arrives second start the
 * preview. The shutter sets busy and asks for a JPEG, whose bytes are decoded and turned on a
 * plain worker thread and handed back through runOnUiThread. Results and errors all go to the
 * hosting CameraOpenActivity, which the fragment casts its activity to.
 */
package com.us.jk.receiptscanner.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.application.App;
import com.us.jk.receiptscanner.model.types.CameraScanMode;

import app.scanner.BitmapUtils;

import navigation.BackPressHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The camera screen inside CameraOpenActivity: previews the back camera under the grid and the
 * focus frame, and takes a picture on the shutter. Single mode puts the turned picture into the
 * bitmap cache for the crop screen; batch mode keeps each shot as a JPEG file and returns them all
 * on Done.
 */
public class CameraFragment extends Fragment implements BackPressHandler, SurfaceHolder.Callback {

    public static final String TAG = "CameraFragment";

    /**
     * Side of the focus frame in dp.
     */
    private static final int FOCUS_FRAME_DP = 120;

    private final ImageParameters imageParameters = new ImageParameters();
    /**
     * Batch shots in the order taken; only changed on the UI thread.
     */
    private final ArrayList<File> documents = new ArrayList<>();
    /**
     * Null before onResume, after onPause or when opening failed; each use checks for that first.
     */
    private Camera camera;
    private int cameraId;
    /**
     * Needed because the surface and the camera can become ready in either order.
     */
    private boolean surfaceReady;
    private boolean batchMode;
    private boolean gridVisible;
    /** Set from the shutter until the shot is handled, so a second tap waits. */
    private boolean busy;

    private SurfaceView preview;
    private GridView gridView;
    private DrawingView drawingView;
    private Button btBatch;
    private Button btDone;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        preview = view.findViewById(R.id.svPreview);
        gridView = view.findViewById(R.id.gridView);
        drawingView = view.findViewById(R.id.drawingView);
        btBatch = view.findViewById(R.id.btBatch);
        btDone = view.findViewById(R.id.btDone);

        preview.getHolder().addCallback(this);
        drawingView.setOnTouchListener(this::onPreviewTouch);
        view.findViewById(R.id.btGrid).setOnClickListener(v -> {
            gridVisible = !gridVisible;
            gridView.setGridVisible(gridVisible);
        });
        btBatch.setOnClickListener(v -> {
            batchMode = !batchMode;
            updateBatchViews();
        });
        view.findViewById(R.id.btShutter).setOnClickListener(v -> takePicture());
        // A copy is passed so later changes to documents don't reach the result.
        btDone.setOnClickListener(v -> host().returnResult(CameraScanMode.BATCH, new ArrayList<>(documents)));
        updateBatchViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            cameraId = findBackCamera();
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            host().onError(e);
            return;
        }
        // If the surface survived the pause, start now; otherwise surfaceCreated will.
        if (surfaceReady) startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stopPreview();
            // Releasing frees the camera for other apps; nulling it lets the guards elsewhere see
            // that.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void handleBackPressed() {
        // Back is ignored while a shot is being taken or processed.
        if (!busy) requireActivity().finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The preview has lost its target; the camera itself stays open until onPause.
        if (camera != null) camera.stopPreview();
    }

    private CameraOpenActivity host() {
        return (CameraOpenActivity) requireActivity();
    }

    private static int findBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return i;
        }
        // No back-facing camera: falls back to id 0, and on a device without cameras Camera.open
        // then fails in onResume.
        return 0;
    }

    private void startPreview() {
        if (camera == null) return;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // getRotation gives 0 to 3 quarter turns, so this is 0, 90, 180 or 270.
            int degrees = requireActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
            // The sensor's angle less the display's turns both the preview and the picture upright.
            imageParameters.rotation = (info.orientation - degrees + 360) % 360;
            // Example: sensor 90 and display 0 give 90; sensor 90 and display 270 give (90 - 270 +
            // 360) % 360 = 180, the +360 keeping the result non-negative.
            camera.setDisplayOrientation(imageParameters.rotation);
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            host().onError(e);
        }
    }

    private void takePicture() {
        if (camera == null || busy) return;
        // Set before the capture so a second tap during it returns at the guard.
        busy = true;
        try {
            // Only the JPEG callback is given; Android stops the preview after a picture, which is
            // why batch mode restarts it.
            camera.takePicture(null, null, (data, cam) -> onPictureTaken(data));
        } catch (RuntimeException e) {
            host().onError(e);
        }
    }

    private void onPictureTaken(byte[] data) {
        CameraOpenActivity host = host();
        host.showLoading(getString(R.string.txt_loading_and_process_image));
        // Mode and rotation are copied on the UI thread so toggling batch while the worker runs
        // doesn't change how this shot is handled.
        final boolean batch = batchMode;
        final int rotation = imageParameters.rotation;
        new Thread(() -> processPicture(host, data, rotation, batch)).start();
    }

    /**
     * Runs off the UI thread. A picture that can't be decoded, or can't be kept, goes to onError.
     */
    private void processPicture(CameraOpenActivity host, byte[] data, int rotation, boolean batch) {
        try {
            Bitmap bitmap = BitmapUtils.decodeRotated(host, data, rotation);
            if (bitmap == null) throw new IOException("The picture can't be decoded");
            if (!batch) {
                // Single mode hands the picture over through the bitmap cache, so the returned
                // list is empty.
                App.getBitmapCache().setImage(bitmap, null);
                host.runOnUiThread(() -> {
                    host.hideLoading();
                    host.returnResult(CameraScanMode.SINGLE, new ArrayList<>());
                });
            } else {
                // The file is written on the worker; the list is changed only back on the UI
                // thread.
                File file = saveShot(host, bitmap);
                host.runOnUiThread(() -> {
                    host.hideLoading();
                    // Record the shot, clear busy for the next tap, refresh the Done count and
                    // restart the preview that stopped with the capture.
                    documents.add(file);
                    busy = false;
                    updateBatchViews();
                    startPreview();
                });
            }
        } catch (Exception | OutOfMemoryError e) {
            host.onError(e);
        }
    }

    private static File saveShot(Context context, Bitmap bitmap) throws IOException {
        File dir = new File(context.getCacheDir(), "batch");
        // The result of mkdirs is ignored; if the folder is still missing, createTempFile throws
        // IOException.
        dir.mkdirs();
        // createTempFile gives each shot a unique shot_*.jpg name, so shots never overwrite each
        // other.
        File file = File.createTempFile("shot_", ".jpg", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            // Recycled in finally, even when writing fails; the bitmap can't be drawn afterwards.
            bitmap.recycle();
        }
        return file;
    }

    private void updateBatchViews() {
        btBatch.setText(batchMode ? R.string.txt_camera_batch : R.string.txt_camera_single);
        btDone.setText(getString(R.string.txt_camera_done, documents.size()));
        // Done shows only in batch mode with at least one shot; its label carries the count.
        btDone.setVisibility(batchMode && !documents.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private boolean onPreviewTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            focusAt((int) event.getX(), (int) event.getY());
        }
        // Returning true keeps the gesture here; only ACTION_DOWN starts a focus.
        return true;
    }

    /**
     * Shows the focus frame around the tap, highlighted when the camera reports focus, and hides it
     * a second later.
     */
    private void focusAt(int x, int y) {
        if (camera == null || drawingView.isActive()) return;
        // Half the frame's side in px: 120 / 2 = 60 dp times density, e.g. 180 px at density 3.
        int half = (int) (FOCUS_FRAME_DP / 2f * getResources().getDisplayMetrics().density);
        Rect rect = new Rect(x - half, y - half, x + half, y + half);
        showFocusFrame(true, rect, false);
        try {
            camera.autoFocus((success, cam) -> {
                showFocusFrame(true, rect, success);
                // The frame, highlighted or not by the focus outcome, disappears 1000 ms later.
                drawingView.postDelayed(() -> showFocusFrame(false, null, false), 1000);
            });
        } catch (RuntimeException e) {
            // autoFocus throws when the preview isn't running; the frame is then hidden at once.
            showFocusFrame(false, null, false);
        }
    }

    private void showFocusFrame(boolean active, Rect rect, boolean highlighted) {
        drawingView.setState(active, rect, highlighted);
        drawingView.invalidate();
    }
}
