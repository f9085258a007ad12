/*
 * Holds a four-corner quadrilateral in image coordinates plus an integer Rect. loadPoints fills
 * the corners from a packed byte buffer. normalizeCorners swaps a quad that is too small for one
 * that covers nearly the whole frame, and getBounds and getSize derive its box and its average
 * edge lengths. Corners keep one order throughout, top-left, top-right, bottom-right, bottom-left,
 * and both getSize and the reset rely on it.
 */
package com.raltavex.polygondetect;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import util.ByteReader;

public class PolygonQuad
{
    /**
     * Each PointF is created in the constructor and afterwards only mutated, never replaced, so
     * references handed out stay live.
     */
    public PointF[] points = new PointF[4]; // position in image

    public Rect bounds;

    public PolygonQuad() {
        for(int i = 0; i < 4; i++) {
            points[i] = new PointF();
        }
        bounds = new Rect(0, 0, 0, 0);
    }

    /**
     * Reads eight floats at 4-byte steps, x then y for each corner, so data must hold at least 32
     * bytes; the quad's existing PointF objects are overwritten in place.
     */
    public static void loadPoints(byte[] data, PolygonQuad quad)
    {
        int offset = 0;
        quad.points[0].x = ByteReader.readFloat(data, offset + 0);
        quad.points[0].y = ByteReader.readFloat(data, offset + 4);
        quad.points[1].x = ByteReader.readFloat(data, offset + 8);
        quad.points[1].y = ByteReader.readFloat(data, offset + 12);
        quad.points[2].x = ByteReader.readFloat(data, offset + 16);
        quad.points[2].y = ByteReader.readFloat(data, offset + 20);
        quad.points[3].x = ByteReader.readFloat(data, offset + 24);
        quad.points[3].y = ByteReader.readFloat(data, offset + 28);
    }

    private static double distance(PointF p1, PointF p2) {
        return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y)*(p1.y - p2.y));
    }

    public void normalizeCorners(CropMode2 mode) {
        // When resetting, camera mode keeps a 5% margin and gallery mode a 0.1% margin.
        float p_min = mode == CropMode2.FIX_RECT_CAMERA ? 0.05f : 0.001f;
        float p_max = mode == CropMode2.FIX_RECT_CAMERA ? 0.95f : 0.999f;

        // bounding box of the corners
        float x_min = 1, y_min = 1, x_max = 0, y_max = 0;
        for(int i = 0; i < 4; i++) {
            if (points[i].x < x_min) x_min = points[i].x;
            if (points[i].y < y_min) y_min = points[i].y;
            if (points[i].x > x_max) x_max = points[i].x;
            if (points[i].y > y_max) y_max = points[i].y;
        }

        x_min = Math.max(0, Math.min(x_min, 0.999f));
        y_min = Math.max(0, Math.min(y_min, 0.999f));
        x_max = Math.max(0, Math.min(x_max, 0.999f));
        y_max = Math.max(0, Math.min(y_max, 0.999f));

        // Either side under 0.15 triggers the reset. For example, corners spanning x 0.40 to 0.50
        // give a width of 0.10, so the quad becomes the full frame inset by p_min.
        if (x_max - x_min < 0.15f || y_max - y_min < 0.15f)
        {
            // less than 15% x 15% size, full screen
            points[0].x = p_min; points[0].y = p_min; // top-left
            points[1].x = p_max; points[1].y = p_min; // top-right
            points[2].x = p_max; points[2].y = p_max; // bottom-right
            points[3].x = p_min; points[3].y = p_max; // bottom-left
        }
    }

    public RectF getBounds() {
        RectF rc = new RectF();
        // Starting at 1 and 0 assumes coordinates in 0..1: no corner can push the minimum above 1
        // or the maximum below 0.
        float x_min = 1, y_min = 1, x_max = 0, y_max = 0;
        for(int i = 0; i < 4; i++) {
            if (points[i].x < x_min) x_min = points[i].x;
            if (points[i].x > x_max) x_max = points[i].x;

            if (points[i].y < y_min) y_min = points[i].y;
            if (points[i].y > y_max) y_max = points[i].y;
        }
        rc.set(x_min, y_min, x_max, y_max);
        return rc;
    }

    /**
     * Width averages the top and bottom edges, and height averages the left and right edges.
     * Corners (0,0), (4,0), (4,3), (0,3) give a size of 4 by 3.
     */
    public RectF getSize() {
        RectF rc = new RectF();
        rc.set(0, 0,
                ((float)distance(points[0], points[1]) + (float)distance(points[2], points[3])) / 2,
                ((float)distance(points[0], points[3]) + (float)distance(points[1], points[2])) / 2
        );
        return rc;
    }

    /**
     * Copies values, so later changes to the caller's points or Rect do not reach this quad;
     * points needs at least four entries.
     */
    public void setPoints(PointF[] points, Rect bounds) {
        for (int i = 0; i < 4; i++) {
            this.points[i].x = points[i].x;
            this.points[i].y = points[i].y;
        }
        this.bounds.top = bounds.top;
        this.bounds.left = bounds.left;
        this.bounds.right = bounds.right;
        this.bounds.bottom = bounds.bottom;
    }

    public enum CropMode2
    {
        FIX_RECT_CAMERA,
        FIX_RECT_GALLERY
    }
}
