/*
 * Adds the donate row's detail text to the bindings the base row binding already made. The
 * constructor runs the base lookups first and then finds detail_text; unbind clears that field and
 * then hands on to the base unbind, which clears the rest.
 */
package com.zalmerio.zero2hero.view.modifier;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

public class ModifierAdapter$DonateViewHolder_ViewBinding extends ModifierAdapter$ModifierViewHolder_ViewBinding {
    private ModifierAdapter.DonateViewHolder target;

    @UiThread
    public ModifierAdapter$DonateViewHolder_ViewBinding(ModifierAdapter.DonateViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.detailText = Utils.findRequiredViewAsType(source, R.id.detail_text, "field 'detailText'", AttributedTextView.class);
    }

    @Override
    public void unbind() {
        ModifierAdapter.DonateViewHolder target = this.target;
        // A second unbind throws, since the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.detailText = null;

        super.unbind();
    }
}
