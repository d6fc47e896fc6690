/*
 * Fills a ModifierButton's view fields and colors by looking up ids under a root view, and clears
 * the view references on unbind. The one-argument constructor searches the button itself. Each
 * lookup throws if its id is missing or the view found has another type.
 */
package com.zalmerio.zero2hero.view.base.button;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView;

import io.presage.R;

public class ModifierButton_ViewBinding implements Unbinder {
  private ModifierButton target;

  public ModifierButton_ViewBinding(ModifierButton target) {
    this(target, target);
  }

  public ModifierButton_ViewBinding(ModifierButton target, View source) {
    this.target = target;

    // The text id comes from the imported R of another package, while the icon and layout ids are
    // the app's own.
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", AdaptiveSizeTextView.class);
    target.iconView = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.icon, "field 'iconView'", ImageView.class);
    target.iconLayout = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.image_layout, "field 'iconLayout'", ViewGroup.class);
    Context context = source.getContext();
    // Colors are resolved once against the root view's context and stored as ints.
    target.white = ContextCompat.getColor(context, com.zalmerio.zero2hero.R.color.white);
    target.white20 = ContextCompat.getColor(context, com.zalmerio.zero2hero.R.color.white_20);
  }

  @Override
  public void unbind() {
    ModifierButton target = this.target;
    // Calling unbind a second time throws, because the target reference has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view references are nulled; the two color ints stay set.
    target.textView = null;
    target.iconView = null;
    target.iconLayout = null;
  }
}
