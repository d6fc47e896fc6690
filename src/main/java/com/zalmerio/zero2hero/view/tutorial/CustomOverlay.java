/*
 * Paints a translucent full-size layer over the layout's children, with a bitmap's alpha mask
 * composited into it at a set offset. The layer is cached in windowFrame. dispatchDraw draws the
 * children first and then the cached layer on top, building the layer on first use. onLayout
 * discards the cache, so the next draw rebuilds it at the new size. setBitmap only records the
 * mask and its offset, so a change shows once the layer is rebuilt.
 */
package com.zalmerio.zero2hero.view.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalmerio.zero2hero.R;

public class CustomOverlay extends LinearLayout {

    private Bitmap bitmap;
    private float x, y;
    private Bitmap windowFrame;

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    public CustomOverlay(Context context) {
        super(context);
    }

    public CustomOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (windowFrame == null) {
            createWindowFrame();
        }
        canvas.drawBitmap(windowFrame, 0, 0, null);
    }

    protected void createWindowFrame() {

        // getWidth() and getHeight() must both be positive here, because Bitmap.createBitmap
        // rejects a zero dimension; this holds once the view has been laid out.
        windowFrame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas osCanvas = new Canvas(windowFrame);

        RectF outerRectangle = new RectF(0, 0, getWidth(), getHeight());

        Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(getResources().getColor(R.color.white_20));
        osCanvas.drawRect(outerRectangle, outerPaint);

        if (bitmap != null) {
            Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            eraserPaint.setColor(getResources().getColor(android.R.color.transparent));
            // Under DST_IN the layer keeps its own pixels scaled by the source alpha, and only
            // inside the rectangle the mask covers at (x, y); everything outside it stays the
            // white_20 fill.
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            osCanvas.drawBitmap(bitmap.extractAlpha(), x, y, eraserPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Dropping the cache here makes the next dispatchDraw rebuild the frame with the new width
        // and height.
        windowFrame = null;
    }

    /**
     * Stores the mask and its top-left offset in view coordinates without invalidating anything,
     * so the change takes effect only when windowFrame is next built: before the first draw or
     * after a layout.
     */
    public void setBitmap(Bitmap bitmap, float x, float y) {
        this.bitmap = bitmap;

        this.x = x;
        this.y = y;
    }

}
