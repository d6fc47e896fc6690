/*
 * Looks up a TallSaleButton's two price text views by id under a root view, throwing if either is
 * missing or not a TextView. unbind nulls both fields, and a second unbind throws.
 */
package com.zalmerio.zero2hero.view.base.button;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

public class TallSaleButton_ViewBinding implements Unbinder {
  private TallSaleButton target;

  /**
   * The one-argument constructor uses the button itself as the root for the id lookups.
   */
  public TallSaleButton_ViewBinding(TallSaleButton target) {
    this(target, target);
  }

  public TallSaleButton_ViewBinding(TallSaleButton target, View source) {
    this.target = target;

    target.oldPriceView = Utils.findRequiredViewAsType(source, R.id.old_price_text, "field 'oldPriceView'", TextView.class);
    target.newPriceView = Utils.findRequiredViewAsType(source, R.id.new_price_text, "field 'newPriceView'", TextView.class);
  }

  @Override
  public void unbind() {
    TallSaleButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oldPriceView = null;
    target.newPriceView = null;
  }
}
