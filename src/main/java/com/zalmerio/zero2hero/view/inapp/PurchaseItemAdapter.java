/*
 * Supplies one product list to a horizontal RecyclerView in the purchase dialog. The constructor
 * fetches the products for a list type from PurchaseManager, keyed by the enum ordinal. Each
 * inflated card is sized from the parent's height. Binding fills text, price and image, then
 * styles the card by product type. A click on any card reports that holder's current product to
 * the listener, which PurchaseDialog implements.
 */
package com.zalmerio.zero2hero.view.inapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.manager.inapp.Product;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.view.base.CreditCardView;

import java.util.List;

public class PurchaseItemAdapter extends RecyclerView.Adapter<PurchaseItemAdapter.PurchaseViewHolder> {

    /**
     * Fetched once at construction and never reloaded, so getItemCount and positions refer to this
     * list.
     */
    private final List<Product> dataSource;
    private OnPurchaseClickListener listener;

    PurchaseItemAdapter(Context context, PurchaseDialog.ProductsControllerType type, OnPurchaseClickListener listener) {
        this.listener = listener;
        PurchaseManager purchaseManager = PurchaseManager.getSharedManager(context);
        dataSource = purchaseManager.getProducts(type.ordinal());
    }

    @Override
    public PurchaseItemAdapter.PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_purchase, parent, false);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The card width follows the measured parent height at 64%, for example 241 px for a 378
        // px tall list. It relies on the parent having been measured before holders are created.
        layoutParams.width = (int) (parent.getMeasuredHeight() * 0.64f);
        view.setLayoutParams(layoutParams);

        return new PurchaseItemAdapter.PurchaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PurchaseViewHolder holder, int position) {
        Product product = dataSource.get(position);
        // Stored on the holder because holders are recycled; the click listener reads it at click
        // time and so reports the product now shown.
        holder.model = product;
        holder.titleText.setText(product.getProductDescription());
        holder.priceText.setText(product.getFormattedPrice());
        holder.productImage.setImageResource(product.getProductImage());

        // MONEY cards hide the plain image and show a credit card built from the same image plus
        // the bonus formatted as money. The other two types show the plain image. A type with no
        // case here keeps whatever background and visibility the recycled holder last had.
        switch (product.getProductType()) {
            case MONEY: {
                holder.root.setBackgroundResource(R.drawable.bg_donate_green);
                holder.productImage.setVisibility(View.GONE);
                holder.creditCard.setVisibility(View.VISIBLE);
                holder.creditCard.setData(product.getProductImage(), FormatHelper.money(product.getBonusValue()));
            } break;
            case X2_SALARY: {
                holder.root.setBackgroundResource(R.drawable.bg_donate_blue);
                holder.productImage.setVisibility(View.VISIBLE);
                holder.creditCard.setVisibility(View.GONE);
            } break;
            case LIFE_ELIXIR: {
                holder.root.setBackgroundResource(R.drawable.bg_donate_orange);
                holder.productImage.setVisibility(View.VISIBLE);
                holder.creditCard.setVisibility(View.GONE);
            } break;
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public interface OnPurchaseClickListener {
        void onPurchaseClick(Product product);
    }

    /**
     * An inner class, not static, so the click lambda can reach the adapter's listener.
     */
    class PurchaseViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.root) View root;
        @BindView(R.id.title_text) TextView titleText;
        @BindView(R.id.product_image) ImageView productImage;
        @BindView(com.zalmerio.trickygoblins.R.id.creditCard) CreditCardView creditCard;
        @BindView(R.id.price_text) TextView priceText;

        Product model;

        PurchaseViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // One listener is set per holder at creation, not per bind; model may still be null if
            // a click came before the first bind.
            itemView.setOnClickListener(v ->
                listener.onPurchaseClick(model)
            );
        }
    }
}
