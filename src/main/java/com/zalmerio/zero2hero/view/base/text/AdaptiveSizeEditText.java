/*
 * An edit field whose text size comes from an integer size level read from its XML attributes.
 * Each of the three constructors passes into init, which looks up that level through
 * Visuals.getFontSize and applies the result once, as a pixel size.
 */
package com.zalmerio.zero2hero.view.base.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.util.Visuals;

public class AdaptiveSizeEditText extends AppCompatEditText {

    public  AdaptiveSizeEditText(Context context) {
        super(context);
        init(null);
    }

    public AdaptiveSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AdaptiveSizeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        ButterKnife.bind(this, this);

        // When attrs is null, as from the one-argument constructor, the view supplies no attribute
        // values, so unless the theme sets one, the default level of 1 below is used.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AdaptiveSizeEditText);
        try {
            int textSize = a.getInt(0, 1);
            // COMPLEX_UNIT_PX makes the returned value raw pixels, with no density or font-scale
            // adjustment.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Visuals.getFontSize(textSize));
        } finally {
            a.recycle();
        }
    }
}
