/*
 * Stand-in for OpenCV's Android-only org.opencv.android.Utils, which the desktop OpenCV jar
 * (org.openpnp:opencv) does not hold: copies pixels between an ARGB_8888 Bitmap and a CV_8U Mat.
 * Called members only.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /**
     * The bitmap's pixels as an RGBA Mat (CV_8UC4) of its size; the color channels stay
     * premultiplied by alpha unless unPremultiplyAlpha is set.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        // Reads a bitmap of any config through getPixels. OpenCV's native code accepts only
        // ARGB_8888 and RGB_565 bitmaps and fails an assertion on any other.
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], a = p >>> 24;
            for (int c = 0; c < 3; c++) {
                int v = (p >> (16 - 8 * c)) & 0xff;
                rgba[i * 4 + c] = (byte) (unPremultiplyAlpha ? v : v * a / 255);
            }
            rgba[i * 4 + 3] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /**
     * Writes a gray (CV_8UC1), RGB (CV_8UC3) or RGBA (CV_8UC4) Mat of the bitmap's size into the
     * bitmap.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int channels = mat.channels();
        if (mat.cols() != w || mat.rows() != h || mat.depth() != CvType.CV_8U
                || (channels != 1 && channels != 3 && channels != 4)) {
            throw new CvException("Utils.matToBitmap: the Mat must be CV_8UC1, CV_8UC3 or CV_8UC4 of the bitmap's size");
        }
        byte[] data = new byte[w * h * channels];
        (mat.isContinuous() ? mat : mat.clone()).get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * channels;
            int r = data[o] & 0xff;
            int g = channels == 1 ? r : data[o + 1] & 0xff;
            int b = channels == 1 ? r : data[o + 2] & 0xff;
            int a = channels == 4 ? data[o + 3] & 0xff : 0xff;
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
