/*
 * An adaptive-size text view that, after its normal drawing, draws a red diagonal line from the
 * bottom-left to the top-right corner. The paint is built once at construction, using a stroke
 * width from the strikethrough_divider_width dimension.
 */
package com.zalmerio.zero2hero.view.base.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zalmerio.zero2hero.R;

public class StrikeThroughTextView extends AdaptiveSizeTextView {

    private Paint paint;

    public StrikeThroughTextView(Context context) {
        super(context);
        init(context);
    }

    public StrikeThroughTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StrikeThroughTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Resources r = context.getResources();
        int color = r.getColor(R.color.red);
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(r.getDimension(R.dimen.strikethrough_divider_width));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Calling super first puts the line on top of the text and background.
        super.onDraw(canvas);
        // The points (0, height) and (width, 0) make the diagonal, and it is recomputed from the
        // current size on every draw.
        canvas.drawLine(0, getHeight(), getWidth(), 0, paint);
    }
}
