/*
 * Robolectric tests of the crop screen and of ScanProcessor on generated images: a white 400x300
 * bitmap, either plain or with a dark quad at known corners. openCrop puts a bitmap and a file
 * path into App's bitmap cache, launches CropImageActivity through its launch helper from a bare
 * FragmentActivity, and builds the screen from the intent that helper started. Done hands off to
 * CropImageEffectActivity, whose result the test feeds back so that the crop screen saves and
 * finishes. The view reports corners as fractions of the image, so pixel corners are divided by
 * 400 and 300 before comparing. The processor tests steer crop_mode and filter_type through the
 * default shared preferences.
 */
package com.us.jk.receiptscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.raltavex.polygondetect.PolygonQuad;
import com.us.jk.receiptscanner.application.App;
import com.us.jk.receiptscanner.view.crop.CropImageActivity;
import com.us.jk.receiptscanner.view.crop.CropImageEffectActivity;
import com.us.jk.receiptscanner.view.crop.simplecropview.SimpleCropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import app.scanner.ReceiptFiles;
import app.scanner.ScanProcessor;

/** The crop screen and the image pipeline under it, on generated images. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {
    // a dark quad on a white 400x300 image: top-left, top-right, bottom-right, bottom-left
    private static final float[][] QUAD = {{80, 60}, {330, 70}, {320, 240}, {90, 230}};
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The source file the crop screen works on; tests check whether the screen deletes it.
     */
    private File temp;

    @Before
    public void setUp() {
        // The cache is static and shared across tests, so each test starts it empty.
        App.getBitmapCache().clear();
        temp = new File(context.getCacheDir(), "import.jpg");
    }

    private static Bitmap image(boolean quad) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.WHITE);
        if (quad) {
            Path path = new Path();
            path.moveTo(QUAD[0][0], QUAD[0][1]);
            for (int i = 1; i < 4; i++) path.lineTo(QUAD[i][0], QUAD[i][1]);
            path.close();
            Paint paint = new Paint();
            // A dark fill far from white gives strong edges, and its red channel below 60 later
            // identifies quad pixels.
            paint.setColor(Color.rgb(30, 30, 40));
            new Canvas(bitmap).drawPath(path, paint);
        }
        return bitmap;
    }

    private CropImageActivity openCrop(Bitmap bitmap, PolygonQuad.CropMode2 mode) throws Exception {
        // The source file must exist so later checks can see whether the screen removes it.
        assertTrue(temp.createNewFile() || temp.exists());
        App.getBitmapCache().setImage(bitmap, temp.getPath());
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The document id is passed in so the test can find it again on the effect screen's
        // intent.
        CropImageActivity.launch(caller, mode, "doc-7", true);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Runs the posted detection so the view has its corners before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    private static SimpleCropImageView view(Activity crop) {
        return crop.findViewById(R.id.lvSimpleCrop);
    }

    /**
     * Polls up to 300 times at 10 ms, about three seconds, for an activity started for result by
     * background work; returns null on timeout.
     */
    private static ShadowActivity.IntentForResult awaitStart(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) return started;
            Thread.sleep(10);
        }
        return null;
    }

    private static void assertCorners(float[][] expected, PointF[] actual, float delta) {
        for (int i = 0; i < 4; i++) {
            assertEquals("x" + i, expected[i][0], actual[i].x, delta);
            assertEquals("y" + i, expected[i][1], actual[i].y, delta);
        }
    }

    /**
     * Corners of an axis-aligned square, clockwise from top-left, in the same order as QUAD.
     */
    private static float[][] box(float min, float max) {
        return new float[][]{{min, min}, {max, min}, {max, max}, {min, max}};
    }

    private static File[] scans() {
        return ReceiptFiles.getScanDir().listFiles(f -> f.isFile());
    }

    private static void clearScans() {
        for (File f : scans()) f.delete();
    }

    @Test
    public void cropFindsTheQuadAndDoneSavesTheCroppedScan() throws Exception {
        clearScans();
        // The scan directory was just emptied, so this saved copy is its only file and exactly one
        // file can remain after Done.
        temp = new File(ReceiptFiles.saveScan(image(true))); // the import's copy, as a gallery pick saves it
        CropImageActivity crop = openCrop(image(true), PolygonQuad.CropMode2.FIX_RECT_GALLERY);
        float[][] fractions = new float[4][];
        // Pixel corners become fractions: the first corner, 80,60, becomes 0.2,0.2.
        for (int i = 0; i < 4; i++) fractions[i] = new float[]{QUAD[i][0] / 400, QUAD[i][1] / 300};
        assertCorners(fractions, view(crop).getEdge(), 0.02f);

        crop.findViewById(R.id.btDone).performClick();
        ShadowActivity.IntentForResult started = awaitStart(crop);
        assertEquals(1009, started.requestCode);
        assertEquals("doc-7", started.intent.getStringExtra("document"));
        CropImageEffectActivity effect = Robolectric.buildActivity(CropImageEffectActivity.class, started.intent).setup().get();
        // 600 ms of looper time lets the effect screen finish its delayed work and set its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Activity.RESULT_OK, shadowOf(effect).getResultCode());
        assertTrue(effect.isFinishing());

        shadowOf(crop).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(effect).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(shadowOf(crop).getResultIntent().getBooleanExtra("replace", false));
        assertTrue(crop.isFinishing());
        assertFalse(temp.exists());
        // the import's copy is gone and the crop, though saved in the same second, stays
        assertEquals(1, scans().length);
        Bitmap scan = BitmapFactory.decodeFile(scans()[0].getPath());
        // The scan's size equals the rectangle size that the crop screen sent to the effect
        // screen.
        assertEquals(started.intent.getIntExtra("rectwidth", 0), scan.getWidth());
        assertEquals(started.intent.getIntExtra("rectheight", 0), scan.getHeight());
        // The quad's top side runs from 80 to 330 and its bottom from 90 to 320, so about 240
        // wide; its sides span 60 to 240 and 70 to 230, so about 170 tall, each within 8 px.
        assertEquals(240, scan.getWidth(), 8);
        assertEquals(170, scan.getHeight(), 8);
        // The centre lies inside the dark quad, so its red channel stays low.
        assertTrue(Color.red(scan.getPixel(scan.getWidth() / 2, scan.getHeight() / 2)) < 60);
    }

    @Test
    public void rotateTurnsCornersAndFitTogglesBackToDetectedOnes() throws Exception {
        RuntimeEnvironment.setQualifiers("xxhdpi");
        CropImageActivity crop = openCrop(image(true), PolygonQuad.CropMode2.FIX_RECT_GALLERY);
        SimpleCropImageView view = view(crop);
        // handleSize is private, so it is read by reflection and must match the dimension resource
        // within 1 px.
        float handleSize = ReflectionHelpers.getField(view, "handleSize");
        assertEquals(crop.getResources().getDimension(R.dimen.handal_size), handleSize, 1f);
        PointF[] detected = view.getEdge();

        // a drag moves the nearest corner and shows the magnifier while it lasts
        PointF[] raw = view.getRawEdge();
        // The touch lands 3 px from the first corner in view pixels, close enough to grab it; the
        // move then drags it 20 right and 10 down.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, raw[0].x + 3, raw[0].y + 3, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, raw[0].x + 20, raw[0].y + 10, 0));
        assertEquals(View.VISIBLE, crop.magnifier.getVisibility());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, raw[0].x + 20, raw[0].y + 10, 0));
        assertEquals(View.INVISIBLE, crop.magnifier.getVisibility());
        // Only the dragged corner moves, and the opposite corner keeps its exact value.
        assertTrue(view.getEdge()[0].x > detected[0].x + 0.01f);
        assertEquals(detected[2].x, view.getEdge()[2].x, 0.0001f);

        crop.findViewById(R.id.btRotateRight).performClick();
        assertEquals(90, view.getAngle(), 0);
        // The first press spreads the corners to the whole frame, 0 to 1; the second returns to
        // the detected corners, not the dragged one, turned with the image.
        crop.findViewById(R.id.btCrop).performClick();
        assertCorners(box(0, 1), view.getEdge(), 0.0001f);
        crop.findViewById(R.id.btCrop).performClick();
        // turned clockwise: the old bottom-left corner is the new top-left one
        float[][] turned = new float[4][];
        // A clockwise turn maps x,y to 1 - y,x and moves each corner one place on, so new corner i
        // is old corner (i + 3) mod 4: the bottom-left 0.225,0.767 becomes the top-left
        // 0.233,0.225.
        for (int i = 0; i < 4; i++) turned[i] = new float[]{1 - detected[(i + 3) % 4].y, detected[(i + 3) % 4].x};
        assertCorners(turned, view.getEdge(), 0.0001f);

        crop.findViewById(R.id.btDone).performClick();
        Bitmap cropped = App.getBitmapCache().getMainBitmap();
        // After a quarter turn the 400x300 image sits in the cache 300 wide and 400 tall.
        assertEquals(300, cropped.getWidth());
        assertEquals(400, cropped.getHeight());
        Intent next = awaitStart(crop).intent;
        // The quad was wider than tall before the turn, so the rectangle passed on is taller than
        // wide.
        assertTrue(next.getIntExtra("rectheight", 0) > next.getIntExtra("rectwidth", 0));
    }

    @Test
    public void doneRefusesAnInvalidQuad() throws Exception {
        CropImageActivity crop = openCrop(image(true), PolygonQuad.CropMode2.FIX_RECT_GALLERY);
        // The first quad crosses itself because its corners are out of order; the second has a
        // corner at x 1.2, outside the image.
        PointF[][] invalid = {
                {new PointF(0.1f, 0.1f), new PointF(0.9f, 0.9f), new PointF(0.9f, 0.1f), new PointF(0.1f, 0.9f)},
                {new PointF(0.1f, 0.1f), new PointF(1.2f, 0.1f), new PointF(0.9f, 0.9f), new PointF(0.1f, 0.9f)}};
        for (PointF[] edge : invalid) {
            view(crop).setEdge(edge);
            crop.findViewById(R.id.btDone).performClick();
            assertEquals(context.getString(R.string.txt_alert_sorry), ShadowToast.getTextOfLatestToast());
            // A refused Done leaves no cropped bitmap in the cache and clears busy, so the button
            // works again.
            assertNull(App.getBitmapCache().getMainBitmap());
            assertFalse(crop.busy);
        }
    }

    @Test
    public void deleteAsksThenRemovesTheImport() throws Exception {
        CropImageActivity crop = openCrop(image(true), PolygonQuad.CropMode2.FIX_RECT_GALLERY);
        crop.findViewById(R.id.btDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(temp.exists());
        // Confirming removes the file and the cached image, and closes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(temp.exists());
        assertFalse(App.getBitmapCache().hasImage());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void effectScreenWithoutCachedBitmapCancels() {
        clearScans();
        // The intent has no extras and setUp cleared the cache, so the effect screen has nothing
        // to process.
        CropImageEffectActivity effect = Robolectric.buildActivity(CropImageEffectActivity.class,
                new Intent(context, CropImageEffectActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(effect.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(effect).getResultCode());
        assertEquals(0, scans().length);
    }

    @Test
    public void blankImageFallsBackToTheCameraFrame() throws Exception {
        CropImageActivity crop = openCrop(image(false), PolygonQuad.CropMode2.FIX_RECT_CAMERA);
        // With no quad to find, camera mode falls back to a frame inset 5% from each side.
        assertCorners(box(0.05f, 0.95f), view(crop).getEdge(), 0.0001f);
    }

    private void setting(String key, Object value) {
        // Integers and strings use different typed setters; commit writes synchronously, so the
        // processor reads the new value at once.
        if (value instanceof Integer) PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, (Integer) value).commit();
        else PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, (String) value).commit();
    }

    private static Bitmap savedScan() {
        File[] files = scans();
        assertEquals(true, files.length > 0);
        java.util.Arrays.sort(files); // the first save: the crop, before its 400-px copy
        return BitmapFactory.decodeFile(files[0].getPath());
    }

    @Test
    public void processorSavesTheCropAsIsOrUnturnedByFilterType() {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(128, 128, 128));
        Paint red = new Paint();
        red.setColor(Color.rgb(200, 40, 40));
        new Canvas(bitmap).drawRect(0, 0, 60, 80, red);
        PointF[] whole = {new PointF(0, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1)};
        // filter type -> the red half's expected color: the crop as is, or its mat without the BGR-to-RGB turn
        int[][] expected = {{1, 200, 40, 40}, {5, 40, 40, 200}};
        for (int[] e : expected) {
            setting("filter_type", e[0]);
            clearScans();
            // Corners covering the whole frame keep the full 120x80 image, so a sample at a
            // quarter of the width falls in the red left half.
            ScanProcessor.processBitmap(context, bitmap, whole, 96, new PolygonQuad());
            Bitmap scan = savedScan();
            int pixel = scan.getPixel(scan.getWidth() / 4, scan.getHeight() / 2);
            assertEquals("red " + e[0], e[1], Color.red(pixel), 6);
            assertEquals("green " + e[0], e[2], Color.green(pixel), 6);
            assertEquals("blue " + e[0], e[3], Color.blue(pixel), 6);
        }
    }

    @Test
    public void processorCropModesOnRealPixels() {
        setting("crop_mode", "ALWAYS_CROP");
        // ALWAYS_CROP ignores the drawn quad and returns a fixed 10% inset, NO_CROP returns nearly
        // the whole frame, and SMART_CROP on a blank image finds nothing and returns that same
        // near-whole frame.
        assertCorners(box(0.1f, 0.9f), ScanProcessor.detectCrop(context, image(true)).points, 0.0001f);
        setting("crop_mode", "NO_CROP");
        assertCorners(box(0.001f, 0.999f), ScanProcessor.detectCrop(context, image(true)).points, 0.0001f);
        setting("crop_mode", "SMART_CROP");
        assertCorners(box(0.001f, 0.999f), ScanProcessor.detectCrop(context, image(false)).points, 0.0001f);

        setting("filter_type", 1);
        clearScans();
        // With no points and no quad given, the processor detects the crop itself under the last
        // mode set, SMART_CROP, and filter type 1 keeps the colours as they are.
        ScanProcessor.cropBitmap(context, null, null, image(true));
        Bitmap scan = savedScan();
        // The drawn quad spans about 250 by 180 px, so the scan's aspect ratio is near 1.39.
        assertEquals(250f / 180, (float) scan.getWidth() / scan.getHeight(), 0.05f);
        for (float[] at : box(0.1f, 0.9f)) {
            // Points 10% in from each corner lie inside the dark quad, so every sample is dark.
            assertTrue(Color.red(scan.getPixel((int) (at[0] * scan.getWidth()), (int) (at[1] * scan.getHeight()))) < 60);
        }
    }
}
