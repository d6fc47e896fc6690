/*
 * Inflates a fixed layout into a LinearLayout and binds it with ButterKnife; it keeps no state and
 * adds no behavior of its own.
 */
package com.zalmerio.zero2hero.view.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;

public class ExchangeLackMoneyView extends LinearLayout{

    public ExchangeLackMoneyView(Context context) {
        super(context);
        init();
    }

    public ExchangeLackMoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExchangeLackMoneyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument super constructor exists only from API 21.
     */
    public ExchangeLackMoneyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Every constructor routes here, so the layout is inflated exactly once per instance.
        inflate(getContext(), R.layout.lack_money_stock_view, this);
        ButterKnife.bind(this, this);
    }
}
