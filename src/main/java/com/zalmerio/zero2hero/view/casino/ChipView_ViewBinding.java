/*
 * Fills a ChipView's image and denomination fields from its own views or from a given source view,
 * and unbind clears them again.
 */
package com.zalmerio.zero2hero.view.casino;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

public class ChipView_ViewBinding implements Unbinder {
  private ChipView target;

  public ChipView_ViewBinding(ChipView target) {
    // When no source is given, the chip view is searched for its own children.
    this(target, target);
  }

  public ChipView_ViewBinding(ChipView target, View source) {
    this.target = target;

    target.chipImage = Utils.findRequiredViewAsType(source, R.id.chip, "field 'chipImage'", ImageView.class);
    target.denomText = Utils.findRequiredViewAsType(source, R.id.denom, "field 'denomText'", TextView.class);
  }

  @Override
  public void unbind() {
    ChipView target = this.target;
    // Unbinding twice throws, since the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chipImage = null;
    target.denomText = null;
  }
}
