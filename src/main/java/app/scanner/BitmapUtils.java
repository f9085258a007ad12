/*
 * Decodes, rotates, rescales and binarizes images held as Android bitmaps or OpenCV Mats.
 * decodeUri and decodeRotated each decode an image, build a Matrix that holds the rotation, and
 * hand it to resizeBitmap. resizeBitmap appends any downscale to the same matrix and renders once
 * through Bitmap.createBitmap, and the caller recycles the decoded source when a different bitmap
 * comes back. binarize converts a Mat to grayscale and thresholds it through Leptonica. The
 * helpers share no state; callers own every bitmap returned.
 */
package app.scanner;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.googlecode.leptonica.android.Binarize;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.WriteFile;
import com.us.jk.receiptscanner.model.types.Resolution;
import org.opencv.core.CvType;

import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class BitmapUtils {

  /**
   * Doubles a power-of-two sample size while half of each bound, divided by it, is still above the
   * request. Example: 20000x18000 with 4096x4096 halves to 10000x9000; 1 and 2 both pass, 4 gives
   * 2500, so 4 is returned and the decode is 5000x4500. For 8000x6000 the halves are 4000x3000,
   * neither is above 4096, so the result is 1.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {

      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while ((halfHeight / inSampleSize > reqHeight)
              && (halfWidth / inSampleSize > reqWidth)) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }



  /**
   * Fits the bitmap inside a 400x400 box and keeps its aspect ratio, because the smaller ratio
   * belongs to the longer side. Example: 1200x800 gives a ratio of 1/3 and 400x266 after
   * truncation. Images smaller than 400 are scaled up, since the ratio can exceed 1.
   */
  public static Bitmap scaleTo400(Bitmap bitmap) {
    float width = bitmap.getWidth();
    float height = bitmap.getHeight();
    float side = 400;
    float ratio = Math.min(side / width, side / height);
    return Bitmap.createScaledBitmap(bitmap,(int)(width * ratio),(int)(height * ratio),false);

  }




  /**
   * Decodes a bitmap from a Uri, applies its EXIF rotation and limits its longer side to 2500 px.
   */
  public static Bitmap decodeUri(Context context, Uri uri) {
    System.gc();
    InputStream imageStream;
    Bitmap bitmap = null;
    try {
      imageStream = context.getContentResolver().openInputStream(uri);
      final BitmapFactory.Options options = new BitmapFactory.Options();
      // The first pass reads only the bounds so a sample size can be chosen. That pass consumes
      // the stream, so it is closed and reopened for the real decode.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(imageStream, null, options);
      if(imageStream!=null) imageStream.close();
      options.inSampleSize = calculateInSampleSize(options, 4096, 4096);
      options.inScaled = false; // Do not up scale
      options.inMutable = true;
      options.inDither = false;
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      options.inJustDecodeBounds = false;
      imageStream = context.getContentResolver().openInputStream(uri);
      Bitmap decoded = BitmapFactory.decodeStream(imageStream, null, options);
      if(imageStream!=null) imageStream.close();
      Matrix matrix = new Matrix();
      // The rotation goes into the matrix that resizeBitmap then scales, so rotating and
      // downscaling happen in a single createBitmap call.
      int rotation = getExifRotation(context, uri);
      if(rotation>0) {
          matrix.postRotate(rotation);
      }
      bitmap = resizeBitmap(decoded, matrix, Resolution.HIGH,2500);
      // The decoded bitmap is recycled only when resizeBitmap returned a different object, so the
      // returned bitmap is never recycled here.
      if(decoded!=null && !decoded.equals(bitmap)){
          decoded.recycle();
      }
    } catch (Exception | OutOfMemoryError e) {
      e.printStackTrace();
    }
    System.gc();
    return bitmap;
  }



  /**
   * Binarize an image using Leptonica
   * @param src - openCV Mat to convert
   */
  public static Bitmap binarize(Mat src) {
    Bitmap output;
    try {
      // The grayscale Mat holds one byte per pixel, and that is the layout readBytes8 reads from
      // the array filled by gray.get.
      Mat gray = new Mat(src.rows(), src.cols(), CvType.CV_8UC1);
      Imgproc.cvtColor(src, gray, Imgproc.COLOR_RGBA2GRAY);
      output = Bitmap.createBitmap(gray.cols(), gray.rows(), Bitmap.Config.ARGB_8888);
      Utils.matToBitmap(gray, output);
      byte[] lepMat = new byte[gray.cols() * gray.rows()];
      gray.get(0, 0, lepMat);
      Pix lepInput = ReadFile.readBytes8(lepMat, gray.cols(), gray.rows());
      // These are the Sauvola parameters: h is the half-width of the local window, k is the
      // threshold factor, and rx and ry are the tile counts across and down.
      int h = 9;
      float k = 0.15f;
      int rx = 8;
      int ry = 8;
      Pix leped = Binarize.sauvolaBinarizeTiled(lepInput, h, k, rx, ry);
      output = WriteFile.writeBitmap(leped);
      gray.release();
      lepInput.recycle();
      leped.recycle();
    } catch (Exception e) {
      return null;
    }
    return output;
  }

  /**
   * Above API 23 the EXIF data is read from a content-resolver stream; older versions open the
   * Uri's path as a file. Tags for 90, 180 and 270 degrees map to clockwise degrees, and every
   * other tag value gives 0. A missing tag defaults to 1 (normal), so the MediaStore lookup runs
   * only when the tag is stored as 0.
   */
  private static int getExifRotation(Context context, Uri uri) throws IOException {
    ExifInterface exif;
    if (Build.VERSION.SDK_INT > 23)
      try (InputStream in = context.getContentResolver().openInputStream(uri)) {
        exif = new ExifInterface(in);
      }
    else
      exif = new ExifInterface(uri.getPath());
    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
    if (orientation == 0) {
      int rotation = getOrientationFromMediaStore(context, uri);
      if (rotation > 0) {
        return rotation;
      }
    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
      return 90;
    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
      return 180;
    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
      return 270;
    }
    return 0;
  }

  private static int getOrientationFromMediaStore(Context context, Uri photoUri) {
    String[] projection = new String[]{MediaStore.Images.ImageColumns.ORIENTATION};
    Cursor cur = context.getContentResolver().query(photoUri, projection, null, null, null);
    int orientation = 0;
    // No cursor means no rotation; no rows leave it at 0.
    if (cur == null) {
      return 0;
    }
    // Only the first row's orientation value is used.
    if (cur.getCount() != 0) {
      if (cur.moveToNext()) {
        orientation = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
      }
    }
    cur.close();
    return orientation;
  }

  /**
   * A new ARGB_8888 bitmap of the Mat's size holding its pixels (1, 3 or 4 channels).
   */
  public static Bitmap fromMat(Mat src) {
    Bitmap bitmap = Bitmap.createBitmap(src.cols(), src.rows(), Bitmap.Config.ARGB_8888);
    Utils.matToBitmap(src, bitmap);
    return bitmap;
  }

  /**
   * Null and already-recycled bitmaps are ignored, so this can be called more than once on the
   * same bitmap.
   */
  public static void recycleBitmap(Bitmap bitmap) {
    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
    }
  }

  /**
   * Decodes encoded image bytes at full size, then rotates and downsizes them according to the
   * resolution ScanSettings returns for this context. The decoded bitmap is recycled only when a
   * different object is returned.
   */
  public static Bitmap decodeRotated(Context context, byte[] bytes, int rotation) {
    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    Matrix matrix = new Matrix();
    matrix.postRotate(rotation);
    Bitmap toReturn = resizeBitmap(bitmap, matrix, ScanSettings.getResolution(context),2500);
    if(bitmap!=null && !bitmap.equals(toReturn)) {
        bitmap.recycle();
    }
    return toReturn;
  }

  /**
   * Appends scaling to the caller's matrix, after any rotation already in it, and renders the
   * whole source through that matrix. FULL keeps the size. HIGH and any unlisted value cap the
   * longer side at maxSize: 4000x3000 with a cap of 2500 scales by 0.625 to 2500x1875. MEDIUM and
   * LOW scale both axes by resolution.size(). The sides are measured before rotation, and a null
   * bitmap returns null.
   */
  private static Bitmap resizeBitmap(Bitmap bitmap, Matrix matrix, Resolution resolution, int maxSize){
    if(bitmap == null) return null;
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int newWidth = width;
    int newHeight = height;
    switch (resolution) {
      case FULL:
        break;
      case HIGH:
      default:
        if (width > height) {
          if (width > maxSize) {
            newWidth = maxSize;
            newHeight = (int) ((float) newWidth / (float) width * height);
            matrix.postScale((float) newWidth / (float) width, newHeight / (float) height);
          }
        } else {
          if (height > maxSize) {
            newHeight = maxSize;
            newWidth = (int) ((float) newHeight / (float) height * width);
            matrix.postScale(newWidth / (float) width, (float) newHeight / (float) height);
          }
        }
        break;
      case MEDIUM:
      case LOW:
        float size = resolution.size();
        matrix.postScale(size, size);
    }
    return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
  }

  /**
   * Downscales the source bitmap so that its longer side is at most 1024 px.
   * May return a new bitmap - recycle the src bitmap if the result differs from it.
   */

  public static Bitmap resizeTo1024(Bitmap src){
    return resizeBitmap(src,new Matrix(),Resolution.HIGH,1024);
  }

  /**
   * Rotates with filtering enabled; null or recycled input returns null. The result is flagged as
   * having alpha, so the corners that a rotation of other than a multiple of 90 degrees leaves
   * uncovered can be transparent.
   */
  public static Bitmap rotateBitmap(Bitmap src, float degrees) {
    if (src == null || src.isRecycled()) return null;
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    result.setHasAlpha(true);
    return result;
  }

}
