/*
 * Lets the user adjust a detected receipt outline on the cached scan, then hands the edited
 * outline to CropImageEffectActivity. On creation the cached bitmap is shown in
 * SimpleCropImageView. OpenCV turns it to grayscale, and the storage helper detects a quad whose
 * points become the editable edge. The rotate buttons turn the view and the kept corner arrays
 * together and track the turn in the static rotation. Done stores the bitmap back in the shared
 * cache, rotated if needed, and passes the edited points, the scaled rect size and the view size
 * as extras. When that screen returns OK, this one forwards a result, deletes the cached file and
 * finishes.
 */
package com.us.jk.receiptscanner.view.crop;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.raltavex.polygondetect.PolygonQuad;
import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.application.App;
import com.us.jk.receiptscanner.view.crop.simplecropview.SimpleCropImageView;

import base.BaseActivity;

import app.scanner.DialogHelper;
import app.scanner.ReceiptFiles;
import app.scanner.ScanSettings;
import app.scanner.VisibilityPoller;

import java.util.Timer;
import java.util.TimerTask;

import org.opencv.core.CvType;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Implements SimpleCropImageView.Callback so the view reports edge touches and magnifier moves
 * back here.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener, SimpleCropImageView.Callback {

    /**
     * The constant name for document to crop
     */
    private final static String EXTRA_DOCUMENT = "document";
    /**
     * Carries the PolygonQuad.CropMode2 that normalizeCorners uses when polygon detection fails.
     */
    private final static String EXTRA_FIX_RECT_MODE = "fix_rect_mode";
    /**
     * Rotation for editing of the cropping photo
     **/
    private static int rotation;

    public ImageView magnifier;
    private SimpleCropImageView cropView;
    private View backButton, deleteButton, rotateLeftButton, rotateRightButton, cropButton, doneButton;
    private ImageView cropImage;
    /**
     * Set by applyCrop to drop repeated Done taps; cleared only in onStart or after an
     * out-of-memory failure, so it stays true while the effect screen is open.
     */
    public boolean busy;
    /**
     * Keeps onEdgeChanged from writing the mode more than once per instance.
     */
    private boolean hintShown = false;
    private String documentId;
    /**
     * Bitmap for cropping processing.
     **/
    private Bitmap bitmap;
    /**
     * Filled by detectEdges; applyCrop reads its getSize rect to scale the bitmap size.
     */
    private PolygonQuad quad;
    private PolygonQuad.CropMode2 fixRectMode;
    /**
     * True while toggleFit has cleared the edge to null; any touch on the edge sets it back to
     * false.
     */
    private boolean fitMode;
    /**
     * Half of the margin_mag_side dimension; offsets the magnifier left of and above the touch
     * point.
     */
    private float magnifierSideMargin;
    private float magnifierDistance;
    /**
     * Detected corners, kept so toggleFit can restore them; they are rotated along with the image
     * so they stay aligned.
     */
    private PointF[] originalEdges;
    private PointF[] cropEdges;
    /**
     * Hint stage read from ScanSettings: 1 and 2 select a visibility poll in showHints, and a
     * touch on the edge writes 2 while it is below 3.
     */
    private int mode = 0;

    /**
     * Starts the crop screen for a result.
     */
    public static void launch(FragmentActivity context, PolygonQuad.CropMode2 fixRectMode, String documentId,
                              boolean replace) {
        // Request code 1002 identifies this screen's result to the caller.
        context.startActivityIfNeeded(
                CropImageActivity.createIntent(context, fixRectMode, documentId, replace),
                1002);
    }

    private static Intent createIntent(FragmentActivity context, PolygonQuad.CropMode2 fixRectMode,
                                       String documentId, boolean replace) {
        // The replace flag is not used here except to be copied into the result in
        // onActivityResult.
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra(EXTRA_DOCUMENT, documentId);
        intent.putExtra("replace", replace);
        intent.putExtra(EXTRA_FIX_RECT_MODE, fixRectMode);
        return intent;
    }

    /**
     * Clamps the y coordinate to the vertical bounds of the rect.
     *
     * @param oy   Coordinate to be clamped
     * @param rect Bounds
     * @return Float
     */
    private float clampY(float oy, RectF rect) {
        float retY = oy;
        // Inclusive at both ends: with top 100 and bottom 900, 50 gives 100, 950 gives 900 and 400
        // is unchanged.
        if (oy <= rect.top) {
            retY = rect.top;
        } else if (oy >= rect.bottom) {
            retY = rect.bottom;
        }
        return retY;
    }

    /**
     * Deletes the temporary file and clears the cached state.
     **/
    private void saveDocument() {
        // Nothing is written despite the name: the file behind the cache key is deleted and the
        // cache emptied. The back button, system back, delete confirmation and a finished crop all
        // call this.
        String filepath = App.getBitmapCache().getKey();
        ReceiptFiles.deleteFile(CropImageActivity.this, filepath);
        App.getBitmapCache().clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be bound before loadImage hands the bitmap and edges to cropView, and
        // showHints needs the mode that loadImage reads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        initViews();
        loadImage();
        showHints();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the Done guard whenever the screen becomes visible again, for example after
        // returning from the effect screen.
        busy = false;
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        cropView = findViewById(R.id.lvSimpleCrop);
        backButton = findViewById(R.id.btBack);
        deleteButton = findViewById(R.id.btDelete);
        rotateLeftButton = findViewById(R.id.btRotateLeft);
        rotateRightButton = findViewById(R.id.btRotateRight);
        cropButton = findViewById(R.id.btCrop);
        doneButton = findViewById(R.id.btDone);
        cropImage = findViewById(R.id.imgCrop);
        magnifier = findViewById(R.id.lvMagLeft);

        // fitMode is still false here, so the recrop icon is shown first.
        cropImage.setImageResource(fitMode ? R.drawable.ic_fit : R.drawable.ic_recrop);
        // Converts the pixel dimension to dp because setHandleSizeInDp takes dp: 48 px at density
        // 2.0 gives 24.
        float handlerSize = getResources().getDimension(R.dimen.handal_size) / getResources().getDisplayMetrics().density;
        cropView.setHandleSizeInDp((int) handlerSize);
        cropView.setCallback(this);

        backButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    private void loadImage() {
        Runtime.getRuntime().gc();

        // documentId is only forwarded; the image itself comes from the shared bitmap cache.
        documentId = getIntent().getStringExtra(EXTRA_DOCUMENT);
        fixRectMode = (PolygonQuad.CropMode2) getIntent().getSerializableExtra(EXTRA_FIX_RECT_MODE);

        bitmap = App.getBitmapCache().getImageBitmap();
        mode = ScanSettings.getMode(this);

        float cropDotSize = getResources().getDimension(R.dimen.crop_dot_size);

        // With no cached bitmap only a message is shown; quad and the crop edges stay unset.
        if (bitmap != null) {
            quad = new PolygonQuad();
            // rotation is static, so it is reset here to drop any value left by an earlier
            // instance.
            rotation = 0;
            fitMode = false;
            magnifierSideMargin = getResources().getDimension(R.dimen.margin_mag_side) / 2;
            magnifierDistance = getResources().getDimension(R.dimen.margin_mag_distance);

            cropView.setImageBitmap(bitmap);

            // Fills quad.points, so it must run before setEdge.
            detectEdges(bitmap, quad);
            // Kept so toggleFit can put the detected corners back after fit mode.
            originalEdges = quad.points;

            cropView.setEdge(quad.points);
        } else {
            Toast.makeText(CropImageActivity.this, getString(R.string.txt_alert_sorry), Toast.LENGTH_SHORT).show();
        }
        Runtime.getRuntime().gc();
    }

    private void onDeleteConfirmed(final DialogInterface dialog, int which) {
        saveDocument();
        finish();
    }

    private static void dismissDialog(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Returns a new bitmap turned by deg, with width and height swapped for 90 or 270, or null if
     * createBitmap throws an Exception. OutOfMemoryError is not an Exception, so it reaches
     * applyCrop's catch instead.
     */
    private Bitmap rotateBitmap(Bitmap inputBitmap, float deg) {
        Bitmap rotated = inputBitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(deg);
        try {
            rotated = Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(),
                    matrix, false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return rotated;
    }

    private void applyCrop() {
        // Stops a second Done tap from starting another effect screen while the first is pending.
        if (busy) {
            return;
        }
        busy = true;
        try {
            // The cache may already be empty, for example after saveDocument, so the screen closes
            // rather than crop nothing.
            if (!App.getBitmapCache().hasImage()) {
                Toast.makeText(CropImageActivity.this, getString(R.string.txt_alert_sorry), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The on-screen rotation is baked into the cached bitmap; the third setBitmap argument
            // is true only when a rotation was applied.
            if (rotation != 0) {
                Bitmap rotatedBitmap = rotateBitmap(App.getBitmapCache().getImageBitmap(), rotation);
                App.getBitmapCache().setBitmap(rotatedBitmap, false, true);
            } else {
                App.getBitmapCache().setBitmap(App.getBitmapCache().getImageBitmap(), false, false);
            }

            PointF[] edges = cropView.getEdge();
            RectF fRect = quad.getSize();

            final int rw;
            final int rh;
            final int vw;
            final int vh;
            final float wr;
            final float hr;
            // Width and height swap when the image is turned by 90 or 270 degrees
            if (((cropView.getAngle() + 360.0F) / 90.0F) % 2.0F != 0.0F) {
                // bitmap is the unrotated original, so for a quarter turn its sides and the quad
                // ratios swap: angle 90 gives (90 + 360) / 90 = 5, which is odd, while 180 gives 6
                // and takes the else branch.
                rw = bitmap.getHeight();
                rh = bitmap.getWidth();
                vw = cropView.getWidth();
                vh = cropView.getHeight();
                hr = fRect.width();
                wr = fRect.height();
            } else {
                rw = bitmap.getWidth();
                rh = bitmap.getHeight();
                vw = cropView.getWidth();
                vh = cropView.getHeight();
                wr = fRect.width();
                hr = fRect.height();
            }

            // Fires once, because run cancels the timer first; the effect screen is then started
            // from the timer thread with the values captured above.
            Timer timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    Intent intent = new Intent(CropImageActivity.this, CropImageEffectActivity.class);
                    intent.putExtra(EXTRA_DOCUMENT, documentId);
                    intent.putExtra("sortid", documentId);
                    // Bitmap size times the quad's ratio, truncated: 1000 × 0.5 gives 500.
                    intent.putExtra("rectwidth", (int) (rw * wr));
                    intent.putExtra("rectheight", (int) (rh * hr));
                    intent.putExtra("viewWidth", vw);
                    intent.putExtra("viewHeight", vh);
                    // Replaces the string sortid put above with the caller's int extra, or -1 when
                    // it has none.
                    intent.putExtra("sortid", getIntent().getIntExtra("sortid", -1));

                    Gson gson = new Gson();
                    // Edges cross the intent as JSON, and the effect screen parses them back to
                    // PointF[] with Gson.
                    String cropPoints = gson.toJson(edges);
                    intent.putExtra("cropPoints", cropPoints);
                    // Request code 1009 is matched in onActivityResult.
                    startActivityIfNeeded(intent, 1009);
                }
            }, 0, 3);


        } catch (OutOfMemoryError e) {
            // Only out-of-memory failures clear busy here; after a successful start it stays set
            // until onStart.
            e.printStackTrace();
            System.gc();

            Toast.makeText(CropImageActivity.this, getString(R.string.txt_alert_sorry), Toast.LENGTH_LONG).show();
            busy = false;
        }
    }

    private void showHints() {
        // Mode 1 polls until the crop button has width, and mode 2 until cropView is ready with an
        // edge; other modes start no poll.
        switch (mode) {
            case 1:
                VisibilityPoller.runWhenVisible(new VisibilityPoller.Visibility() {
                    @Override
                    public boolean isVisible() {
                        return isCropButtonVisible();
                    }
                }, new VisibilityPoller.Callback() {
                    @Override
                    public void onVisible() {

                    }
                });
                break;
            case 2:
                VisibilityPoller.runWhenVisible(new VisibilityPoller.Visibility() {
                    @Override
                    public boolean isVisible() {
                        return isCropViewReady();
                    }
                }, new VisibilityPoller.Callback() {
                    @Override
                    public void onVisible() {

                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without adding items, so the options menu stays empty.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btBack:
                saveDocument();
                finish();
                break;
            case R.id.btRotateLeft:
                // rotation stays within -270..270 in steps of 90: from -270 another left turn
                // reaches -360 and wraps to 0.
                rotation -= 90;
                if (rotation == -360) {
                    rotation = 0;
                }
                // The view, the detected corners and the crop corners turn together, so toggleFit
                // restores corners that match the new orientation.
                cropView.rotateImage(SimpleCropImageView.RotateMode.ROTATE_M90D);
                originalEdges = SimpleCropImageView.rotatePoints(originalEdges, SimpleCropImageView.RotateMode.ROTATE_M90D);
                cropEdges = SimpleCropImageView.rotatePoints(cropEdges, SimpleCropImageView.RotateMode.ROTATE_M90D);
                break;
            case R.id.btRotateRight:
                rotation += 90;
                // Mirror of the left turn: from 270 another right turn reaches 360 and wraps to 0.
                if (rotation == 360) {
                    rotation = 0;
                }
                cropView.rotateImage(SimpleCropImageView.RotateMode.ROTATE_90D);
                originalEdges = SimpleCropImageView.rotatePoints(originalEdges, SimpleCropImageView.RotateMode.ROTATE_90D);
                cropEdges = SimpleCropImageView.rotatePoints(cropEdges, SimpleCropImageView.RotateMode.ROTATE_90D);
                break;
            case R.id.btCrop:
                toggleFit();
                break;
            case R.id.btDelete:
                DialogHelper.showDialog(this,
                        getString(R.string.txt_warning),
                        getString(R.string.txt_do_you_want_to_delete_),
                        getString(R.string.txt_yes),
                        getString(R.string.txt_cancel),
                        this::onDeleteConfirmed,
                        CropImageActivity::dismissDialog
                );
                break;
            case R.id.btDone:
                // An invalid edge gives only a toast, and no crop starts.
                if (cropView.isEdgeValid()) {
                    applyCrop();
                } else {
                    Toast.makeText(this, getString(R.string.txt_alert_sorry), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onEdgeChanged(boolean touched) {
        // Only user touches count here.
        if (!touched) {
            return;
        }
        // A manual edit leaves fit mode, so the next toggle fits again.
        fitMode = false;
        cropImage.setImageResource(R.drawable.ic_recrop);
        if (!hintShown) {
            // Moves the stored mode to 2 at most once per screen, and never when it is already 3
            // or more.
            if (mode < 3) {
                ScanSettings.setMode(this, 2);
                hintShown = true;
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, including a cancel, leave this screen open with its state.
        if (requestCode == 1009 && resultCode == RESULT_OK) {
            Intent result = new Intent();
            // mParent and mName come from the returned data; replace comes from this screen's own
            // launch intent.
            result.putExtra("mParent", data.getStringExtra("mParent"));
            result.putExtra("mName", data.getStringExtra("mName"));
            result.putExtra("replace", getIntent().getBooleanExtra("replace", false));
            setResult(RESULT_OK, result);

            saveDocument();
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        // System back drops the cached scan just as the back button does.
        saveDocument();
        super.onBackPressed();
    }

    public boolean isCropButtonVisible() {
        // Width is 0 until layout, so this reports whether the button has been laid out.
        return cropButton.getWidth() != 0;
    }

    public boolean isCropViewReady() {
        // Ready only after layout, after the view's own readiness and once an edge exists.
        return cropView.getWidth() != 0 && cropView.isReady() && cropView.getRawEdge() != null;
    }

    public void toggleFit() {
        fitMode = !fitMode;
        cropImage.setImageResource(fitMode ? R.drawable.ic_fit : R.drawable.ic_recrop);
        if (fitMode) {
            // Fit mode clears the edge by passing null; leaving it restores originalEdges in their
            // current rotation.
            cropView.setEdge(null);
        } else {
            cropView.setEdge(originalEdges);
        }
        // Makes the view recompute and redraw after setEdge.
        cropView.updateEdge();
        cropView.invalidate();
    }

    @Override
    public ImageView getMagnifierView() {
        return magnifier;
    }

    @Override
    public void onMoveMagnifier(float x, float y, RectF rect) {
        // Only y is clamped, so the magnifier stays within the image's vertical bounds.
        y = clampY(y, rect);
        float dx = x - magnifierSideMargin;
        float dy = y - magnifierSideMargin - magnifierDistance;
        // Show the magnifier below the touch point when there is no room above it
        if (dy < -magnifierSideMargin) {
            // With a margin of 50, a distance of 100 and y at 80, dy = 80 − 50 − 100 = −70, which
            // is below −50, so it becomes 100 + 80 + 50 = 230.
            dy = magnifierDistance + y + magnifierSideMargin;
        }

        magnifier.setX(dx);
        magnifier.setY(dy);
    }

    /**
     * Converts the bitmap to a gray Mat for native polygon detection, which writes into quad; when
     * it returns false, normalizeCorners sets the corners from fixRectMode.
     */
    public void detectEdges(Bitmap inputBitmap, PolygonQuad quad)
    {
        Mat msrc = new Mat(inputBitmap.getHeight(), inputBitmap.getWidth(), CvType.CV_8UC4);
        // false leaves the alpha premultiplied as the bitmap stores it.
        Utils.bitmapToMat(inputBitmap, msrc, false);
        Mat grayMat = new Mat(inputBitmap.getHeight(), inputBitmap.getWidth(), CvType.CV_8UC1);
        Imgproc.cvtColor(msrc, grayMat, Imgproc.COLOR_RGBA2GRAY);
        // The RGBA Mat is freed once the gray copy exists; only grayMat's native address is passed
        // on, and it is released after detection.
        msrc.release();

        if (!App.getStorage().detectPolygon(grayMat.getNativeObjAddr(), quad)) {
            quad.normalizeCorners(fixRectMode);
        }
        grayMat.release();
    }
}
