/*
 * A dialog for buying or selling a volume of stock through an ExchangeSimulator. configure
 * supplies the simulator, the direction and a callback before the view exists. onViewCreated then
 * calls init, which pauses the simulator and the shared LifeEngine and reads the current price,
 * the character's income and the money stat. The max button, the arrows and typed text keep the
 * volume no higher than the lesser of income and money, and accept is enabled only for a positive
 * volume. Accept opens a transaction at the price read in init when the volume parses, cancel
 * opens none, and both dismiss the dialog, resume the simulator and engine, and run the callback.
 */
package com.zalmerio.zero2hero.view.stock;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog;

import java.math.BigDecimal;

public class StockExchangeDialog extends BaseDialog implements TextWatcher {

    /**
     * These constants give the minimum, the maximum and the step, in sp, for uniform auto-sizing
     * of both button labels, so long captions shrink to fit.
     */
    private static final int MIN_FONT_SIZE = 1;
    private static final int MAX_FONT_SIZE = 14;
    private static final int FONT_GRANULARITY = 1;

    @BindView(R.id.title_text)
    TextView titleLabel;

    @BindView(R.id.price_value)
    TextView priceLabel;

    @BindView(R.id.input)
    EditText volumeTextField;

    @BindView(R.id.accept_button)
    TextButton positiveButton;

    @BindView(R.id.cancel_button)
    TextButton negativeButton;

    @BindView(R.id.dismiss)
    View closeButton;

    /**
     * Stays null until configure runs; without it init returns at once, and the input field and
     * the buttons are left unwired.
     */
    private ExchangeSimulator simulator;
    /**
     * Price captured once in init; accept always uses this snapshot, not a fresh price.
     */
    private LegendView.PriceInfo priceInfo;
    private boolean prepareForSale;
    private Runnable actionBlock;
    private double step;
    /**
     * Upper limit for the volume, read from the character's income in init; a value of zero makes
     * Max do nothing.
     */
    private double jobIncome;
    private Stat moneyStat;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(positiveButton.label,
                MIN_FONT_SIZE, MAX_FONT_SIZE, FONT_GRANULARITY, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(negativeButton.label,
                MIN_FONT_SIZE, MAX_FONT_SIZE, FONT_GRANULARITY, TypedValue.COMPLEX_UNIT_SP);
    }

    /**
     * Must run before onViewCreated, because init reads these fields only once.
     */
    public void configure(ExchangeSimulator simulator, boolean prepareForSale, Runnable actionBlock) {
        this.simulator = simulator;
        this.prepareForSale = prepareForSale;
        this.actionBlock = actionBlock;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_stock_exchange_wrapper;
    }

