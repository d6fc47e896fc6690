/*
 * Shows one message as centered, scrollable text, or a gray placeholder string when the message is
 * empty. configure shows the placeholder; setNotes then either keeps it or restores the normal
 * color and spacing before setting the text.
 */
package com.zalmerio.zero2hero.view.game;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.Nullable;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.util.Visuals;
import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView;

public class MessagePageView extends AdaptiveSizeTextView {

    private int pxSize;
    /**
     * String resource id; it must hold a valid id before configure, since setText(int) resolves it
     * as a resource.
     */
    private int placeholder;


    public MessagePageView(Context context) {
        super(context);
        init();
    }

    public MessagePageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessagePageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Lets long text scroll inside the view.
        setMovementMethod(new ScrollingMovementMethod());
        setTextColor(getContext().getResources().getColor(R.color.text_light_gray));
        // Normal text uses 1.3× line spacing; the placeholder switches to 1.0× and back.
        setLineSpacing(0, 1.3f);

        //noinspection WrongConstant
        pxSize = (int)Visuals.getFontSize(1);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pxSize);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/akrobat_regular.otf"));
        setGravity(Gravity.CENTER);

        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
    }

    public void configure() {
        showPlaceholder(true);
    }

    private void showPlaceholder(boolean showPlaceholder) {
        if (showPlaceholder) {
            this.setText(placeholder);
            setTextColor(getContext().getResources().getColor(R.color.lighter_gray));
            setLineSpacing(0, 1.0f);
        } else {
            this.setText(null);
            setTextColor(getContext().getResources().getColor(R.color.text_light_gray));
            setLineSpacing(0, 1.3f);
        }
    }

    public void setNotes(SpannableStringBuilder notes) {
        // Null and empty both count as empty; showPlaceholder(false) resets color and spacing and
        // clears the text before the notes are set.
        boolean placeholder = TextUtils.isEmpty(notes);
        showPlaceholder(placeholder);
        if (!placeholder) {
            setText(notes);
        }
    }
}
