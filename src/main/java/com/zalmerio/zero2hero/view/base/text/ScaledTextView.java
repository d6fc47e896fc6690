/*
 * A text view whose text size is a fixed fraction of its own measured height, reapplied in pixels
 * after every measure pass. The fraction is read from XML at construction with a default of 0.3.
 * ButterKnife.bind fills shadowColor in init through the generated binding class.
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

public class ScaledTextView extends AppCompatTextView {

    @BindColor(R.color.text_shadow)
    int shadowColor;

    /**
     * Holds the fraction of the measured height, not a pixel size.
     */
    private float textSize;

    public  ScaledTextView(Context context) {
        super(context);
        init(null);
    }

    public ScaledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScaledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        ButterKnife.bind(this, this);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScaledTextView);
        try {
            textSize = a.getFloat(0, 0.3f);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A 100 px tall view at the default 0.3 gets 30 px text; this needs the measured height,
        // so it can only come after super.onMeasure.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getMeasuredHeight() * textSize);
    }

}
