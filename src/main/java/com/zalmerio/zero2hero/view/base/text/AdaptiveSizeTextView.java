/*
 * A text view that sets its pixel text size from an integer level in XML through
 * Visuals.getFontSize and, unless turned off, adds a drop shadow scaled to that size.
 * ButterKnife.bind runs first in init so that shadowColor already holds the text_shadow colour
 * when the shadow is built.
 */
package com.zalmerio.zero2hero.view.base.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindColor;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.util.Visuals;

public class AdaptiveSizeTextView extends AppCompatTextView {

    @BindColor(R.color.text_shadow)
    int shadowColor;

    public  AdaptiveSizeTextView(Context context) {
        super(context);
        init(null);
    }

    public AdaptiveSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AdaptiveSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        ButterKnife.bind(this, this);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AdaptiveSizeTextView);
        try {
            // Index 1 holds the size level and index 0 the shadow flag; when absent they default
            // to level 1 with the shadow on.
            int textSize = a.getInt(1, 1);
            boolean addShadow = a.getBoolean(0, true);
            float realFontSize = Visuals.getFontSize(textSize);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, realFontSize);
            if (addShadow) {
               // The shadow grows with the font: a 24 px font gets a 2.4 px blur radius and a 2 px
               // downward offset, with a fixed 1 px horizontal offset.
               setShadowLayer(realFontSize / 10, 1, realFontSize / 12, shadowColor);
            }
        } finally {
            a.recycle();
        }
    }

}
