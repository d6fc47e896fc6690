/*
 * Wires PurchaseDialog's views and click handlers from an inflated view tree, then undoes it on
 * unbind. The constructor first runs the base binding, then looks up each required view by id and
 * stores it in the dialog's field. The restore and ad buttons get debouncing listeners that call
 * the dialog's handlers. unbind clears the dialog fields and both listeners before the base unbind
 * runs, and works only once per binding.
 */
package com.zalmerio.zero2hero.view.inapp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.MaxHeightScrollView;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog_ViewBinding;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

public class PurchaseDialog_ViewBinding extends BaseDialog_ViewBinding {
    /**
     * Held only until unbind; a null value marks the binding as already cleared.
     */
    private PurchaseDialog target;

    /**
     * The two button views are kept separately so unbind can still detach their listeners after
     * the dialog's fields are nulled.
     */
    private View restoreButtonView;
    private View adsButtonView;

    public PurchaseDialog_ViewBinding(PurchaseDialog target, View source) {
        super(target, source);

        this.target = target;

        // Each required lookup throws if the id is missing or the view has the wrong type; the
        // quoted text names the field in that error.
        target.moneyRecyclerView = Utils.findRequiredViewAsType(source, R.id.money_recycler, "field 'moneyRecyclerView'", RecyclerView.class);
        target.salaryRecyclerView = Utils.findRequiredViewAsType(source, R.id.salary_recycler, "field 'salaryRecyclerView'", RecyclerView.class);
        target.elixirRecyclerView = Utils.findRequiredViewAsType(source, R.id.elixir_recycler, "field 'elixirRecyclerView'", RecyclerView.class);
        target.donate = Utils.findRequiredViewAsType(source, R.id.donate, "field 'donate'", AttributedTextView.class);
        target.salary = Utils.findRequiredViewAsType(source, R.id.salary, "field 'salary'", AttributedTextView.class);
        target.elixir = Utils.findRequiredViewAsType(source, R.id.elixir, "field 'elixir'", AttributedTextView.class);
        target.elixir_2 = Utils.findRequiredViewAsType(source, R.id.elixir_2, "field 'elixir_2'", AttributedTextView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.content_scroll, "field 'scrollView'", MaxHeightScrollView.class);

        View restoreButton = Utils.findRequiredView(source, R.id.restore_button, "field 'restoreButton' and method 'onRestoreButtonClicked'");
        target.restoreButton = Utils.castView(restoreButton, R.id.restore_button, "field 'restoreButton'", TextButton.class);

        restoreButtonView = restoreButton;

        // Butter Knife's debouncing listener drops extra clicks that arrive before the next frame,
        // so a double tap cannot run the handler twice.
        restoreButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRestoreButtonClicked();
            }
        });

        // This id comes from a different R class than the other views, so it must exist in that
        // package's resources.
        View adButton = Utils.findRequiredView(source, com.zalmerio.trickygoblins.R.id.adsButton, "field 'adsButton' and method 'onAdButtonClicked'");
        target.adsButton = Utils.castView(adButton, com.zalmerio.trickygoblins.R.id.adsButton, "field 'adsButton'", TextButton.class);

        adsButtonView = adButton;

        adButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAdButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        PurchaseDialog target = this.target;
        // A second unbind fails here instead of quietly clearing fields on a reused dialog.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.moneyRecyclerView = null;
        target.salaryRecyclerView = null;
        target.elixirRecyclerView = null;
        target.donate = null;
        target.salary = null;
        target.elixir = null;
        target.elixir_2 = null;
        target.scrollView = null;
        target.restoreButton = null;
        target.adsButton = null;

        // Detaching the listeners drops the anonymous classes that still refer to the dialog.
        restoreButtonView.setOnClickListener(null);
        restoreButtonView = null;
        adsButtonView.setOnClickListener(null);
        adsButtonView = null;

        // The base binding is cleared last, after everything this subclass attached.
        super.unbind();
    }
}
