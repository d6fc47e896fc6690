/*
 * Looks up a SaleButton's two price text views by id under a root view and nulls them on unbind.
 * Unbinding twice throws, and the one-argument constructor searches the button itself.
 */
package com.zalmerio.zero2hero.view.base.button;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

public class SaleButton_ViewBinding implements Unbinder {
  private SaleButton target;

  public SaleButton_ViewBinding(SaleButton target) {
    this(target, target);
  }

  public SaleButton_ViewBinding(SaleButton target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view found is not a TextView.
    target.oldPriceView = Utils.findRequiredViewAsType(source, R.id.old_price_text, "field 'oldPriceView'", TextView.class);
    target.newPriceView = Utils.findRequiredViewAsType(source, R.id.new_price_text, "field 'newPriceView'", TextView.class);
  }

  @Override
  public void unbind() {
    SaleButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oldPriceView = null;
    target.newPriceView = null;
  }
}
