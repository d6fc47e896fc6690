/*
 * Binds the character image, card image and card text of a ShareStatusView by id and clears them
 * on unbind; a missing or mistyped view throws during construction. No click handlers are
 * attached.
 */
package com.zalmerio.zero2hero.view.status;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.trickygoblins.R;

public class ShareStatusView_ViewBinding implements Unbinder {
  private ShareStatusView target;

  @UiThread
  public ShareStatusView_ViewBinding(ShareStatusView target) {
    this(target, target);
  }

  @UiThread
  public ShareStatusView_ViewBinding(ShareStatusView target, View source) {
    this.target = target;

    // The unqualified id here and the fully qualified ids on the next two lines mirror the field
    // annotations in ShareStatusView, so changing one side requires the same change on the other.
    target.characterImageView = Utils.findRequiredViewAsType(source, R.id.characterImageView, "field 'characterImageView'", ImageView.class);
    target.cardImageView = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.card_image, "field 'cardImageView'", ImageView.class);
    target.cardText = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.offer_text, "field 'cardText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareStatusView target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.characterImageView = null;
    target.cardImageView = null;
    target.cardText = null;
  }
}
