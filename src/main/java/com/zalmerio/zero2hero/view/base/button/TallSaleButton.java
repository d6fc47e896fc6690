/*
 * Layout in the tall sale-button style that shows an old and a new price on a blue selector
 * background, with margins scaled from the shared level-0 font size. An empty old price hides that
 * view entirely. setRedBackground swaps in the red selector.
 */
package com.zalmerio.zero2hero.view.base.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.util.Visuals;

public class TallSaleButton extends LinearLayout{

    @BindView(R.id.old_price_text)
    TextView oldPriceView;

    @BindView(R.id.new_price_text)
    TextView newPriceView;

    public TallSaleButton(Context context) {
        super(context);
        init();
    }

    public TallSaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TallSaleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TallSaleButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.sale_button_tall, this);
        ButterKnife.bind(this, this);

        setBackgroundResource(R.drawable.button_blue_mid_up_selector);

        // For example, a 30 px font gives the old price margins 60, 10, 60, 0 and the new price
        // 60, 0, 60, 10. The two prices touch, and the outer top and bottom get a third of the
        // font size.
        float textSize = Visuals.getFontSize(0);
        int additionalPadding = (int) textSize;

        ViewGroup.MarginLayoutParams oldPriceLayoutParams = (ViewGroup.MarginLayoutParams) oldPriceView.getLayoutParams();
        oldPriceLayoutParams.setMargins(additionalPadding * 2, additionalPadding / 3, additionalPadding * 2, 0);
        oldPriceView.setLayoutParams(oldPriceLayoutParams);

        ViewGroup.MarginLayoutParams newPriceLayoutParams = (ViewGroup.MarginLayoutParams) newPriceView.getLayoutParams();
        newPriceLayoutParams.setMargins(additionalPadding * 2, 0, additionalPadding * 2, additionalPadding / 3);
        newPriceView.setLayoutParams(newPriceLayoutParams);
    }

    public void setPrices(String oldPrice, String newPrice) {
        // A null or empty old price collapses the view with GONE so it takes no space. Otherwise
        // VISIBLE is restored, so a later call with a price brings it back.
        if (oldPrice == null || oldPrice.length() == 0) {
            oldPriceView.setVisibility(GONE);
        } else {
            oldPriceView.setVisibility(VISIBLE);
            oldPriceView.setText(oldPrice);
        }

        // The new price is always written, whatever its value.
        newPriceView.setText(newPrice);
    }

    public void setRedBackground() {
        setBackgroundResource(R.drawable.button_red_mid_down_selector);
    }
}
