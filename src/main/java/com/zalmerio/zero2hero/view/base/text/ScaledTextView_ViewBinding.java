/*
 * Binding class that ButterKnife.bind locates for ScaledTextView. It resolves the text_shadow
 * colour from the chosen context and assigns it to the view's shadowColor field; the View-based
 * constructor only takes that view's context.
 */
package com.zalmerio.zero2hero.view.base.text;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.zalmerio.zero2hero.R;

public class ScaledTextView_ViewBinding implements Unbinder {

    public ScaledTextView_ViewBinding(ScaledTextView target) {
        this(target, target.getContext());
    }

    @Deprecated
    public ScaledTextView_ViewBinding(ScaledTextView target, View source) {
        this(target, source.getContext());
    }

    public ScaledTextView_ViewBinding(ScaledTextView target, Context context) {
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
