/*
 * Connects a chip row's view holder to its layout: the constructor looks up the root, chip image
 * and denomination views in the given item view and stores them in the holder's fields, and unbind
 * clears those fields and the holder reference.
 */
package com.zalmerio.zero2hero.view.casino;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

public class ChipAdapter$ChipViewHolder_ViewBinding implements Unbinder {
  private ChipAdapter.ChipViewHolder target;

  public ChipAdapter$ChipViewHolder_ViewBinding(ChipAdapter.ChipViewHolder target, View source) {
    this.target = target;

    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.chipImage = Utils.findRequiredViewAsType(source, R.id.chip, "field 'chipImage'", ImageView.class);
    target.denomText = Utils.findRequiredViewAsType(source, R.id.denom, "field 'denomText'", TextView.class);
  }

  @Override
  public void unbind() {
    ChipAdapter.ChipViewHolder target = this.target;
    // A second unbind throws, because the holder reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.chipImage = null;
    target.denomText = null;
  }
}
