/*
 * Draws an outline around a rectangle supplied by the caller while active, in the accent color
 * when highlighted and white otherwise. setState only stores the state and does not redraw, so
 * callers must invalidate after it.
 */
package com.us.jk.receiptscanner.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.us.jk.receiptscanner.R;

public class DrawingView extends View {

    private boolean active = false;

    private boolean highlighted = false;

    private Paint paint = new Paint();

    private Rect rect;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * rect must be non-null whenever active is true, since onDraw reads it without a check.
     */
    public void setState(boolean active, Rect rect, boolean highlighted) {
        this.active = active;
        this.rect = rect;
        this.highlighted = highlighted;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // An inactive view draws nothing, which is also the state right after construction.
        if (!active) return;
        if (highlighted) {
            paint.setColor(getResources().getColor(R.color.colorAccent));
        } else {
            paint.setColor(getResources().getColor(R.color.white_color));
        }


        //draw vertical
        canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);

        //draw top
        canvas.drawLine(rect.left, rect.top, rect.left + 30, rect.top, paint);
        // The top and bottom edges leave a gap from left + 30 to left + 110. For left = 100 the
        // top segments run from 100 to 130 and from 210 to right.
        canvas.drawLine(rect.left + 110, rect.top, rect.right, rect.top, paint);

        //draw bottom
        canvas.drawLine(rect.left, rect.bottom, rect.left + 30, rect.bottom, paint);

        canvas.drawLine(rect.left + 110, rect.bottom, rect.right, rect.bottom, paint);

    }
}
