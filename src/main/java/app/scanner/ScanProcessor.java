/*
 * Turns an image from a URI, file or bitmap into a cropped, filtered scan. The image is decoded, a
 * four-corner crop is chosen according to the crop-mode setting, and the image is cropped on an
 * OpenCV BGR Mat by native routines that App.getStorage() reaches through the Mat's native
 * address. One of several filters is then applied according to the filter setting. The result is
 * saved together with a copy scaled by BitmapUtils.scaleTo400, both through ReceiptFiles. Each Mat
 * is released by hand once the steps that read it are done.
 */
package app.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.raltavex.polygondetect.PolygonQuad;
import com.us.jk.receiptscanner.application.App;
import com.us.jk.receiptscanner.model.types.CropMode;

import java.io.File;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.CvException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ScanProcessor {

    /**
     * Saves the decoded image without cropping or filtering and passes the bitmap and its path to
     * the scan listener; a URI that cannot be decoded does nothing.
     */
    public static void importImage(final Context context, final Uri uri) {
        Bitmap bitmap = BitmapUtils.decodeUri(context, uri);
        if (bitmap != null) {
            String path = ReceiptFiles.saveScan(bitmap);
            App.getScanListener().onImageImported(bitmap, path);
        }
    }

    public static void processFile(final Context context, final String filePath, List<File> files) {
        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // ARGB_8888 gives the four-channel layout that the CV_8UC4 Mat in processBitmap expects;
        // if the file cannot be decoded, nothing is processed.
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, bitmapOptions);
        if (bitmap != null) {
            cropBitmap(context, filePath, files, bitmap);
        }
    }

    public static void processBitmap(final Context context, final Bitmap bitmap, final PointF[] srcPoints,
                               final int cropBorder, final PolygonQuad detectedQuad) {
        // The quad is first set against a cropBorder-sized square so its bounds can be read, then
        // set again against cropRect before cropping.
        Rect imageSize = new Rect(0, 0, cropBorder, cropBorder);
        Rect cropRect;
        Mat processedMat;
        Mat originalMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC3);
        Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
        Utils.bitmapToMat(bitmap, mat, false);

        // The native crop and filters work on three-channel BGR, so the RGBA copy is converted and
        // freed at once.
        Imgproc.cvtColor(mat, originalMat, Imgproc.COLOR_RGBA2BGR);
        mat.release();

        detectedQuad.setPoints(srcPoints, imageSize);

        RectF boundsF = detectedQuad.getBounds();

        // The bounds are scaled by the bitmap size, e.g. a bounds width of 0.8 on a
        // 1000-pixel-wide bitmap gives a rect 800 pixels wide.
        cropRect = new Rect(0, 0, (int) (bitmap.getWidth() * boundsF
                .width()), (int) (bitmap.getHeight() * boundsF.height()));

        detectedQuad.setPoints(srcPoints, cropRect);

        // get cropped image
        App.getStorage().cropPolygon(originalMat.getNativeObjAddr(), detectedQuad);

        // Sized from originalMat after cropPolygon, so it takes whatever dimensions the native
        // crop leaves.
        processedMat = new Mat(originalMat.rows(),
                originalMat.cols(), CvType.CV_8UC3);

        Imgproc.cvtColor(originalMat, processedMat, Imgproc.COLOR_BGR2RGB);

        // The cropped but unfiltered image, kept as-is for filter type 1; the other filters
        // overwrite it from originalMat.
        Bitmap outputBitmap = Bitmap.createBitmap(processedMat.cols(), processedMat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(processedMat, outputBitmap);
        processedMat.release();

        // 1 keeps the unfiltered crop, 2 binary, 3 threshold, 4 color, 5 replaces the bitmap via
        // BitmapUtils.fromMat, and any other value uses the default filter.
        int filterType = ScanSettings.getFilterType(context);
        if (filterType != 1) {
            if (filterType != 2) {
                if (filterType != 3) {
                    if (filterType != 4) {
                        if (filterType != 5) {
                            applyDefaultFilter(outputBitmap, originalMat);
                        } else {
                            outputBitmap = matToBitmap(originalMat);
                        }
                    } else {
                        applyColorFilter(outputBitmap, originalMat);
                    }
                } else {
                    applyThresholdFilter(outputBitmap, originalMat);
                }
            } else {
                applyBinaryFilter(outputBitmap, originalMat);
            }
        }

        // Released only after filtering, because each filter clones it.
        originalMat.release();
        // The full-size image and the scaled copy are saved as separate files, each with its own
        // free name; both returned paths are dropped.
        ReceiptFiles.saveScan(outputBitmap);

        Bitmap transformedBitmap = BitmapUtils.scaleTo400(outputBitmap);
        ReceiptFiles.saveScan(transformedBitmap);

    }

    public static PolygonQuad detectCrop(final Context context, final Bitmap bitmap) {
        PolygonQuad detectedQuad = new PolygonQuad();
        // The stored setting is turned into an enum by name; valueOf throws
        // IllegalArgumentException for an unknown name.
        CropMode cropMode = CropMode.valueOf(ScanSettings.getCropMode(context));
        switch (cropMode) {

            // detect the document outline, falling back to a fixed rectangle
            case SMART_CROP:
                Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(bitmap, mat, false);
                final Mat grayMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC1);
                Imgproc.cvtColor(mat, grayMat, Imgproc.COLOR_RGBA2GRAY);
                mat.release();
                // Detection runs on a grayscale copy; when no outline is found, the quad falls
                // back to the fixed gallery rectangle.
                if (!App.getStorage().detectPolygon(grayMat.getNativeObjAddr(), detectedQuad)) {
                    detectedQuad.normalizeCorners(PolygonQuad.CropMode2.FIX_RECT_GALLERY);
                }
                grayMat.release();
                break;
            case ALWAYS_CROP:
                // Corners are given as fractions of the image: a fixed inset of 10% on each side.
                PointF[] cropPoints = new PointF[]{new PointF(0.1f, 0.1f), new PointF(0.9f, 0.1f),
                        new PointF(0.9f, 0.9f), new PointF(0.1f, 0.9f)};
                detectedQuad.setPoints(cropPoints, new Rect());
                break;
            default:
                // Default mode keeps nearly the full frame, inset by 0.1%.
                PointF[] fullPoints = new PointF[]{new PointF(0.001f, 0.001f), new PointF(0.999f, 0.001f),
                        new PointF(0.999f, 0.999f), new PointF(0.001f, 0.999f)};
                detectedQuad.setPoints(fullPoints, new Rect());
                break;
        }
        return detectedQuad;
    }

    public static void cropBitmap(final Context context, final String filePath, List<File> files, final Bitmap bitmap) {
        final PolygonQuad detectedRect = detectCrop(context,bitmap);
        double width = bitmap.getWidth();
        try {
            // cropBorder is 80% of the width, e.g. 800 for a 1000-pixel-wide bitmap.
            processBitmap(context, bitmap, detectedRect.points, (int) (width * 0.8d), detectedRect);
        } catch (OutOfMemoryError | CvException e) {
            e.printStackTrace();
            System.gc();
        }
    }

    public static void applyBinaryFilter(Bitmap bitmap, Mat mat) {
        Mat converted;
        // Works on a clone so that originalMat is left untouched; the native routine changes the
        // clone in place before it is converted to RGB and written into the bitmap.
        Mat copy = mat.clone();
        App.getStorage().binaryFilter(copy.getNativeObjAddr());
        converted = new Mat(copy.rows(), copy.cols(), CvType.CV_8UC3);
        Imgproc.cvtColor(copy, converted, Imgproc.COLOR_BGR2RGB);
        Utils.matToBitmap(converted, bitmap);
        copy.release();
        converted.release();
    }

    public static void applyThresholdFilter(Bitmap bitmap, Mat mat) {
        Mat converted;
        Mat copy = mat.clone();
        App.getStorage().thresholdFilter(copy.getNativeObjAddr(), 0.0f);
        converted = new Mat(copy.rows(), copy.cols(), CvType.CV_8UC3);
        Imgproc.cvtColor(copy, converted, Imgproc.COLOR_BGR2RGB);
        Utils.matToBitmap(converted, bitmap);
        copy.release();
        converted.release();
    }

    public static void applyColorFilter(Bitmap bitmap, Mat mat) {
        Mat copy = mat.clone();
        // The native result goes straight to the bitmap, with no BGR-to-RGB step as in the other
        // filters.
        App.getStorage().colorFilter(copy.getNativeObjAddr());
        Utils.matToBitmap(copy, bitmap);
        copy.release();
    }

    public static void applyDefaultFilter(Bitmap bitmap, Mat mat) {
        Mat copy = mat.clone();
        App.getStorage().defaultFilter(copy.getNativeObjAddr());
        Mat converted = new Mat(copy.rows(), copy.cols(), CvType.CV_8UC3);
        Imgproc.cvtColor(copy, converted, Imgproc.COLOR_BGR2RGB);
        Utils.matToBitmap(converted, bitmap);
        copy.release();
        converted.release();
    }

    /**
     * Saves the uncropped original first, then crops it, so one URI can produce up to three saved
     * files.
     */
    public static void processUri(Context context, Uri uri, List<File> files) {
        Bitmap bitmap = BitmapUtils.decodeUri(context, uri);
        if (bitmap != null) {
            String filePath = ReceiptFiles.saveScan(bitmap);
            cropBitmap(context, filePath, files, bitmap);
        }
    }

    public static Bitmap matToBitmap(Mat src) {
        return BitmapUtils.fromMat(src);
    }
}
