/*
 * Looks up the denomination text view in a history row and stores it in the holder; unbind clears
 * that field and the holder reference, and calling unbind twice throws.
 */
package com.zalmerio.zero2hero.view.casino;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

public class LastWinController$LastWinViewHolder_ViewBinding implements Unbinder {
  private LastWinController.LastWinViewHolder target;

  public LastWinController$LastWinViewHolder_ViewBinding(LastWinController.LastWinViewHolder target,
      View source) {
    this.target = target;

    // The lookup must find an AttributedTextView with this id, because the view is requested by
    // type.
    target.denomText = Utils.findRequiredViewAsType(source, R.id.denom, "field 'denomText'", AttributedTextView.class);
  }

  @Override
  public void unbind() {
    LastWinController.LastWinViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.denomText = null;
  }
}
