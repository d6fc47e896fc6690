/*
 * Binding class that ButterKnife.bind locates for AdaptiveSizeTextView. It resolves the
 * text_shadow colour from a context and writes it into the view's package-visible shadowColor
 * field; the first two constructors only choose which context to use.
 */
package com.zalmerio.zero2hero.view.base.text;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.zalmerio.zero2hero.R;

public class AdaptiveSizeTextView_ViewBinding implements Unbinder {

    public AdaptiveSizeTextView_ViewBinding(AdaptiveSizeTextView target) {
        this(target, target.getContext());
    }

    @Deprecated
    public AdaptiveSizeTextView_ViewBinding(AdaptiveSizeTextView target, View source) {
        this(target, source.getContext());
    }

    public AdaptiveSizeTextView_ViewBinding(AdaptiveSizeTextView target, Context context) {
        target.shadowColor = ContextCompat.getColor(context, R.color.text_shadow);
    }

    /**
     * Nothing to clear, since binding only assigned an int colour.
     */
    @Override
    public void unbind() {
        // EMPTY
    }
}
