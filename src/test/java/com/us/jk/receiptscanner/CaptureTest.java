/*
 * Robolectric tests that run from the main screen's camera and gallery buttons, through the camera
 * screen, back to the main screen's handling of the result. The camera device is replaced by
 * ShadowCameraDevice, which reads the picture file named by a system property. The helpers run in
 * order: clickCamera returns the started intent, openCamera builds the camera activity and fires
 * surfaceCreated, shoot sets the property and presses the shutter, deliver waits for the camera to
 * finish and hands its result over, and awaitProgress waits for the saving dialog to close.
 * Background work is awaited by polling while idling the main looper, because posted callbacks run
 * only when the test idles it.
 */
package com.us.jk.receiptscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltavex.polygondetect.PolygonQuad.CropMode2;
import com.us.jk.receiptscanner.application.App;
import com.us.jk.receiptscanner.view.camera.CameraOpenActivity;
import com.us.jk.receiptscanner.view.crop.CropImageActivity;
import com.us.jk.receiptscanner.view.main.MainActivity;
import com.us.jk.receiptscanner.view.main.PremiumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.scanner.ReceiptFiles;
import butterknife.internal.DebouncingOnClickListener;
import stubs.camera.ShadowCameraDevice;

/** Camera single shot and batch, gallery import and the trial gate. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private MainActivity main;

    @Before
    public void setUp() {
        // Granting camera and storage permissions up front keeps the screens from stopping at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ButterKnife's debounce re-enables clicks by a post that an earlier test may have left queued.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        // Runs whatever a test left posted, so it does not spill into the next test's looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until background work is done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds of 10 ms, about 15 seconds, each idling the main looper so results
        // posted from worker threads get delivered.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle and check turn a timeout into a failed assertion instead of a silent pass.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** A picture whose left half is red and right half blue. */
    private static File picture(String name, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++) bitmap.setPixel(x, y, x < w / 2 ? Color.RED : Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static boolean red(int pixel) {
        // Thresholds leave room for JPEG compression error: a red pixel passes and a blue one
        // fails.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    private RecyclerView list() {
        return main.findViewById(R.id.recyclerView);
    }

    private static int scanCount() {
        // Only .jpg files count; listFiles returns null when the directory is missing, which
        // counts as zero here.
        File[] files = ReceiptFiles.getScanDir().listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? 0 : files.length;
    }

    /** Taps the camera button; the intent it starts (the timer starts it off the UI thread). */
    private Intent clickCamera() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btCamera).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The camera screen that the intent opens, with its preview surface ready. */
    private static CameraOpenActivity openCamera(Intent intent) {
        assertEquals(CameraOpenActivity.class.getName(), intent.getComponent().getClassName());
        CameraOpenActivity camera = Robolectric.buildActivity(CameraOpenActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) camera.findViewById(R.id.svPreview)).getFakeSurfaceHolder();
        // Robolectric's fake holder never creates a surface on its own, so each registered
        // callback is told by hand, which lets the camera screen start its preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return camera;
    }

    private static void shoot(CameraOpenActivity camera, File lensSees) {
        // The shadow camera reads the picture at this path as the shot, so each call can feed a
        // different image.
        System.setProperty(ShadowCameraDevice.PICTURE_PROPERTY, lensSees.getPath());
        camera.findViewById(R.id.btShutter).performClick();
    }

    /** Hands the finished camera screen's result to the main screen. */
    private void deliver(Intent started, CameraOpenActivity camera) throws InterruptedException {
        await(camera::isFinishing);
        // The main screen receives the camera's result as if the system had returned it for the
        // intent it started.
        shadowOf(main).receiveResult(started, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** Waits for the main screen's progress dialog of its background work to close. */
    private static void awaitProgress() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The dialog is captured before the wait, so a later dialog that becomes the latest cannot
        // confuse the check.
        await(() -> !progress.isShowing());
    }

    private Intent nextCrop(CropMode2 mode) {
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // This extra tells the crop screen whether the image came from the camera or from the
        // gallery.
        assertEquals(mode, crop.getSerializableExtra("fix_rect_mode"));
        return crop;
    }

    @Test
    public void singleShotReachesCropWithTheTurnedPicture() throws Exception {
        Intent started = clickCamera();
        CameraOpenActivity camera = openCamera(started);
        shoot(camera, picture("shot.jpg", 60, 40));
        deliver(started, camera);
        nextCrop(CropMode2.FIX_RECT_CAMERA);
        // The back sensor is turned 90 degrees, so the upright picture is the shot turned clockwise.
        Bitmap source = App.getBitmapCache().getImageBitmap();
        // The 60x40 shot comes back 40 wide and 60 tall; red was the left half, so after the
        // clockwise turn it is the top half: (20,10) is red and (20,50) is not.
        assertEquals(40, source.getWidth());
        assertEquals(60, source.getHeight());
        assertTrue(red(source.getPixel(20, 10)));
        assertTrue(!red(source.getPixel(20, 50)));
    }

    @Test
    public void batchOfTwoShotsSavesTheirProcessedScans() throws Exception {
        Intent started = clickCamera();
        CameraOpenActivity camera = openCamera(started);
        // Batch mode keeps the camera open after each shot and counts the shots on the Done label.
        camera.findViewById(R.id.btBatch).performClick();
        TextView done = camera.findViewById(R.id.btDone);
        File lensSees = picture("page.jpg", 80, 120);
        for (int n = 1; n <= 2; n++) {
            shoot(camera, lensSees);
            // The expected label is built from the same format string, so the wait ends once the
            // nth shot has been handled.
            String shots = camera.getString(R.string.txt_camera_done, n);
            await(() -> done.getText().toString().equals(shots));
        }
        assertEquals(View.VISIBLE, done.getVisibility());
        ViewGroup row = (ViewGroup) done.getParent();
        // Measures the button row at the width of a 360 dp phone, with density converting dp to
        // pixels, so every label must fit on one line at that width.
        int phoneWidth = (int) (360 * camera.getResources().getDisplayMetrics().density); // 360 dp
        // A zero spec means UNSPECIFIED, so the row takes whatever height it needs.
        row.measure(View.MeasureSpec.makeMeasureSpec(phoneWidth, View.MeasureSpec.EXACTLY), 0);
        for (int i = 0; i < row.getChildCount(); i++) {
            assertEquals(1, ((TextView) row.getChildAt(i)).getLineCount()); // each label reads whole
        }
        done.performClick();
        deliver(started, camera);
        awaitProgress();
        assertEquals(2, App.getInstance().getReceiptCount());
        // each shot saves its crop and the crop's 400-px copy, though all in the same second
        assertEquals(4, scanCount());
        // Four rows means the list shows every saved file, not one row per receipt.
        assertEquals(4, list().getAdapter().getItemCount());
        // A batch save must not go on to the crop screen.
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void onePickedImageOpensTheCropScreen() throws Exception {
        main.findViewById(R.id.btGallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A single pick comes back as the intent's data URI, not as clip data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("picked.jpg", 50, 30))));
        nextCrop(CropMode2.FIX_RECT_GALLERY);
        assertEquals(50, App.getBitmapCache().getImageBitmap().getWidth());
        // The cache key names a file on disk, which must exist for the crop screen to use.
        assertTrue(new File(App.getBitmapCache().getKey()).exists());
    }

    @Test
    public void severalPickedImagesAreSavedInTheBackground() throws Exception {
        main.findViewById(R.id.btGallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        Intent data = new Intent();
        // Two picks travel as ClipData items, which sends the main screen down its background save
        // instead of to the crop screen.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture("a.jpg", 80, 120)));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture("b.jpg", 90, 120))));
        data.setClipData(clip);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, data);
        awaitProgress();
        assertEquals(2, App.getInstance().getReceiptCount());
        // each picture saves its original, its crop and the crop's 400-px copy
        assertEquals(6, scanCount());
        assertEquals(6, list().getAdapter().getItemCount());
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void theCameraOpensPremiumAt25SavedReceiptsUntilPaid() throws Exception {
        // With 24 saved receipts the camera still opens; the 25th switches the button to the
        // premium screen, and setPremium lifts the limit again.
        for (int i = 0; i < 24; i++) App.getInstance().incrementReceiptCount();
        assertEquals(CameraOpenActivity.class.getName(), clickCamera().getComponent().getClassName());
        App.getInstance().incrementReceiptCount();
        assertEquals(PremiumActivity.class.getName(), clickCamera().getComponent().getClassName());
        App.getInstance().setPremium(true);
        assertEquals(CameraOpenActivity.class.getName(), clickCamera().getComponent().getClassName());
    }

    @Test
    public void aShotThatCantBeDecodedEndsInTheSorryMessage() throws Exception {
        CameraOpenActivity camera = openCamera(clickCamera());
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.jpg");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // Text bytes that no decoder reads as an image make the shot fail.
            out.write("no picture".getBytes());
        }
        shoot(camera, junk);
        await(camera::isFinishing);
        assertEquals(camera.getString(R.string.txt_alert_sorry), ShadowToast.getTextOfLatestToast());
        // The camera finishes cancelled, so the main screen gets nothing to crop.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }
}
