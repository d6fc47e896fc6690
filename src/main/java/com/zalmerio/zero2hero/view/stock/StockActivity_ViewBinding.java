/*
 * Connects a StockActivity to its layout: the constructor looks up each view by id, stores it in
 * the activity's fields, and attaches click listeners that forward to the activity's handler
 * methods, and unbind undoes all of this. The views that get listeners are also kept in this
 * object's own fields, so unbind can detach those listeners after it has cleared the activity's
 * fields. Construction needs the activity's layout to be in place already. unbind may run only
 * once per instance; after it, the bound fields on the activity are null.
 */
package com.zalmerio.zero2hero.view.stock;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.trickygoblins.R;
import com.zalmerio.zero2hero.view.base.BadgeButton;
import com.zalmerio.zero2hero.view.base.activity.LifeActivity_ViewBinding;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zalmerio.zero2hero.view.game.ExchangeLackMoneyView;
import com.jjoe64.graphview.GraphView;

public class StockActivity_ViewBinding extends LifeActivity_ViewBinding {
    /**
     * Holds the bound activity until unbind; a null value marks this binding as already cleared.
     */
    private StockActivity target;

    /**
     * Each reference keeps a clickable view so unbind can remove its listener; the two lack-money
     * references stay null when the layout has no such view.
     */
    private View closeButtonRef;
    private View buyButtonRef;
    private View sellButtonRef;
    private View stockProRef;
    private View lackMoneyDonateButtonRef;
    private View lackMoneyAdsButtonRef;

    /**
     * The window's decor view is the search root, so the activity's content view must already be
     * set or the required lookups fail.
     */
    public StockActivity_ViewBinding(StockActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public StockActivity_ViewBinding(final StockActivity target, View source) {
        super(target, source);
        this.target = target;

        View view;
        // The guideline ids and the pro-icon id come from the com.zalmerio.trickygoblins R class,
        // and the other ids come from com.zalmerio.zero2hero.R; each required id must resolve in
        // the inflated layout.
        target.leftGuideline = Utils.findRequiredViewAsType(source, R.id.guideline_v_left, "field 'leftGuideline'", Guideline.class);
        target.rightGuideline = Utils.findRequiredViewAsType(source, R.id.guideline_v_right, "field 'rightGuideline'", Guideline.class);
        target.graphView = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.graph, "field 'graphView'", GraphView.class);
        target.legendView = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.legend_view, "field 'legendView'", LegendView.class);
        target.transactionLabel = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.transaction_label, "field 'transactionLabel'", TextView.class);
        target.incomePre = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.income_pre, "field 'incomePre'", TextView.class);
        target.incomeLabel = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.income_label, "field 'incomeLabel'", TextView.class);
        target.depositLabel = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.deposit_label, "field 'depositLabel'", TextView.class);
        // A required lookup throws an IllegalStateException built from the description string when
        // the id is absent; castView then checks that the view is a TextButton.
        view = Utils.findRequiredView(source, com.zalmerio.zero2hero.R.id.close_button, "field 'closeButton' and method 'onCloseButtonClicked'");
        target.closeButton = Utils.castView(view, com.zalmerio.zero2hero.R.id.close_button, "field 'closeButton'", TextButton.class);
        closeButtonRef = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has processed its
        // posted re-enable, so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCloseButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, com.zalmerio.zero2hero.R.id.buy_button, "field 'buyButton' and method 'onBuyButtonClicked'");
        target.buyButton = Utils.castView(view, com.zalmerio.zero2hero.R.id.buy_button, "field 'buyButton'", TextButton.class);
        buyButtonRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBuyButtonClicked();
            }
        });
        // Calls onSellButtonClicked by that exact name. Renaming the activity method means changing
        // this call and the message above.
        view = Utils.findRequiredView(source, com.zalmerio.zero2hero.R.id.sell_button, "field 'sellButton' and method 'onSellButtonClicked'");
        target.sellButton = Utils.castView(view, com.zalmerio.zero2hero.R.id.sell_button, "field 'sellButton'", TextButton.class);
        sellButtonRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSellButtonClicked();
            }
        });
        target.historyRecycler = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.history_recycler, "field 'historyRecycler'", RecyclerView.class);
        target.lackMoneyView = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.lack_money, "field 'lackMoneyView'", ExchangeLackMoneyView.class);
        view = Utils.findRequiredView(source, R.id.stockPro, "field 'stockPro' and method 'onProClicked'");
        target.stockPro = Utils.castView(view, R.id.stockPro, "field 'stockPro'", ImageView.class);
        stockProRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onProClicked();
            }
        });
        target.badge = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.badge, "field 'badge'", BadgeButton.class);
        // These two buttons are optional: findViewById may return null, and then no listener is
        // attached and the reference field stays null, which unbind skips.
        view = source.findViewById(com.zalmerio.zero2hero.R.id.lack_money_donate_button);
        if (view != null) {
            lackMoneyDonateButtonRef = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onLackMoneyDonateClicked();
                }
            });
        }
        view = source.findViewById(com.zalmerio.zero2hero.R.id.lack_money_ads_button);
        if (view != null) {
            lackMoneyAdsButtonRef = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onLackMoneyAdsClicked();
                }
            });
        }
    }

    @Override
    public void unbind() {
        // The field is read into a local and cleared first, so a second unbind throws instead of
        // working on nulled state.
        StockActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.leftGuideline = null;
        target.rightGuideline = null;
        target.graphView = null;
        target.legendView = null;
        target.transactionLabel = null;
        target.incomePre = null;
        target.incomeLabel = null;
        target.depositLabel = null;
        target.closeButton = null;
        target.buyButton = null;
        target.sellButton = null;
        target.historyRecycler = null;
        target.lackMoneyView = null;
        target.stockPro = null;
        target.badge = null;

        // The four required references are non-null here because the constructor would have thrown
        // otherwise; removing the listeners drops their links back to the activity.
        closeButtonRef.setOnClickListener(null);
        closeButtonRef = null;
        buyButtonRef.setOnClickListener(null);
        buyButtonRef = null;
        sellButtonRef.setOnClickListener(null);
        sellButtonRef = null;
        stockProRef.setOnClickListener(null);
        stockProRef = null;
        if (lackMoneyDonateButtonRef != null) {
            lackMoneyDonateButtonRef.setOnClickListener(null);
            lackMoneyDonateButtonRef = null;
        }
        if (lackMoneyAdsButtonRef != null) {
            lackMoneyAdsButtonRef.setOnClickListener(null);
            lackMoneyAdsButtonRef = null;
        }

        // The parent's bindings are released last, after this class has cleared its own.
        super.unbind();
    }
}
