/*
 * Keeps the crop outline in two spaces at once: edge holds the corners as 0..1 fractions of the
 * shown bitmap, rawEdge the same corners in view pixels. updateEdge maps the first into the second
 * whenever the image, its rotation, the corners or the layout change, while a drag writes both
 * directly. Each rotation is made from the unturned source by the total angle, and the Callback
 * learns when an edit ends and where to place the magnifier.
 */
package com.us.jk.receiptscanner.view.crop.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.scanner.GeometryUtils;

/**
 * The crop screen's image: the bitmap, turned in steps of 90 degrees and fitted to the view, with a
 * four-cornered outline whose corners a touch drags, the magnifier following the finger. The
 * corners are fractions of the shown image in the order top-left, top-right, bottom-right,
 * bottom-left, as PolygonQuad reads them.
 */
public class SimpleCropImageView extends AppCompatImageView {

    public enum RotateMode {
        ROTATE_90D,
        ROTATE_M90D
    }

    /**
     * onEdgeChanged gets false after setEdge and true when a drag ends; getMagnifierView may
     * return null, and then no magnifier is filled.
     */
    public interface Callback {
        void onEdgeChanged(boolean touched);

        ImageView getMagnifierView();

        void onMoveMagnifier(float x, float y, RectF rect);
    }

    private Bitmap source;
    /**
     * The source itself at angle 0, otherwise a rotated copy of it.
     */
    private Bitmap shown;
    /**
     * Kept within (-360, 360) by the sign-keeping %: 270 + 90 = 360 gives 0, while -90 - 90 stays
     * -180.
     */
    private float angle;
    private PointF[] edge;
    /**
     * Recomputed from edge by updateEdge; null whenever the image isn't placed or there are no
     * corners.
     */
    private PointF[] rawEdge;
    private final RectF imageRect = new RectF();
    private float handleSize;
    private Callback callback;
    private int dragged = -1;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleCropImageView(Context context) {
        this(context, null);
    }

