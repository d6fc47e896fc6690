/*
 * Finds each child view of a modifier row by resource id under the given root view and stores it
 * in the holder's fields. unbind later sets those fields back to null, so the holder stops
 * referring to the row's views.
 */
package com.zalmerio.zero2hero.view.modifier;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.button.TextButton;

public class JobModifierAdapter$ModifierViewHolder_ViewBinding implements Unbinder {
  private JobModifierAdapter.ModifierViewHolder target;

  public JobModifierAdapter$ModifierViewHolder_ViewBinding(JobModifierAdapter.ModifierViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type; the quoted field
    // name only labels that error.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.modifier_image, "field 'imageView'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.acceptButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'acceptButton'", TextButton.class);
    // The tick is stored as a plain View, so no type check is applied to it.
    target.tick = Utils.findRequiredView(source, R.id.tick, "field 'tick'");
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.subtitle_view, "field 'subtitleView'", TextView.class);
  }

  @Override
  public void unbind() {
    JobModifierAdapter.ModifierViewHolder target = this.target;
    // The first unbind nulls target, so each binding can be released only once and a second call
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.title = null;
    target.price = null;
    target.acceptButton = null;
    target.tick = null;
    target.subtitleView = null;
  }
}
