/*
 * A text view fixed to the no-multipliers placeholder: grey, centered, single line spacing, in the
 * pixel font size from Visuals and a typeface loaded from assets. SessionInfoLayout shows it until
 * hidePlaceHolder hides it.
 */
package com.zalmerio.zero2hero.view.game;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.util.Visuals;
import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView;

public class SessionInfoViewStatic extends AdaptiveSizeTextView {

    public SessionInfoViewStatic(Context context) {
        super(context);
        init();
    }

    public SessionInfoViewStatic(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SessionInfoViewStatic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int pxSize = (int)Visuals.getFontSize(1);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pxSize);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/akrobat_regular.otf");
        setTypeface(typeface);

        // Applied at construction, so the label shows without any caller action; calling
        // showPlaceholder again restores the text and style.
        showPlaceholder();
    }

    public void showPlaceholder() {
        setText(R.string.label_no_multipliers);
        setTextColor(getContext().getResources().getColor(R.color.lighter_gray));
        setLineSpacing(0.f, 1.f);
        setGravity(Gravity.CENTER);
    }
}