    public SimpleCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        handleSize = 16 * getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        handlePaint.setColor(Color.WHITE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setHandleSizeInDp(int dp) {
        handleSize = dp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        // A new image starts upright; the corners, being fractions, are kept as they were.
        angle = 0;
        showImage();
    }

    private void showImage() {
        shown = source;
        if (source != null && angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            shown = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
        }
        super.setImageBitmap(shown);
        // Rerun because a quarter turn swaps width and height, which moves the image rect and
        // every corner.
        updateEdge();
    }

    /**
     * Null sets the whole image.
     */
    public void setEdge(PointF[] points) {
        if (points == null) {
            // Whole image, in top-left, top-right, bottom-right, bottom-left order.
            points = new PointF[]{new PointF(0, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1)};
        }
        edge = new PointF[4];
        for (int i = 0; i < 4; i++) {
            edge[i] = new PointF(points[i].x, points[i].y);
        }
        updateEdge();
        invalidate();
        if (callback != null) {
            callback.onEdgeChanged(false);
        }
    }

    public PointF[] getEdge() {
        if (edge == null) {
            return null;
        }
        // Copies, so callers can't move the corners; getRawEdge, by contrast, hands out the live
        // array.
        PointF[] copy = new PointF[4];
        for (int i = 0; i < 4; i++) {
            copy[i] = new PointF(edge[i].x, edge[i].y);
        }
        return copy;
    }

    /**
     * The corners in view pixels, null until the view is laid out with an image and corners.
     */
    public PointF[] getRawEdge() {
        return rawEdge;
    }

    public float getAngle() {
        return angle;
    }

    public boolean isReady() {
        return shown != null && !imageRect.isEmpty();
    }

    public void rotateImage(RotateMode mode) {
        angle = (angle + (mode == RotateMode.ROTATE_90D ? 90 : -90)) % 360;
        // Turned before showImage, whose updateEdge must map the corners onto the turned image.
        edge = rotatePoints(edge, mode);
        showImage();
        invalidate();
    }

    /**
     * The corners (fractions) of an image turned by 90 degrees clockwise (ROTATE_90D) or
     * counter-clockwise, still starting at the top-left. Null stays null.
     */
    public static PointF[] rotatePoints(PointF[] points, RotateMode mode) {
        if (points == null) {
            return null;
        }
        boolean clockwise = mode == RotateMode.ROTATE_90D;
        PointF[] turned = new PointF[4];
        for (int i = 0; i < 4; i++) {
            // Clockwise: new corner i is old corner i+3 with (x, y) becoming (1 - y, x), so old
            // bottom-left (0, 1) becomes top-left (0, 0); counter-clockwise takes old corner i+1
            // and maps (x, y) to (y, 1 - x).
            PointF p = points[(i + (clockwise ? 3 : 1)) % 4];
            turned[i] = clockwise ? new PointF(1 - p.y, p.x) : new PointF(p.y, 1 - p.x);
        }
        return turned;
    }

    /**
     * A convex quad inside the image: every corner within it and the diagonals crossing each
     * other between their ends.
     */
    public boolean isEdgeValid() {
        if (edge == null) {
            return false;
        }
        for (PointF p : edge) {
            if (p.x < 0 || p.x > 1 || p.y < 0 || p.y > 1) {
                return false;
            }
        }
        // The diagonals meet inside both segments only when the quad is convex and doesn't cross
        // itself; a concave corner puts the crossing outside one diagonal.
        PointF cross = GeometryUtils.intersection(edge[0], edge[2], edge[1], edge[3]);
        return isBetween(cross, edge[0], edge[2]) && isBetween(cross, edge[1], edge[3]);
    }

    private static boolean isBetween(PointF p, PointF a, PointF b) {
        double length = GeometryUtils.distance(a, b);
        // For a point on the line through a and b, lying closer than the segment's length to both
        // ends means lying strictly between them: a = (0,0), b = (1,0), p = (2,0) gives 2 > 1,
        // false.
        return GeometryUtils.distance(a, p) < length && GeometryUtils.distance(b, p) < length;
    }

    /**
     * Places the image in the view (fitted and centered inside the padding) and the corners on it.
     */
    public void updateEdge() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // An empty rect and null rawEdge make onDraw skip the outline and send touches to the
        // default handling.
        if (shown == null || width <= 0 || height <= 0) {
            imageRect.setEmpty();
            rawEdge = null;
            return;
        }
        float scale = Math.min(width / shown.getWidth(), height / shown.getHeight());
        float left = getPaddingLeft() + (width - shown.getWidth() * scale) / 2;
        // Example: a 1000 x 800 view without padding and a 2000 x 1000 image give scale min(0.5,
        // 0.8) = 0.5, a 1000 x 500 image, left 0 and top (800 - 500) / 2 = 150.
        float top = getPaddingTop() + (height - shown.getHeight() * scale) / 2;
        imageRect.set(left, top, left + shown.getWidth() * scale, top + shown.getHeight() * scale);
        if (edge == null) {
            rawEdge = null;
            return;
        }
        rawEdge = new PointF[4];
        for (int i = 0; i < 4; i++) {
            // In that example the fraction (0.5, 0.5) lands at (0 + 500, 150 + 250) = (500, 400).
            rawEdge[i] = new PointF(imageRect.left + edge[i].x * imageRect.width(),
                    imageRect.top + edge[i].y * imageRect.height());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateEdge();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rawEdge == null) {
            return;
        }
        // green while the quad can be cropped, red when it can't
        linePaint.setColor(isEdgeValid() ? Color.rgb(0x2E, 0xCC, 0x40) : Color.rgb(0xE5, 0x39, 0x35));
        for (int i = 0; i < 4; i++) {
            PointF a = rawEdge[i], b = rawEdge[(i + 1) % 4];
            canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
        }
        for (PointF p : rawEdge) {
            canvas.drawCircle(p.x, p.y, handleSize / 2, handlePaint);
            canvas.drawCircle(p.x, p.y, handleSize / 2, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rawEdge == null) {
            return super.onTouchEvent(event);
        }
        // The touch is clamped into the image rect, so a dragged corner never leaves the image and
        // its fractions stay within 0..1.
        PointF touch = new PointF(Math.max(imageRect.left, Math.min(event.getX(), imageRect.right)),
                Math.max(imageRect.top, Math.min(event.getY(), imageRect.bottom)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = 0;
                for (int i = 1; i < 4; i++) {
                    // Any touch grabs the nearest corner, however far away; on a tie the lower
                    // index wins because only a strictly closer corner replaces it.
                    if (GeometryUtils.distance(rawEdge[i], touch) < GeometryUtils.distance(rawEdge[dragged], touch)) {
                        dragged = i;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    rawEdge[dragged].set(touch);
                    // Both arrays are written so onDraw and getEdge agree without another
                    // updateEdge.
                    edge[dragged].set((touch.x - imageRect.left) / imageRect.width(),
                            (touch.y - imageRect.top) / imageRect.height());
                    moveMagnifier(touch);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a drag begun here ends here; a stray UP changes nothing.
                if (dragged >= 0) {
                    dragged = -1;
                    if (callback != null) {
                        if (callback.getMagnifierView() != null) {
                            callback.getMagnifierView().setVisibility(View.INVISIBLE);
                        }
                        callback.onEdgeChanged(true);
                    }
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Shows the image around the touch twice as large in the magnifier and lets the callback
     * place it.
     */
    private void moveMagnifier(PointF touch) {
        if (callback == null) {
            return;
        }
        ImageView magnifier = callback.getMagnifierView();
        if (magnifier != null) {
            float scale = imageRect.width() / shown.getWidth();
            float side = magnifier.getWidth() > 0 ? magnifier.getWidth() : handleSize * 4;
            // The crop is 2 * half = side / 2 / scale bitmap pixels shown across side view pixels,
            // twice its size on the image: side 200 and scale 0.5 give half 100 and a 200-pixel
            // crop, 100 view pixels wide on the image.
            int half = Math.max(1, (int) (side / 4 / scale));
            int cx = (int) ((touch.x - imageRect.left) / scale);
            int cy = (int) ((touch.y - imageRect.top) / scale);
            int left = Math.max(0, Math.min(cx - half, shown.getWidth() - 1));
            int top = Math.max(0, Math.min(cy - half, shown.getHeight() - 1));
            // Near the right or bottom edge the start is clamped inside the bitmap and the crop
            // shrinks instead of shifting, so it is at least one pixel each way.
            magnifier.setImageBitmap(Bitmap.createBitmap(shown, left, top,
                    Math.min(half * 2, shown.getWidth() - left), Math.min(half * 2, shown.getHeight() - top)));
            magnifier.setVisibility(View.VISIBLE);
        }
        callback.onMoveMagnifier(touch.x, touch.y, imageRect);
    }
}
