/*
 * Runs one simulated trade on a live price chart. Values come from a ValueGenerator and go to the
 * GraphController, which animates each segment and reports every step's price back through
 * updatePrice; it then asks for the next segment through didEndDrawingLine. Opening a trade debits
 * the deposit from the money stat and tunes the generator; each price update recomputes the
 * running income and closes the trade once the gain or loss passes the deposit. Closing credits
 * deposit plus income to the session and resets the generator and pointer. Description, deposit,
 * income and the open-trade flag are pushed to registered listeners on every change; presentInView
 * must run first, since it creates the generator.
 */
package com.zalmerio.zero2hero.view.stock;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.GameManager;
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager;
import com.jjoe64.graphview.GraphView;

import java.math.BigDecimal;
import java.util.ArrayList;

@SuppressWarnings("RedundantIfStatement")
public class ExchangeSimulator implements GraphController.GraphViewControllerDelegate {

    private Context context;
    private GraphController graphViewController;
    private ValueGenerator valueGenerator;

    /**
     * Text for the current trade state; it is only replaced through setTransactionDescription so
     * listeners stay in step.
     */
    private String transactionDescription;
    /**
     * Amount staked on the open trade, zero when none is open; updatePrice uses it both to scale
     * income and to cap it in each direction.
     */
    private BigDecimal deposit;
    /**
     * Running profit or loss of the open trade; it is reset to zero after a close with non-zero
     * income.
     */
    private BigDecimal openTransactionIncome;
    /**
     * Direction of the trade; null until the first openTransactionWithType, which makes
     * updatePrice skip its work.
     */
    private TransactionType type;
    private ExchangeSimulatorDelegate delegate;

    private boolean hasTransaction;
    /**
     * Lets pause and resume forward to the graph controller only on a real change of state.
     */
    private boolean paused;

    private ArrayList<DescriptionChangeListener> dChangeListeners = new ArrayList<>();
    private ArrayList<BDChangeListener> openTransactionIncomeChangeListeners = new ArrayList<>();
    private ArrayList<BDChangeListener> depositChangeListeners = new ArrayList<>();
    private ArrayList<HasTrChangeListener> hasTransactionChangeListeners = new ArrayList<>();

    public enum TransactionType {
        ZHTransactionTypeDefault,
        ZHTransactionTypeBuy,
        ZHTransactionTypeSell
    }

    public enum PointerViewType {
        ZHPointerViewTypeDefault,
        ZHPointerViewTypeBuyTransaction,
        ZHPointerViewTypeSellTransaction
    }

    public interface ExchangeSimulatorDelegate {
        void transactionDidCloseWithAmount(Double amount, Double tradingBonus, TransactionType type);
    }

    /**
     * Setters are used so every field starts non-null; the listener lists are still empty here, so
     * nobody is notified.
     */
    ExchangeSimulator(Context context) {
        this.context = context;
        setTransactionDescription(context.getString(R.string.label_simulator_no_transaction));
        setOpenTransactionIncome(0d);
        setDeposit(BigDecimal.ZERO);
        paused = false;
    }

    void presentInView(final Activity activity, final GraphController graphViewController, final GraphView graphView) {

        this.graphViewController = graphViewController;

        // The setup is posted to the view's UI thread to run later; if clean() runs first, the
        // controller is null and the setup is skipped.
        graphView.post(() -> {

            if (ExchangeSimulator.this.graphViewController == null) {
                return;
            }

            ExchangeSimulator.this.graphViewController.configureWithDelegate(activity, graphView, ExchangeSimulator.this);
            valueGenerator = new ValueGenerator();
            valueGenerator.configureWithY(ExchangeSimulator.this.graphViewController.getInitialY());

            // Starts the chain: each finished segment calls didEndDrawingLine, which draws the
            // next one.
            drawNewLine();
        });
    }

    LegendView.PriceInfo getCurrentPriceInfo() {
        return graphViewController.getCurrentPriceInfo();
    }

