/*
 * Stand-in for the native library polygon_detect behind com.raltavex.polygondetect.PolygonDetectEngine,
 * which can't be had: a Robolectric shadow (robolectric.properties names it in shadows= and instruments
 * com.raltavex.polygondetect, so the class's System.loadLibrary calls do nothing) that does the engine's
 * work with OpenCV's Java API. Mats come and go by native address; src and dst may be the same Mat.
 */
package stubs.polygondetect;

import com.raltavex.polygondetect.PolygonDetectEngine;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

@Implements(PolygonDetectEngine.class)
public class ShadowPolygonDetectEngine {

    private static long handles;

    /** A Mat over a native object that the caller owns: never freed from here. */
    private static final class MatRef extends Mat {
        MatRef(long addr) {
            super(addr);
        }

        @Override
        protected void finalize() {
        }
    }

    @Implementation
    protected static long create() {
        return ++handles;
    }

    /**
     * The largest convex four-cornered outline of the gray image (at least 2% of it), written as
     * eight little-endian floats: x, y as fractions of the image for top-left, top-right,
     * bottom-right, bottom-left. False when there is none.
     */
    @Implementation
    protected static boolean process(long engine, long grayAddr, byte[] polyBytes) {
        Mat gray = new MatRef(grayAddr);
        Mat edges = new Mat();
        Imgproc.GaussianBlur(gray, edges, new Size(5, 5), 0);
        Imgproc.Canny(edges, edges, 50, 150);
        Imgproc.dilate(edges, edges, new Mat());
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        edges.release();
        double best = gray.rows() * gray.cols() * 0.02;
        Point[] corners = null;
        for (MatOfPoint contour : contours) {
            MatOfPoint2f curve = new MatOfPoint2f(contour.toArray());
            MatOfPoint2f approx = new MatOfPoint2f();
            Imgproc.approxPolyDP(curve, approx, 0.02 * Imgproc.arcLength(curve, true), true);
            double area = Math.abs(Imgproc.contourArea(approx));
            if (approx.total() == 4 && area > best && Imgproc.isContourConvex(new MatOfPoint(approx.toArray()))) {
                best = area;
                corners = approx.toArray();
            }
        }
        if (corners == null) {
            return false;
        }
        // top-left has the smallest x + y, bottom-right the largest; top-right the largest x - y
        Point[] ordered = new Point[4];
        for (Point p : corners) {
            if (ordered[0] == null || p.x + p.y < ordered[0].x + ordered[0].y) ordered[0] = p;
            if (ordered[1] == null || p.x - p.y > ordered[1].x - ordered[1].y) ordered[1] = p;
            if (ordered[2] == null || p.x + p.y > ordered[2].x + ordered[2].y) ordered[2] = p;
            if (ordered[3] == null || p.x - p.y < ordered[3].x - ordered[3].y) ordered[3] = p;
        }
        ByteBuffer out = ByteBuffer.wrap(polyBytes).order(ByteOrder.LITTLE_ENDIAN);
        for (Point p : ordered) {
            out.putFloat((float) (p.x / gray.cols()));
            out.putFloat((float) (p.y / gray.rows()));
        }
        return true;
    }

    /**
     * Warps the quad (x, y pairs as fractions of the input, top-left first, clockwise) to a w by h
     * image in dst.
     */
    @Implementation
    protected static void cropPerspective(long srcAddr, long dstAddr, float[] poly, int w, int h) {
        Mat src = new MatRef(srcAddr);
        Point[] from = new Point[4];
        for (int i = 0; i < 4; i++) {
            from[i] = new Point(poly[i * 2] * src.cols(), poly[i * 2 + 1] * src.rows());
        }
        Mat transform = Imgproc.getPerspectiveTransform(new MatOfPoint2f(from),
                new MatOfPoint2f(new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)));
        Mat warped = new Mat();
        Imgproc.warpPerspective(src, warped, transform, new Size(w, h));
        warped.copyTo(new MatRef(dstAddr));
        warped.release();
        transform.release();
    }

    /** Color scan: local contrast raised (unsharp mask), then overall contrast. */
    @Implementation
    protected static void magicColor(long srcAddr, long dstAddr) {
        Mat src = new MatRef(srcAddr);
        Mat blur = new Mat();
        Imgproc.GaussianBlur(src, blur, new Size(0, 0), 3);
        Mat dst = new MatRef(dstAddr);
        Core.addWeighted(src, 1.5, blur, -0.5, 0, dst);
        dst.convertTo(dst, -1, 1.3, -30);
        blur.release();
    }

    /** Stretches the values to the full 0..255 range, then adds brightness. */
    @Implementation
    protected static void autoBrightContrast(long srcAddr, long dstAddr, float brightness) {
        Mat src = new MatRef(srcAddr);
        Core.MinMaxLocResult range = Core.minMaxLoc(src.reshape(1));
        double alpha = range.maxVal > range.minVal ? 255 / (range.maxVal - range.minVal) : 1;
        src.convertTo(new MatRef(dstAddr), -1, alpha, brightness - range.minVal * alpha);
    }

    /** Gray, kept in three channels. */
    @Implementation
    protected static void convertGray(long srcAddr, long dstAddr) {
        Mat gray = new Mat();
        Imgproc.cvtColor(new MatRef(srcAddr), gray, Imgproc.COLOR_BGR2GRAY);
        Imgproc.cvtColor(gray, new MatRef(dstAddr), Imgproc.COLOR_GRAY2BGR);
        gray.release();
    }

    /** Brightens the mid tones (gamma 0.6); black and white stay. */
    @Implementation
    protected static void lighten(long srcAddr, long dstAddr) {
        Mat lut = new Mat(1, 256, CvType.CV_8U);
        byte[] table = new byte[256];
        for (int i = 0; i < 256; i++) {
            table[i] = (byte) Math.round(255 * Math.pow(i / 255.0, 0.6));
        }
        lut.put(0, 0, table);
        Core.LUT(new MatRef(srcAddr), lut, new MatRef(dstAddr));
        lut.release();
    }
}
