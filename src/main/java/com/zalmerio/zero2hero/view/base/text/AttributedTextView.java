/*
 * A text view that runs plain text through ResourceHelper.formSpannableString, together with its
 * current text size, before showing it. Empty text, SpannedString values and any text set after
 * setAttributedText has stored a builder go straight to the base setText. setAttributedText itself
 * stores the builder and then goes back through setText.
 */
package com.zalmerio.zero2hero.view.base.text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalmerio.zero2hero.util.ResourceHelper;

public class AttributedTextView extends AdaptiveSizeTextView {

    public AttributedTextView(Context context) {
        super(context);
    }

    public AttributedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttributedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (TextUtils.isEmpty(text)) {
            super.setText(text, type);
            return;
        }

        // Once a custom builder is stored, every later text, not just that builder, skips parsing.
        if (customAttributedText != null) {
            super.setText(text, type);
            return;
        }

        boolean parse = text.length() > 0;
        String s = "";

        if (parse) {
            if (text instanceof SpannedString) {
                super.setText(text, type);
                return;
            }

            // Any other non-SpannedString CharSequence is parsed from its plain string form.
            s = text.toString();
        }

        // The pixel size is truncated to an int here, so 17.6 px is passed as 17.
        SpannableStringBuilder str = ResourceHelper.formSpannableString(getContext(), s, (int)getTextSize());
        super.setText(str, type);
    }

    /**
     * Never reset within this class, so parsing stays off for the life of the view once this is
     * set.
     */
    private SpannableStringBuilder customAttributedText;
    public void setAttributedText(SpannableStringBuilder builder) {
        customAttributedText = builder;
        setText(customAttributedText);
    }
}
