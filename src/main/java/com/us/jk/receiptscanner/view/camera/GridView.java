/*
 * Overlays two horizontal and two vertical lines that split the view into thirds, drawn only while
 * setGridVisible(true) is in effect.
 */
package com.us.jk.receiptscanner.view.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.us.jk.receiptscanner.R;

public class GridView extends View {

    private boolean visible;

    private Paint paint = new Paint();

    private Context context;


    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        paint.setStrokeWidth(2f);
        visible = false;
        this.context = context;
    }

    /**
     * The context is cast to Activity, so the view must be created with an Activity context. The
     * redraw is posted to the UI thread, so callers may be on any thread.
     */
    public void setGridVisible(boolean visible) {
        this.visible = visible;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                invalidate();
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) return;
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        for (int j = 1; j < 3; j++) {
            // h / 3 is integer division done before the float conversion. For h = 1000 the lines
            // fall at 333 and 666.
            float y = h / 3 * j;
            canvas.drawLine(0, y, w, y, paint);
        }
        for (int j = 1; j < 3; j++) {
            float x = w / 3 * j;
            canvas.drawLine(x, 0, x, h, paint);
        }
    }
}
