/*
 * Binds the confirmation dialog's six views by id on top of the base dialog bindings, and clears
 * them again on unbind before handing on to the base unbind.
 */
package com.zalmerio.zero2hero.view.modifier;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog_ViewBinding;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

public class ModifierConfirmationDialog_ViewBinding extends BaseDialog_ViewBinding {
    private ModifierConfirmationDialog target;

    @UiThread
    public ModifierConfirmationDialog_ViewBinding(ModifierConfirmationDialog target, View source) {
        // findRequiredViewAsType throws an exception naming the field when the layout lacks the id
        // or the view has another type.
        super(target, source);

        this.target = target;

        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
        // subtitle_text is bound to the field priceText, which the dialog fills with the money
        // description.
        target.priceText = Utils.findRequiredViewAsType(source, R.id.subtitle_text, "field 'priceText'", AttributedTextView.class);
        target.coolDownText = Utils.findRequiredViewAsType(source, R.id.cool_down_text, "field 'coolDownText'", AttributedTextView.class);
        target.modifierValueImageView = Utils.findRequiredViewAsType(source, R.id.modifier_value_image, "field 'modifierValueImageView'", ImageView.class);
        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconImageView'", ImageView.class);
        target.modifierValueText = Utils.findRequiredViewAsType(source, R.id.modifier_value_text, "field 'modifierValueText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ModifierConfirmationDialog target = this.target;
        // Only one unbind is allowed; clearing target makes a second call throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleText = null;
        target.priceText = null;
        target.coolDownText = null;
        target.modifierValueImageView = null;
        target.iconImageView = null;
        target.modifierValueText = null;

        // The base unbind runs last, after this class's fields are cleared, as its CallSuper
        // contract needs.
        super.unbind();
    }
}
