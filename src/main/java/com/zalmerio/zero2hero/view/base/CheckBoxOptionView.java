/*
 * Turns a text view into a check box option. The checked flag lives in the view and is copied into
 * a private drawable, set as the left compound drawable, which draws an outline and adds a tick
 * while checked. Taps go through performClick, which flips the flag, plays the click sound and
 * then lets the base class run listeners. updateCheckMark keeps the drawable's size, padding,
 * colour and state in step with the text, and runs again on each size change and each real state
 * change.
 */
package com.zalmerio.zero2hero.view.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Checkable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalmerio.zero2hero.media.AudioManager;

/**
 * A tappable option: a check box drawn left of the option's text (android:text in the layout).
 * Each tap toggles the check mark; click listeners set from outside still run after the toggle.
 */
public class CheckBoxOptionView extends AppCompatTextView implements Checkable {

    private boolean checked;
    private CheckMarkDrawable checkMark;

    public CheckBoxOptionView(Context context) {
        super(context);
        init();
    }

    public CheckBoxOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckBoxOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This must be created before updateCheckMark runs, since that method reads it; the box
        // starts in the text colour current at construction.
        checkMark = new CheckMarkDrawable(getCurrentTextColor());
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // New bounds have width 0, so this first call sets the bounds and installs the drawable
        // whenever the rounded size is nonzero.
        updateCheckMark();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCheckMark();
    }

    /**
     * Sizes the box to the text, e.g. 30 px text gives a 33 px box with a 15 px gap.
     */
    private void updateCheckMark() {
        int size = Math.round(getTextSize() * 1.1f);
        // Bounds are set again only when the width changes, because installing the compound
        // drawable makes the text view lay out again; e.g. 40 px text gives a 44 px box and 22 px
        // padding.
        if (checkMark.getBounds().width() != size) {
            checkMark.setBounds(0, 0, size, size);
            setCompoundDrawablePadding(size / 2);
            setCompoundDrawables(checkMark, null, null, null);
        }
        // Colour and state are pushed on every call; the drawable's setters ignore values that
        // have not changed.
        checkMark.setColor(getCurrentTextColor());
        checkMark.setChecked(checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        // The sound plays on every tap, but setChecked and toggle called from code make no sound.
        AudioManager.getInstance(getContext()).playClickSound();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // An equal value returns early, so setting the same state neither redraws nor refreshes
        // the drawable state.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        updateCheckMark();
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Rounded square outline, with a tick inside while checked.
     */
    private static class CheckMarkDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path tick = new Path();
        private final RectF box = new RectF();
        private boolean checked;

        CheckMarkDrawable(int color) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(color);
        }

        void setColor(int color) {
            if (paint.getColor() != color) {
                paint.setColor(color);
                invalidateSelf();
            }
        }

        void setChecked(boolean checked) {
            if (this.checked != checked) {
                this.checked = checked;
                invalidateSelf();
            }
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            float size = Math.min(bounds.width(), bounds.height());
            // The stroke is a tenth of the smaller side, at least 1 px, e.g. 4.4 px for a 44 px
            // box.
            float stroke = Math.max(1f, size / 10f);
            paint.setStrokeWidth(stroke);

            float half = stroke / 2f;
            // The rect is inset by half the stroke so the outline's outer edge lands on the bounds
            // instead of being clipped.
            box.set(bounds.left + half, bounds.top + half, bounds.left + size - half, bounds.top + size - half);
            canvas.drawRoundRect(box, size / 6f, size / 6f, paint);

            if (checked) {
                float left = bounds.left;
                float top = bounds.top;
                tick.reset();
                // Tick points are fractions of the side, so the mark scales with the box; for 44
                // px it runs (11, 22.88) to (18.92, 30.8) to (33.88, 14.08).
                tick.moveTo(left + size * 0.25f, top + size * 0.52f);
                tick.lineTo(left + size * 0.43f, top + size * 0.70f);
                tick.lineTo(left + size * 0.77f, top + size * 0.32f);
                canvas.drawPath(tick, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Only the stroke is painted, so the rest of the bounds shows through.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
