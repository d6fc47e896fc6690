/*
 * Side legend for the price chart: five price labels, a moving mark for the current price and an
 * optional mark for the open trade's entry price. It keeps the last current price and the entry
 * value so callers can read them back as a PriceInfo or a double. Views and colors are bound by
 * ButterKnife in init, which every constructor calls.
 */
package com.zalmerio.zero2hero.view.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;

import java.util.ArrayList;
import java.util.List;

public class LegendView extends FrameLayout {

    /**
     * Four decimals; String.format uses the default locale, so the separator may be a comma.
     */
    private static final String PRICE_FORMAT = "%.4f";

    @BindView(R.id.label_1) TextView label1;
    @BindView(R.id.label_2) TextView label2;
    @BindView(R.id.label_3) TextView label3;
    @BindView(R.id.label_4) TextView label4;
    @BindView(R.id.label_5) TextView label5;

    @BindView(R.id.mark_layout) View currentMarkLayout;
    @BindView(R.id.mark) ImageView currentMarkView;
    @BindView(R.id.mark_text) TextView currentMarkText;

    @BindView(R.id.transaction_mark_text) TextView transactionMarkText;
    @BindView(R.id.transaction_mark_layout) View transactionMarkLayout;
    @BindView(R.id.transaction_line) View transactionLine;
    @BindView(R.id.transaction_mark) ImageView transactionMarkView;

    @BindColor(R.color.mark_green) int greenColor;
    @BindColor(R.color.mark_red) int redColor;
    @BindColor(R.color.mark_neutral) int neutralColor;

    private List<TextView> labelList;

    /**
     * Starts as "0" so a price read before any setCurrentMark still has text.
     */
    private String currentPriceString = "0";
    private double currentPrice = 0, transactionValue;

    /**
     * Pairs the displayed text with the numeric price so both travel together into a trade.
     */
    public class PriceInfo {
        String string;
        double value;

        public PriceInfo(String string, double value) {
            this.string = string;
            this.value = value;
        }
    }

    public LegendView(Context context) {
        super(context);
        init();
    }

    public LegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LegendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressWarnings("unused")
    public LegendView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.legend_view, this);
        // Binding follows inflation because the bound views live in the inflated layout.
        ButterKnife.bind(this, this);
        labelList = new ArrayList<>(5);
        labelList.add(label1);
        labelList.add(label2);
        labelList.add(label3);
        labelList.add(label4);
        labelList.add(label5);

        currentMarkView.setColorFilter(neutralColor);
    }

    public void setLegend(List<Double> priceList) {
        // Fills labels from the bottom: the first price goes to label5 and later ones upward; a
        // sixth price reaches index -1 and throws IndexOutOfBoundsException.
        int i = 4;
        for (Double price : priceList) {
            labelList.get(i).setText(String.format(PRICE_FORMAT, price));
            i--;
        }
    }

    public void setCurrentMark(double price, int y) {
        currentPrice = price;

        // Commas become dots, so the stored string always uses a dot as separator.
        currentPriceString = String.format(PRICE_FORMAT, price).replace(",", ".");
        currentMarkText.setText(currentPriceString);

        // Centers the mark vertically on y.
        currentMarkLayout.setY(y - currentMarkLayout.getHeight() / 2f);
    }

    public void setTransactionMark(int y) {
        // A hidden mark is not moved, and a negative y is ignored.
        if (transactionMarkLayout.getVisibility() == INVISIBLE) {
            return;
        }
        if (y < 0) {
            return;
        }
        int offsetUp = transactionMarkLayout.getHeight() / 2;
        transactionMarkLayout.setY(y - offsetUp);
    }

    public void addTransactionPointerWithType(ExchangeSimulator.PointerViewType type, PriceInfo priceInfo) {

        // A null info leaves the entry value at zero.
        if (priceInfo != null) {
            transactionValue = priceInfo.value;
        } else {
            transactionValue = 0;
        }

        // Sell draws red; buy and default both draw green.
        int color = type == ExchangeSimulator.PointerViewType.ZHPointerViewTypeSellTransaction
                ? redColor : greenColor;

        transactionLine.setBackgroundColor(color);
        transactionMarkView.setColorFilter(color);

        transactionMarkLayout.setVisibility(VISIBLE);

        if (priceInfo != null && priceInfo.string != null) {
            transactionMarkText.setText(priceInfo.string);
        } else {
            transactionMarkText.setText("");
        }
    }

    public void removeTransactionPointer() {
        // Only hides the mark; transactionValue keeps the last entry price.
        transactionMarkLayout.setVisibility(INVISIBLE);
    }

    public PriceInfo getCurrentPriceInfo() {
        return new PriceInfo(currentPriceString, currentPrice);
    }

    public double getTransactionValue() {
        return transactionValue;
    }
}
