/*
 * Draws a dimmed overlay with a clear square cut-out and a white outline for a barcode view
 * finder. All sizes are computed from the view's current size at each draw.
 */
package scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import me.dm7.barcodescanner.core.IViewFinder;

/**
 * The view finder drawn over the QR scanner's camera preview: a square frame in the middle with
 * the area around it dimmed.
 */
public class ZxingCameraPreview extends View implements IViewFinder {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();

    public ZxingCameraPreview(Context context) {
        super(context);
        // An ARGB color with half alpha, so the camera preview shows through, only darker.
        maskPaint.setColor(0x80000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // The 4 dp outline is converted to pixels with the screen density.
        framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The square is three quarters of the shorter side and is centered. For example, a 1080 by
        // 1920 view gives side 810, left 135 and top 555.
        int side = Math.min(width, height) * 3 / 4;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        // Four rectangles cover the top band, the bottom band, and the strips left and right of
        // the square, so the square itself is never dimmed.
        canvas.drawRect(0, 0, width, top, maskPaint);
        canvas.drawRect(0, top + side, width, height, maskPaint);
        canvas.drawRect(0, top, left, top + side, maskPaint);
        canvas.drawRect(left + side, top, width, top + side, maskPaint);
        canvas.drawRect(left, top, left + side, top + side, framePaint);
    }
}
