/*
 * Connects UpgradePackDialog's view fields and click handlers to a root view, and undoes the
 * connection in unbind. The constructor finds each required id in source, casts it to the field's
 * type and assigns it into the dialog. The dialog background and both price texts also get click
 * listeners that call onBackClick and onPriceClick. unbind may run only once: it clears the
 * dialog's fields, removes the three listeners and then calls the base unbind.
 */
package com.zalmerio.zero2hero.view.game.pack;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.CheckBoxOptionView;
import com.zalmerio.zero2hero.view.base.button.TallSaleButton;
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog_ViewBinding;

public class UpgradePackDialog_ViewBinding extends BaseDialog_ViewBinding {
  private UpgradePackDialog target;

  /**
   * The clickable views are kept only so that unbind can remove the listeners set on them.
   */
  private View dialogLayoutView;

  private View oldPriceTextView;

  private View newPriceTextView;

  public UpgradePackDialog_ViewBinding(UpgradePackDialog target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView fails if source lacks the id; the description string names the field and
    // method that need it.
    view = Utils.findRequiredView(source, R.id.dialog_layout, "field 'dialogLayout' and method 'onBackClick'");
    target.dialogLayout = Utils.castView(view, R.id.dialog_layout, "field 'dialogLayout'", ViewGroup.class);
    dialogLayoutView = view;
    // ButterKnife's DebouncingOnClickListener treats rapid repeated taps as one, so onBackClick
    // doesn't fire twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick();
      }
    });
    target.packBackground = Utils.findRequiredView(source, R.id.pack_background, "field 'packBackground'");
    target.character = Utils.findRequiredViewAsType(source, R.id.character, "field 'character'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
    target.saleButton = Utils.findRequiredViewAsType(source, R.id.sale_button, "field 'saleButton'", TallSaleButton.class);
    target.optionView = Utils.findRequiredViewAsType(source, R.id.option_view, "field 'optionView'", CheckBoxOptionView.class);
    target.offerTimeTextView = Utils.findRequiredViewAsType(source, R.id.offer_time, "field 'offerTimeTextView'", TextView.class);
    // Both price texts are routed to the same onPriceClick.
    view = Utils.findRequiredView(source, R.id.old_price_text, "method 'onPriceClick'");
    oldPriceTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPriceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_price_text, "method 'onPriceClick'");
    newPriceTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPriceClick();
      }
    });
  }

  @Override
  public void unbind() {
    UpgradePackDialog target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogLayout = null;
    target.packBackground = null;
    target.character = null;
    target.titleText = null;
    target.contentLayout = null;
    target.saleButton = null;
    target.optionView = null;
    target.offerTimeTextView = null;

    // Removing the listeners leaves the views with no callbacks pointing back into the dialog.
    dialogLayoutView.setOnClickListener(null);
    dialogLayoutView = null;
    oldPriceTextView.setOnClickListener(null);
    oldPriceTextView = null;
    newPriceTextView.setOnClickListener(null);
    newPriceTextView = null;

    // The base unbind runs last, after this class's own fields are cleared.
    super.unbind();
  }
}
