/*
 * Connects StarterPackDialog's bound fields and click handlers to views in its layout and clears
 * them again. The constructor first lets BaseDialog_ViewBinding bind its share. It then looks up
 * each required view by id, assigns the dialog's fields, and attaches debouncing click listeners.
 * These route the dialog layout to onBackClick and both price texts to onPriceClick. The three
 * clickable views are kept in fields so unbind can detach their listeners before handing off to
 * the superclass.
 */
package com.zalmerio.zero2hero.view.game.pack;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.CheckBoxOptionView;
import com.zalmerio.zero2hero.view.base.button.TallSaleButton;
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog_ViewBinding;
import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView;

public class StarterPackDialog_ViewBinding extends BaseDialog_ViewBinding {

    /**
     * Cleared in unbind; a null value marks the bindings as already released.
     */
    private StarterPackDialog target;

    private View dialogLayoutView;
    private View oldPriceView;
    private View newPriceView;

    public StarterPackDialog_ViewBinding(StarterPackDialog target, View source) {
        super(target, source);

        this.target = target;

        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
        target.getTitleText = Utils.findRequiredViewAsType(source, R.id.get_title_text, "field 'getTitleText'", TextView.class);
        target.salaryTitleText = Utils.findRequiredViewAsType(source, R.id.salary_title_text, "field 'salaryTitleText'", TextView.class);
        target.elixirTitleText = Utils.findRequiredViewAsType(source, R.id.elixir_title_text, "field 'elixirTitleText'", TextView.class);

        // One lookup serves both the field and the click handler, and the description string names
        // both uses for the error Butterknife raises when the id is missing from the layout.
        View view = Utils.findRequiredView(source, R.id.dialog_layout, "field 'dialogLayout' and method 'onBackClick'");
        target.dialogLayout = Utils.castView(view, R.id.dialog_layout, "field 'dialogLayout'", ViewGroup.class);
        dialogLayoutView = view;
        // DebouncingOnClickListener drops rapid repeat clicks before forwarding to the dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });

        target.saleButton = Utils.findRequiredViewAsType(source, R.id.sale_button, "field 'saleButton'", TallSaleButton.class);
        target.optionView = Utils.findRequiredViewAsType(source, R.id.option_view, "field 'optionView'", CheckBoxOptionView.class);
        target.moneyAmountText = Utils.findRequiredViewAsType(source, R.id.get_text, "field 'moneyAmountText'", AdaptiveSizeTextView.class);
        target.salaryText = Utils.findRequiredViewAsType(source, R.id.salary_text_left, "field 'salaryText'", AdaptiveSizeTextView.class);
        target.salaryTime = Utils.findRequiredViewAsType(source, R.id.salary_text_right, "field 'salaryTime'", AdaptiveSizeTextView.class);
        target.elixirText = Utils.findRequiredViewAsType(source, R.id.elixir_text_left, "field 'elixirText'", AdaptiveSizeTextView.class);
        target.elixirTime = Utils.findRequiredViewAsType(source, R.id.elixir_text_right, "field 'elixirTime'", AdaptiveSizeTextView.class);
        target.offerTimeTextView = Utils.findRequiredViewAsType(source, R.id.offer_time, "field 'offerTimeTextView'", TextView.class);

        // The price views get no field on the dialog; they are kept here only so unbind can remove
        // their listeners.
        view = Utils.findRequiredView(source, R.id.old_price_text, "method 'onPriceClick'");
        oldPriceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPriceClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.new_price_text, "method 'onPriceClick'");
        newPriceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPriceClick();
            }
        });
    }

    @Override
    public void unbind() {
        StarterPackDialog target = this.target;
        // Target is cleared before the fields, so a second unbind fails at once instead of
        // repeating the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleText = null;
        target.getTitleText = null;
        target.salaryTitleText = null;
        target.elixirTitleText = null;
        target.dialogLayout = null;
        target.saleButton = null;
        target.optionView = null;
        target.moneyAmountText = null;
        target.salaryText = null;
        target.salaryTime = null;
        target.elixirText = null;
        target.elixirTime = null;
        target.offerTimeTextView = null;

        // Removing the listeners releases the anonymous classes that still reference the dialog
        // through target.
        dialogLayoutView.setOnClickListener(null);
        dialogLayoutView = null;
        oldPriceView.setOnClickListener(null);
        oldPriceView = null;
        newPriceView.setOnClickListener(null);
        newPriceView = null;

        // The superclass releases its own bindings last, after this class has cleared its share.
        super.unbind();
    }
}