    void openTransactionWithType(TransactionType type, BigDecimal resultDeposit, LegendView.PriceInfo info) {

        // The type is stored before the null check, so a null info still sets the direction that
        // updatePrice reads, while nothing else changes.
        this.type = type;
        if (info == null) {
            return;
        }

        // Commas become dots so a price formatted with a comma separator reads with a decimal
        // point in the description.
        final String priceStr = info.string != null ? info.string.replace(",", ".") : info.string;

        graphViewController.addTransactionPointerWithType(type == TransactionType.ZHTransactionTypeBuy ?
                        PointerViewType.ZHPointerViewTypeBuyTransaction :
                        PointerViewType.ZHPointerViewTypeSellTransaction
                ,
                info
        );
        setTransactionDescription(String.format(context.getString(type == TransactionType.ZHTransactionTypeBuy
                ? R.string.label_format_simulator_desc_buy : R.string.label_format_simulator_desc_sell), priceStr));

        // The deposit is set before the session lookup; with no session the trade shows its
        // deposit, but no money is debited and the generator is not tuned.
        setDeposit(resultDeposit);

        Session session = LifeEngine.getSharedEngine(context).getSession();
        if (session == null) {
            return;
        }
        // The stake leaves the money stat now and comes back, together with any income, in
        // closeTransaction.
        session.getStat("money_stat").updateValue(context, -resultDeposit.doubleValue());

        final boolean isTradingPro = session.isTradingPro(context);
        Double probability = GameManager.getSharedManager()
                .favorableProbabilityForType(context, GameManager.SimulatorType.STOCK);
        if (probability == null) {
            probability = 0d;
        }
        final float bonus = GameManager.getSharedManager().getTradingProbabilityBonus();
        // A trading pro has the probability raised by bonus percent of its magnitude; e.g.
        // probability 0.4 with bonus 10 gives 0.4 + 10/100 * 0.4 = 0.44, and -0.4 gives -0.36.
        double fProb = isTradingPro ? probability + bonus / 100 * Math.abs(probability) : probability;

        valueGenerator.setFavorableProbability(fProb);
        valueGenerator.setBargainingPrice(info.value);
        valueGenerator.setType(type);
        // Both counters start from zero for this trade and are written to the log when it closes.
        valueGenerator.clearAmountOfSpecialPrices();
        valueGenerator.clearAmountOfPrices();


        if (TutorialManager.getSharedManager(context).isFreeGame()) {
            LifeEngine.getSharedEngine(context).getSession().getSettings().getCurrentJobStatistic().increaseExchangeBets();
        }

        // Set last, so listeners see the open flag only after the description, deposit and
        // generator are ready.
        setHasTransaction(true);
    }

    /**
     * Settles an open trade. The deposit is always credited back; income, logs and the delegate run
     * only for non-zero income. Generator,
     * description, deposit and pointer are reset for any open trade, unless the session is
     * missing.
     */
    void closeTransaction() {
        // With no open trade or a null context the call does nothing, which lets prepareForRenew
        // call it at any time.
        if (hasTransaction && context != null) {
            Session session = LifeEngine.getSharedEngine(context).getSession();
            if (session == null) {
                return;
            }
            if (!openTransactionIncome.equals(BigDecimal.ZERO)) {
                // Snapshot taken before the pro bonus; the delegate receives this plain value, and
                // the bonus is passed separately.
                BigDecimal realOpenIncome = new BigDecimal(openTransactionIncome.toString());

                double tradingBonus = 0;
                // The bonus applies only to a trading pro with positive income; e.g. income 50 and
                // a trading bonus factor of 0.1 add 5, so 55 is counted.
                if (session.isTradingPro(context) && realOpenIncome.signum() == 1) {
                    tradingBonus = openTransactionIncome.floatValue() * GameManager.getSharedManager().getTradingBonus();
                    setOpenTransactionIncome(openTransactionIncome.floatValue() + tradingBonus);
                }

                // Deposit plus income is credited; e.g. deposit 100 and income -30 give back 70.
                BigDecimal result = openTransactionIncome.add(deposit);
                Stat moneyStat = session.getStat("money_stat");

                if (TutorialManager.getSharedManager(context).isFreeGame()) {
                    session.getSettings().getCurrentJobStatistic().updateExchangeValue(result.doubleValue());
                }

                moneyStat.updateValue(context, result.doubleValue());

                session.logMessage(String.format("Deposit: %f | Result: %f", deposit, result), "EXCHANGE");

                String sign = result.equals(BigDecimal.ZERO) ? "-" : "+";
                String format = "Result: %s | Lvl/iP.: %f/%f (specials: %d/%d) | Diff: %f | Type: %s";
                String log = String.format(
                        format,
                        sign,
                        GameManager.getSharedManager().diffForType(GameManager.SimulatorType.STOCK),
                        GameManager.getSharedManager().favorableProbabilityForType(context, GameManager.SimulatorType.STOCK),
                        valueGenerator.getAmountOfSpecialPrices(),
                        valueGenerator.getAmountOfPrices(),
                        openTransactionIncome.floatValue(),
                        valueGenerator.getType() == TransactionType.ZHTransactionTypeBuy ? "Buy" : "Sell"
                );
                session.logMessage(log, "EXCHANGE");
                Log.i("Exchange Simulator", log);
                // The session's running exchange income grows by this trade's income, pro bonus
                // included.
                session.updateExchangeNewValue(openTransactionIncome.doubleValue());
                session.setExchangeIncome(context, session.getExchangeIncome() + openTransactionIncome.floatValue());

                // The delegate hears of the close only after the money stat and session totals are
                // updated.
                if (delegate != null) {
                    delegate.transactionDidCloseWithAmount(realOpenIncome.doubleValue(), tradingBonus,
                            valueGenerator.getType());
                }

                // Income and type are reset only in this branch; a zero-income close keeps the
                // last type.
                setOpenTransactionIncome(0d);
                type = TransactionType.ZHTransactionTypeDefault;
            } else {
                // With zero income only the deposit goes back to the money stat.
                session.getStat("money_stat").updateValue(context, deposit.doubleValue());
            }

            // The generator's trade price and probability go to null until the next trade sets
            // them again.
            valueGenerator.setFavorableProbability(null);
            valueGenerator.setBargainingPrice(null);
            setTransactionDescription(context.getString(R.string.label_simulator_no_transaction));
            setDeposit(BigDecimal.ZERO);
            graphViewController.removeTransactionPointer();

            // Cleared last, in the same order openTransactionWithType sets it.
            setHasTransaction(false);
        }
    }

