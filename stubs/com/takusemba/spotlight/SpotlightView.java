// Stands in for the Spotlight fork's overlay view.
// A small replacement written for this project: draws one SimpleTarget over a dimmed background
// and reports taps inside the target's touch area.
package com.takusemba.spotlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.takusemba.spotlight.target.SimpleTarget;

import java.util.List;

class SpotlightView extends View {

    private static final int DIM_COLOR = 0xb3000000;

    private final Spotlight spotlight;
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final Rect fullRect = new Rect();
    private final int margin;
    private SimpleTarget target;

    SpotlightView(Context context, Spotlight spotlight) {
        super(context);
        this.spotlight = spotlight;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
    }

    void setTarget(SimpleTarget target) {
        this.target = target;
        invalidate();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<PointF> points = target.getPoints();
        List<Bitmap> bitmaps = target.getBitmaps();

        // With fillBorderArea the background is left out over each target bitmap, so the whole
        // bordered area shows the screen beneath, not only the bitmap's opaque pixels.
        canvas.save();
        if (target.isFillBorderArea()) {
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);
                if (bitmap != null) {
                    PointF point = points.get(i);
                    canvas.clipRect(point.x, point.y, point.x + bitmap.getWidth(),
                            point.y + bitmap.getHeight(), Region.Op.DIFFERENCE);
                }
            }
        }
        if (target.getBlurBitmap() != null) {
            fullRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(target.getBlurBitmap(), null, fullRect, null);
        }
        canvas.drawColor(DIM_COLOR);
        canvas.restore();

        RectF bounds = new RectF();
        boolean hasBitmap = false;
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap != null) {
                PointF point = points.get(i);
                canvas.drawBitmap(bitmap, point.x, point.y, null);
                RectF rect = new RectF(point.x, point.y, point.x + bitmap.getWidth(),
                        point.y + bitmap.getHeight());
                if (hasBitmap) {
                    bounds.union(rect);
                } else {
                    bounds.set(rect);
                    hasBitmap = true;
                }
            }
        }

        if (target.getDescription() != null) {
            drawDescription(canvas, hasBitmap ? bounds : null, points.get(0));
        }
    }

    /**
     * Puts the text below the bitmaps when they are in the upper half of the screen, above them
     * otherwise, and centred on the point when there is no bitmap.
     */
    @SuppressWarnings("deprecation")
    private void drawDescription(Canvas canvas, RectF bounds, PointF point) {
        int width = getWidth() - 2 * margin;
        StaticLayout layout = new StaticLayout(target.getDescription(), textPaint, width,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        float top;
        if (bounds == null) {
            top = point.y - layout.getHeight() / 2f;
        } else if (bounds.centerY() < getHeight() / 2f) {
            top = bounds.bottom + margin;
        } else {
            top = bounds.top - margin - layout.getHeight();
        }
        canvas.save();
        canvas.translate(margin, top);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Takes every touch, so the screen beneath is blocked; a tap released inside the touch area
     * reports a click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && target.getTouchArea().contains((int) event.getX(), (int) event.getY())) {
            spotlight.onTargetClicked();
        }
        return true;
    }
}
