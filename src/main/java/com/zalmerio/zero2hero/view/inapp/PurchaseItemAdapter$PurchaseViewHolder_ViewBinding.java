/*
 * Fills a purchase item holder's five view fields from its item view and clears them on unbind.
 * The constructor uses required lookups, so a layout missing any of these ids, or holding the
 * wrong view type, fails when the holder is created. unbind nulls the fields and throws if it runs
 * a second time.
 */
package com.zalmerio.zero2hero.view.inapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.CreditCardView;

public class PurchaseItemAdapter$PurchaseViewHolder_ViewBinding implements Unbinder {
    private PurchaseItemAdapter.PurchaseViewHolder target;

    public PurchaseItemAdapter$PurchaseViewHolder_ViewBinding(PurchaseItemAdapter.PurchaseViewHolder target, View source) {
        this.target = target;

        target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
        target.productImage = Utils.findRequiredViewAsType(source, R.id.product_image, "field 'productImage'", ImageView.class);
        // The credit card view id is taken from a separate R class, unlike the rest.
        target.creditCard = Utils.findRequiredViewAsType(source, com.zalmerio.trickygoblins.R.id.creditCard, "field 'creditCard'", CreditCardView.class);
        target.priceText = Utils.findRequiredViewAsType(source, R.id.price_text, "field 'priceText'", TextView.class);
    }

    @Override
    public void unbind() {
        PurchaseItemAdapter.PurchaseViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.titleText = null;
        target.productImage = null;
        target.creditCard = null;
        target.priceText = null;
    }
}
