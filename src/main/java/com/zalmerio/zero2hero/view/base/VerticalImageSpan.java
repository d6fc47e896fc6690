package com.zalmerio.zero2hero.view.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * Image span whose drawable is centred on the middle of the text line instead of sitting on the
 * baseline. The drawable's bounds must be set before the span is measured; a drawable taller than
 * the font widens the line evenly above and below.
 */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = getDrawable().getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int fontHeight = fontMetrics.descent - fontMetrics.ascent;
            int drawableHeight = bounds.height();

            // Only grow the line: a small icon keeps the font's own metrics.
            if (drawableHeight > fontHeight) {
                // Middle of the text relative to the baseline, e.g. ascent -40 and descent 10
                // give -15.
                int centerY = fontMetrics.ascent + fontHeight / 2;
                fm.ascent = centerY - drawableHeight / 2;
                fm.descent = fm.ascent + drawableHeight;
            } else {
                fm.ascent = fontMetrics.ascent;
                fm.descent = fontMetrics.descent;
            }
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }

        return bounds.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Rect bounds = drawable.getBounds();
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();

        // y is the baseline; the text's middle sits half way between ascent and descent. The
        // drawable's own middle is taken from its bounds, which may not start at 0.
        int textCenterY = y + (fontMetrics.ascent + fontMetrics.descent) / 2;
        int drawableCenterY = (bounds.top + bounds.bottom) / 2;

        canvas.save();
        canvas.translate(x, textCenterY - drawableCenterY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