    public void resume() {
        // Only a paused simulator forwards the call, and the controller then reposts its step
        // runnable.
        if (!paused) {
            return;
        }
        paused = false;
        graphViewController.resumeAnimation();
    }

    public void pause() {
        if (paused) {
            return;
        }
        paused = true;
        graphViewController.pauseAnimation();
    }

    /**
     * Drops the controller and generator; calls that use them, such as resume or
     * getCurrentPriceInfo, must not follow.
     */
    void clean() {
        graphViewController = null;
        valueGenerator = null;
    }

    void prepareForRenew() {
        // The open trade is settled before pausing, so the deposit is returned before the chart
        // stops.
        closeTransaction();
        pause();
    }


    private void drawNewLine() {
        // Draws to the generator's current value, then advances it so the next call gets a new
        // target.
        graphViewController.drawLineToY(valueGenerator.getPair());
        valueGenerator.generateNextPair(true);
    }

    void setDelegate(ExchangeSimulatorDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void didEndDrawingLine() {
        drawNewLine();
    }

    void addTransactionListener(DescriptionChangeListener dcListener) {
        // Each new listener gets the current value at once, so it does not wait for the next
        // change; the other add methods work the same way.
        dChangeListeners.add(dcListener);
        dcListener.onChange(transactionDescription);
    }

    private void setTransactionDescription(String transactionDescription) {
        this.transactionDescription = transactionDescription;
        for (DescriptionChangeListener dcListener : dChangeListeners) {
            if (dcListener != null) {
                dcListener.onChange(transactionDescription);
            }
        }
    }

    public interface DescriptionChangeListener {
        void onChange(String description);
    }

    void addDepositListener(BDChangeListener dpcListener) {
        depositChangeListeners.add(dpcListener);
        dpcListener.onChange(deposit.doubleValue());
    }

    void addOTListener(BDChangeListener otcListener) {
        openTransactionIncomeChangeListeners.add(otcListener);
        otcListener.onChange(openTransactionIncome.doubleValue());
    }

    private void setOpenTransactionIncome(Double openTransactionIncome) {
        // BigDecimal(double) keeps the exact binary value of the double; listeners receive the
        // original Double.
        this.openTransactionIncome = new BigDecimal(openTransactionIncome);
        for (BDChangeListener otcListener : openTransactionIncomeChangeListeners) {
            if (otcListener != null) {
                otcListener.onChange(openTransactionIncome);
            }
        }
    }

    void addHasTrL(HasTrChangeListener tpcListener) {
        hasTransactionChangeListeners.add(tpcListener);
        tpcListener.onChange(hasTransaction);
    }

    public interface HasTrChangeListener {
        void onChange(Boolean has);
    }

    private void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
        for (BDChangeListener dpcListener : depositChangeListeners) {
            if (dpcListener != null) {
                dpcListener.onChange(deposit.doubleValue());
            }
        }
    }

    /**
     * Called on every animation step; income is the price move in the trade's favour times 1000,
     * scaled by deposit over exchange points and by the profit multiplier. E.g. a buy at 1.2000
     * now at 1.2010, deposit 100, points 100, multiplier 1 gives 0.001 * 1000 * 1 * 1 = 1. A zero
     * transaction value or a null type skips everything.
     */
    @Override
    public void updatePrice(double currentPrice, double transactionValue) {
        if (transactionValue != 0 && type != null) {
            double profit = 0;

            switch (type) {
                case ZHTransactionTypeSell:
                    profit = transactionValue - currentPrice;
                    break;
                case ZHTransactionTypeBuy:
                    profit = currentPrice - transactionValue;
                    break;
            }

            profit = profit * 1000;

            profit = profit * (deposit.doubleValue() / GameManager.getSharedManager().getExchangePoints()) *
                    GameManager.getSharedManager().getExchangeProfitMultiplier();

            setOpenTransactionIncome(profit);
            // A gain or loss beyond the deposit closes the trade with income capped at plus or
            // minus the deposit.
            if (profit > deposit.doubleValue()) {
                openTransactionIncome = deposit;
                closeTransaction();
            } else if (profit < -deposit.doubleValue()) {
                setOpenTransactionIncome(-deposit.doubleValue());
                closeTransaction();
            }
        }
    }

    boolean isHasTransaction() {
        return hasTransaction;
    }

    private void setHasTransaction(boolean hasTransaction) {
        this.hasTransaction = hasTransaction;
        for (HasTrChangeListener tpcListener : hasTransactionChangeListeners) {
            if (tpcListener != null) {
                tpcListener.onChange(hasTransaction);
            }
        }
    }

    /**
     * Receives deposit and income values; both kinds of listener share this interface.
     */
    public interface BDChangeListener {
        void onChange(Double d);
    }
}
