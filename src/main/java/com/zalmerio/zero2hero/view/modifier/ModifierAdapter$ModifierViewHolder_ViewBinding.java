/*
 * Fills a modifier row holder's view fields by id from the row view and clears them again on
 * unbind; the donate row binding extends it and calls this unbind last.
 */
package com.zalmerio.zero2hero.view.modifier;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

public class ModifierAdapter$ModifierViewHolder_ViewBinding implements Unbinder {
    private ModifierAdapter.ModifierViewHolder target;

    @UiThread
    public ModifierAdapter$ModifierViewHolder_ViewBinding(ModifierAdapter.ModifierViewHolder target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.modifier_image, "field 'imageView'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
        // end_time_label is looked up as optional, so rows whose layout lacks it get null here,
        // which the adapter checks before each use.
        target.endTimeLabel = Utils.findOptionalViewAsType(source, R.id.end_time_label, "field 'endTimeLabel'", AttributedTextView.class);
        target.acceptButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'acceptButton'", TextButton.class);
    }

    /**
     * Subclasses must call this after clearing their own fields, as the donate binding does.
     */
    @Override
    @CallSuper
    public void unbind() {
        ModifierAdapter.ModifierViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind throw instead of clearing the fields twice.
        this.target = null;

        target.imageView = null;
        target.title = null;
        target.price = null;
        target.endTimeLabel = null;
        target.acceptButton = null;
    }
}