    public void init() {
        if (simulator == null) {
            return;
        }
        simulator.pause();
        Activity activity = getActivity();
        LifeEngine.getSharedEngine(activity).pause();
        Session session = LifeEngine.getSharedEngine(activity).getSession();
        if (session == null) {
            return;
        }
        moneyStat = session.getStat("money_stat");
        priceInfo = simulator.getCurrentPriceInfo();
        if (priceInfo == null) {
            return;
        }
        priceLabel.setText(priceInfo.string);
        titleLabel.setText(prepareForSale ? R.string.label_title_sale : R.string.label_title_purchase);
        step = 1;
        // The text is written before the listener is added, so it does not run afterTextChanged;
        // the accept button is disabled directly instead.
        volumeTextField.setText("0");
        jobIncome = LifeEngine.getSharedEngine(activity).getSession().getCharacter().income(activity);
        positiveButton.setEnabled(false);
        volumeTextField.addTextChangedListener(this);
        // On focus, a lone 0 is cleared so that typing does not append to it; when focus leaves an
        // empty field, 0 is restored.
        volumeTextField.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (volumeTextField.getText().toString().equals("0")) {
                    volumeTextField.setText("");
                }
            } else {
                if (volumeTextField.getText().toString().equals("")) {
                    volumeTextField.setText("0");
                }
            }
        });
    }

    @OnClick(R.id.accept_button)
    public void onAccept() {
        // The dialog is dismissed before parsing, so every path below ends with the dialog closed.
        getDialog().dismiss();
        // Without price info, no transaction opens; both are resumed and the callback runs.
        if (priceInfo == null) {
            resumeAndRunAction();
            return;
        }
        String valueText = volumeTextField.getText().toString();
        if (TextUtils.isEmpty(valueText)) {
            valueText = "0";
        }
        double value;
        try {
            value = Double.valueOf(valueText);
        } catch (NumberFormatException e) {
            // For unparseable text, the dialog is already dismissed and no transaction opens;
            // both are resumed and the callback runs.
            positiveButton.setEnabled(false);
            resumeAndRunAction();
            return;
        }
        // new BigDecimal(double) keeps the exact binary value of the parsed number; a whole volume
        // such as 12 becomes exactly 12.
        BigDecimal volume = new BigDecimal(value);
        ExchangeSimulator.TransactionType type = prepareForSale ?
                ExchangeSimulator.TransactionType.ZHTransactionTypeSell :
                ExchangeSimulator.TransactionType.ZHTransactionTypeBuy;
        simulator.openTransactionWithType(type, volume, priceInfo);
        resumeAndRunAction();
    }

    /**
     * Every accept path ends here: the simulator and the engine go on, then the callback runs.
     */
    private void resumeAndRunAction() {
        if (simulator != null) {
            simulator.resume();
        }
        LifeEngine.getSharedEngine(getActivity()).resume(getActivity());
        if (actionBlock != null) {
            actionBlock.run();
        }
    }

    /**
     * Unlike resumeAndRunAction, this handler runs the callback before the simulator and the
     * engine are resumed.
     */
    @OnClick({R.id.cancel_button, R.id.dismiss})
    public void onCancel() {
        getDialog().dismiss();
        if (actionBlock != null) {
            actionBlock.run();
        }
        if (simulator != null) {
            simulator.resume();
        }
        LifeEngine.getSharedEngine(getActivity()).resume(getActivity());
    }

    /**
     * Does nothing; the cancel and dismiss views are bound to onCancel instead.
     */
    @Override
    public void onCancelClicked() {

    }

    @OnClick(R.id.max_button)
    public void onMax() {
        AudioManager.getInstance(getActivity()).playClickSound();
        if (jobIncome == 0) {
            return;
        }
        // Enabling the button here is provisional: setNewVolume sets it again from the capped
        // value, so zero money leaves it disabled.
        positiveButton.setEnabled(true);
        setNewVolume(jobIncome);
    }

    @OnClick(R.id.left_arrow)
    public void onLeft() {
        // Steps from the current text by one. For example, 5 goes to 4, and 0 goes to -1, which
        // setNewVolume raises back to 0.
        setNewVolume(currentVolume().doubleValue() - step);
    }

    @OnClick(R.id.right_arrow)
    public void onRight() {
        setNewVolume(currentVolume().doubleValue() + step);
    }

    private BigDecimal currentVolume() {
        String text = volumeTextField.getText().toString();
        text = text.replace(",", "");
        if (text.equals("")) {
            text = "0";
        }
        return new BigDecimal(text);
    }

    private void setNewVolume(double value) {
        // The cast truncates toward zero, then the value is capped. With jobIncome 250.5 and money
        // 100.7, a request of 300 becomes 250 and then 100.
        int valueInt = (int) value;
        if (valueInt < 0) {
            valueInt = 0;
        } else if (valueInt > jobIncome) {
            valueInt = (int) jobIncome;
        }
        Activity activity = getActivity();
        if (moneyStat != null && valueInt > moneyStat.getValue(activity)) {
            valueInt = (int) moneyStat.getValue(activity);
        }
        // setText re-enters afterTextChanged. The written value never exceeds jobIncome or the
        // money's whole part, so that call does not loop back here.
        volumeTextField.setText(String.valueOf(valueInt));
        positiveButton.setEnabled(valueInt > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String string = s.toString();
        if (string.length() == 0) {
            positiveButton.setEnabled(false);
            return;
        }
        // Dots and commas are dropped before parsing, so 1.5 is read as 15 and 1,000 as 1000.
        string = string.replace(".", "");
        string = string.replace(",", "");
        int valueInt;
        try {
            // Text that does not parse as an int, including a value above Integer.MAX_VALUE,
            // returns without changing the button state.
            valueInt = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return;
        }
        // Typed values above income or money are capped by setNewVolume, as Max is.
        if (valueInt > jobIncome || moneyStat != null && valueInt > (int) moneyStat.getValue(getActivity())) {
            setNewVolume(jobIncome);
            return;
        }
        // Stripping the zeros leaves text only if some other digit is present: 000 disables
        // accept, and 100 enables it.
        string = string.replace("0", "");
        positiveButton.setEnabled(string.length() > 0);
    }
}
