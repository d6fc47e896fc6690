/*
 * A text view whose auto-size ceiling follows its measured height. After each measure pass it sets
 * uniform auto-sizing from 1 px up to coef times the height, in 1 px steps. coef is read from XML
 * at construction, defaulting to 0.2; by then the base class has already applied its level-based
 * size and shadow.
 */
package com.zalmerio.zero2hero.view.base.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import com.zalmerio.zero2hero.R;

public class MultilineAdaptiveSizeTextView extends AdaptiveSizeTextView {

    private float coef;
    private float fontHeight = 0;

    public MultilineAdaptiveSizeTextView(Context context) {
        super(context);
        init(null);
    }

    public MultilineAdaptiveSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MultilineAdaptiveSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MultilineAdaptiveSizeTextView);
        try {
            coef = a.getFloat(0, 0.2f);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A 120 px tall view at the default 0.2 gives a 24 px ceiling, while a 5 px view gives 1,
        // which is raised to 2 below.
        fontHeight = getMeasuredHeight() * coef;
        // The floor of 2 keeps the maximum above the 1 px minimum, because the auto-size
        // configuration rejects a maximum that does not exceed the minimum.
        if (fontHeight < 2) {
            fontHeight = 2;
        }

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, (int) fontHeight, 1, TypedValue.COMPLEX_UNIT_PX);
    }
}
