/*
 * Horizontal layout that shows an old and a new price side by side on a blue selector background.
 * Its margins are scaled from the shared level-0 font size. setPrices writes both texts exactly as
 * given, and setRedBackground swaps in the red selector.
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

public class SaleButton extends LinearLayout{

    @BindView(R.id.old_price_text)
    TextView oldPriceView;

    @BindView(R.id.new_price_text)
    TextView newPriceView;

    public SaleButton(Context context) {
        super(context);
        init();
    }

    public SaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SaleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SaleButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.sale_button, this);
        ButterKnife.bind(this, this);

        // Set in code after inflation, so it replaces any background that came from XML.
        setBackgroundResource(R.drawable.button_blue_mid_up_selector);

        // The pixel font size, truncated to an int, is the unit for every margin. For example,
        // 30.7 becomes 30: the old price gets margins 60, 30, 15, 30 and the new price the mirror
        // image, leaving a 30 px gap between the two prices.
        float textSize = Visuals.getFontSize(0);
        int additionalPadding = (int) textSize;

        ViewGroup.MarginLayoutParams oldPriceLayoutParams = (ViewGroup.MarginLayoutParams) oldPriceView.getLayoutParams();
        oldPriceLayoutParams.setMargins(additionalPadding * 2, additionalPadding, additionalPadding / 2, additionalPadding);
        // Passing the params back through setLayoutParams makes the view request a new layout.
        oldPriceView.setLayoutParams(oldPriceLayoutParams);

        ViewGroup.MarginLayoutParams newPriceLayoutParams = (ViewGroup.MarginLayoutParams) newPriceView.getLayoutParams();
        newPriceLayoutParams.setMargins(additionalPadding / 2, additionalPadding, additionalPadding * 2, additionalPadding);
        newPriceView.setLayoutParams(newPriceLayoutParams);
    }

    public void setPrices(String oldPrice, String newPrice) {
        // Neither text is checked; null or empty is set as is.
        oldPriceView.setText(oldPrice);
        newPriceView.setText(newPrice);
    }

    public void setRedBackground() {
        setBackgroundResource(R.drawable.button_red_mid_down_selector);
    }
}
