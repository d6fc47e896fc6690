package com.zalmerio.zero2hero.view.stock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.TextViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.ads.AdsManager;
import com.zalmerio.zero2hero.manager.analytics.Analytics;
import com.zalmerio.zero2hero.manager.tutorial.TutorialFocus;
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager;
import com.zalmerio.zero2hero.manager.tutorial.TutorialParameters;
import com.zalmerio.zero2hero.util.Visuals;
import com.zalmerio.zero2hero.view.base.BadgeButton;
import com.zalmerio.zero2hero.view.base.activity.LifeActivity;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zalmerio.zero2hero.view.casino.LastWinController;
import com.zalmerio.zero2hero.view.game.ExchangeLackMoneyView;
import com.zalmerio.zero2hero.view.game.StatusBarController;
import com.jjoe64.graphview.GraphView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockActivity extends LifeActivity implements StatusBarController,
                                                           LastWinController.LastWinViewControllerDelegate,
                                                           TutorialManager.TutorialSupply,
                                                           AdsManager.AdAvailabilityListener {

    @BindView(R.id.graph)
    GraphView   graphView;
    @BindView(R.id.transaction_label)
    TextView    transactionLabel;
    @BindView(R.id.deposit_label)
    TextView    depositLabel;
    @BindView(R.id.income_pre)
    TextView    incomePre;
    @BindView(R.id.income_label)
    TextView    incomeLabel;
    @BindView(R.id.close_button)
    TextButton  closeButton;
    @BindView(R.id.buy_button)
    TextButton  buyButton;
    @BindView(R.id.sell_button)
    TextButton  sellButton;
    @BindView(R.id.lack_money)
    ExchangeLackMoneyView lackMoneyView;
    @BindView(R.id.history_recycler)
    RecyclerView                           historyRecycler;
    @BindView(R.id.legend_view)
    LegendView                             legendView;
    @BindView(com.zalmerio.trickygoblins.R.id.guideline_v_left)
    Guideline leftGuideline;
    @BindView(com.zalmerio.trickygoblins.R.id.guideline_v_right)
    Guideline                              rightGuideline;
    @BindView(com.zalmerio.trickygoblins.R.id.stockPro)               ImageView               stockPro;
    @BindView(R.id.badge)
    BadgeButton               badge;

    private GraphController    graphController;
    private ExchangeSimulator  exchangeSimulator;
    private LastWinController  lastWinController;
    private Date               startDate;
    private Date               pauseDate;
    private List<View>         viewsToCover;
    private boolean            ignoreTouches  = false;

    private static final int MIN_FONT_SIZE  = 1;
    private static final int MAX_FONT_SIZE  = 14;
    private static final int FONT_GRANULARITY = 1;

    private BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing it is read as false, which pauses the simulator.
            onResumeBroadcast(intent.getBooleanExtra("extra_resume", false));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock);
        ButterKnife.bind(this);

        tuneStatusBar();

        titleText.setText(R.string.navigation_title_exchange_market);
        closeButton.setEnabled(false);
        startDate = new Date();
        // Without a session everything below is skipped. The views list, the broadcast receiver,
        // the ad listener and the label sizing are never set up.
        if (engine.getSession() == null) return;
        configureProButton();

        viewsToCover = new ArrayList<>();
        viewsToCover.add(transactionLabel);
        viewsToCover.add(incomeLabel);
        viewsToCover.add(incomePre);
        viewsToCover.add(depositLabel);
        viewsToCover.add(closeButton);
        viewsToCover.add(buyButton);
        viewsToCover.add(sellButton);
        viewsToCover.add(historyRecycler);

        onResumeBroadcast(engine.isResumed());
        LocalBroadcastManager.getInstance(StockActivity.this).registerReceiver(resumeReceiver,
                new IntentFilter("com.zalmerio.zero2hero.RESUME"));
        engine.getAdsManager(this).addRewardedAdAvailabilityListener(this);


        // Each button label allows two lines and auto-sizes between 1 and 14 sp in 1 sp steps.
        closeButton.label.setLines(2);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(closeButton.label,
                MIN_FONT_SIZE,
                MAX_FONT_SIZE,
                FONT_GRANULARITY, TypedValue.COMPLEX_UNIT_SP);
        buyButton.label.setLines(2);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(buyButton.label,
                MIN_FONT_SIZE,
                MAX_FONT_SIZE,
                FONT_GRANULARITY, TypedValue.COMPLEX_UNIT_SP);
        sellButton.label.setLines(2);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(sellButton.label,
                MIN_FONT_SIZE,
                MAX_FONT_SIZE,
                FONT_GRANULARITY, TypedValue.COMPLEX_UNIT_SP);

        // Exchange launches are counted only in free game mode.
        if (TutorialManager.getSharedManager(this).isFreeGame()) {
            LifeEngine.getSharedEngine(this).getSession().getSettings()
                  .getCurrentJobStatistic().increaseExchangeLaunch();
        }
    }

    private boolean showAd = false;
    /**
     * The button has three states. With the product owned it is shown with no badge. With pro bets
     * left the badge shows the count. Otherwise it is an ad button, visible only while a rewarded
     * ad is available.
     */
    private void configureProButton() {
        Session session = engine.getSession();
        if (session == null) return;

        if (session.hasTradingProProduct(this)) {
            stockPro.setVisibility(View.VISIBLE);
            stockPro.setImageResource(R.drawable.ic_boost_percent);
            showAd = false;
            badge.setVisibility(View.INVISIBLE);
        } else if (session.proBetsLeft(this) > 0){
            stockPro.setVisibility(View.VISIBLE);
            stockPro.setImageResource(R.drawable.ic_boost_percent);
            showAd = false;
            badge.setBadgeNum(String.valueOf(session.proBetsLeft(this)));
            badge.setBadgeBackgroundResource(R.drawable.ic_boost_badge);
            badge.setVisibility(View.VISIBLE);
        } else {
            stockPro.setImageResource(R.drawable.ic_boost_ad);
            showAd = true;
            badge.setVisibility(View.INVISIBLE);
            // onAvailabilityChanged calls this method again, so visibility follows later changes
            // in ad availability.
            boolean available = engine.getAdsManager(this).isRewardedAdAvailable();
            stockPro.setVisibility(available ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @OnClick(R.id.stockPro)
    public void onProClicked() {
        if (showAd) {
            engine.getAdsManager(this).showProSimulatorRewardedAd(
                    () -> {
                        Session session = engine.getSession();
                        if (session != null) {
                            // The reward grants 10 pro bets. configureProButton is passed as the
                            // second callback so the button can refresh afterwards.
                            session.setProBetsLeft(this, 10);
                        }
                    }, this::configureProButton, AdsManager.AdType.PRO_STOCK
            );
        }
    }

    private void tuneStatusBar() {
        ConstraintSet set = new ConstraintSet();
        set.clone(rootView);
        // The status bar pager's width-to-height ratio is 7:1 on tablets and 5:1 elsewhere.
        set.setDimensionRatio(statusBarPager.getId(), Visuals.isTablet() ? "7:1" : "5:1");
        set.applyTo(rootView);

        statusBarPager.setup(false);
    }

    private void tuneForTablets() {
        // This leaves 12% margins on each side, so the content spans the middle 76%.
        leftGuideline.setGuidelinePercent(0.12f);
        rightGuideline.setGuidelinePercent(0.88f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeStock();
        // The tutorial check waits 300 ms after resume instead of running in the same frame.
        buyButton.postDelayed(this::showTutorialViewIfNeeded, 300);
    }

    private void resumeStock() {
        // finish() sets historyRecycler to null, so a resume after finishing does nothing.
        if (historyRecycler == null) return;
        // graphController must exist before presentInView gets it. The simulator, bindings and
        // history list are built only on the first resume. Later resumes only restart the
        // simulator.
        if (graphController == null) {
            graphView.setLegendView(legendView);
            graphController = new GraphController();
        }
        if (exchangeSimulator == null) {
            exchangeSimulator = new ExchangeSimulator(this);
            exchangeSimulator.presentInView(this, graphController, graphView);
            configureBindings();
            lastWinController = new LastWinController(this, this);
            lastWinController.setLightTheme();
            historyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            historyRecycler.setAdapter(lastWinController);
            // lastWinController is created just above, so it can be installed as the delegate
            // here.
            exchangeSimulator.setDelegate(lastWinController);
        } else {
            exchangeSimulator.resume();
        }
        graphController.onResume();
        // Exclude the paused period from the measured trading time
        if (pauseDate != null) {
            // Worked example: started at 0 s, paused at 40 s and resumed at 100 s gives dif = 40
            // s, so startDate moves to 60 s. At 110 s the elapsed time reads 50 s, not 110 s.
            long dif = Math.abs(pauseDate.getTime() - startDate.getTime());
            startDate = new Date(new Date().getTime() - dif);
            pauseDate = null;
        }
    }

    @Override
    public void onPause() {
        pauseStock();
        logEventIfNeeded();
        super.onPause();
    }

    private void pauseStock() {
        if (graphController != null) {
            graphController.onPause();
        }
        if (exchangeSimulator != null) {
            exchangeSimulator.pause();
        }
        // resumeStock reads and clears this on the next resume. A second pause before a resume
        // just overwrites it with the later time.
        pauseDate = new Date();
    }

    private void configureBindings() {
        exchangeSimulator.addTransactionListener(new TransactionListener(transactionLabel, this));
        exchangeSimulator.addDepositListener(new DepositListener(depositLabel, this));
        exchangeSimulator.addOTListener(new OTListener(incomeLabel, this));
        exchangeSimulator.addHasTrL(new HasTrL(closeButton, buyButton, sellButton));
    }

    @Override
    @SuppressWarnings("All")
    protected void onDestroy() {
        // The receiver is nulled after unregistering, so a second pass makes no second call.
        if(resumeReceiver != null){
            LocalBroadcastManager.getInstance(StockActivity.this)
                  .unregisterReceiver(resumeReceiver);
            resumeReceiver = null;
        }
        engine.getAdsManager(this).removeRewardedAdAvailabilityListener(this);
        super.onDestroy();
    }

    private void onResumeBroadcast(boolean isResume) {
        if (exchangeSimulator == null) return;
        if (isResume) {
            exchangeSimulator.resume();
        } else {
            exchangeSimulator.pause();
        }
    }

    /**
     * Weak references keep the simulator's listener list from holding the buttons. If any of them
     * has been collected, the update is skipped.
     */
    private static class HasTrL implements ExchangeSimulator.HasTrChangeListener {
        WeakReference<TextButton> closeButtonRef;
        WeakReference<TextButton> buyButtonRef;
        WeakReference<TextButton> sellButtonRef;

        HasTrL(TextButton closeButton, TextButton buyButton, TextButton sellButton) {
            closeButtonRef = new WeakReference<>(closeButton);
            buyButtonRef = new WeakReference<>(buyButton);
            sellButtonRef = new WeakReference<>(sellButton);
        }

        @Override
        public void onChange(Boolean hasTransaction) {
            TextButton closeButton = closeButtonRef.get();
            TextButton buyButton = buyButtonRef.get();
            TextButton sellButton = sellButtonRef.get();
            if (closeButton == null || buyButton == null || sellButton == null) return;
            // While a transaction is open only close is enabled. Otherwise only buy and sell are
            // enabled.
            closeButton.setEnabled(hasTransaction);
            buyButton.setEnabled(!hasTransaction);
            sellButton.setEnabled(!hasTransaction);
        }
    }

    private static class OTListener implements ExchangeSimulator.BDChangeListener {
        WeakReference<TextView>  textViewRef;
        WeakReference<Context> contextRef;

        OTListener(TextView textView, Context context) {
            textViewRef = new WeakReference<>(textView);
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onChange(Double aDouble) {
            TextView textView = textViewRef.get();
            Context context = contextRef.get();
            if (textView == null || context == null) return;
            // String.format here uses the default locale, so the decimal separator follows the
            // device.
            String text = String.format(context.getString(R.string.label_format_simulator_income), aDouble);
            textView.setText(text);
            // Positive values are green, negative ones red, and exactly zero is white.
            if (aDouble > 0) {
                textView.setTextColor(context.getResources().getColor(R.color.light_green));
            } else if (aDouble < 0) {
                textView.setTextColor(context.getResources().getColor(R.color.bet_red));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }

    private static class DepositListener implements ExchangeSimulator.BDChangeListener {
        WeakReference<TextView>  textViewRef;
        WeakReference<Context> contextRef;

        DepositListener(TextView textView, Context context) {
            textViewRef = new WeakReference<>(textView);
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onChange(Double aDouble) {
            TextView textView = textViewRef.get();
            Context context = contextRef.get();
            if (textView == null || context == null) return;
            String text = String.format(context.getString(R.string.label_format_simulator_deposit), aDouble);
            textView.setText(text);
        }
    }

    private static class TransactionListener implements ExchangeSimulator.DescriptionChangeListener {
        WeakReference<TextView>  transactionRef;
        WeakReference<Context> contextRef;

        TransactionListener(TextView textView, Context context) {
            transactionRef = new WeakReference<>(textView);
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onChange(String s) {
            TextView textView = transactionRef.get();
            Context context = contextRef.get();
            if (textView == null || context == null) return;
            String text = String.format(context.getString(R.string.label_format_simulator_transaction), s);
            textView.setText(text);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While set, every touch event is consumed before it reaches any view. Only the tutorial
        // delays set this flag.
        if (ignoreTouches) return true;
        return super.dispatchTouchEvent(ev);
    }

    private void showModalForSale(boolean isSale) {
        showExchangeLots(exchangeSimulator, isSale, () -> {
            // A transaction opened during an exchange tutorial step blocks touches for 2 s before
            // the tutorial shows. Every other case shows it at once.
            if (exchangeSimulator != null && exchangeSimulator.isHasTransaction() &&
                  TutorialManager.STEPS.Companion.isExchangeSteps(TutorialManager.getSharedManager(this).getCurrentStep())) {
                ignoreTouches = true;
                buyButton.postDelayed(() -> {
                    ignoreTouches = false;
                    showTutorialViewIfNeeded();
                }, 2000);
            } else {
                showTutorialViewIfNeeded();
            }
        });
    }

    @OnClick(R.id.sell_button)
    public void onSellButtonClicked() {
        showModalForSale(true);
    }

    @OnClick(R.id.buy_button)
    public void onBuyButtonClicked() {
        showModalForSale(false);
    }

    @OnClick(R.id.close_button)
    public void onCloseButtonClicked() {
        if (exchangeSimulator == null) return;
        exchangeSimulator.closeTransaction();
        // The exact compare is against zero money. Only then are the trading views hidden and
        // replaced by the lack-money view. The donate and ad handlers below restore them.
        boolean isZero = engine.getSession().getStat("money_stat")
              .getValue(this) == 0;
        if (isZero) {
            for (View view : viewsToCover) {
                view.setVisibility(View.INVISIBLE);
            }
            lackMoneyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void finishSpinAnimation() {

    }

    @Override
    public void finishBetWithProfit(double lastWon) {

    }

    @Override
    public void didInsertCell(View cell) {
        // The newest cell sits at position 0, so this keeps it in view.
        historyRecycler.scrollToPosition(0);
        // Each inserted history cell uses up one pro bet while pro mode is on. Owners of the
        // trading pro product are never charged.
        if (!engine.getSession().hasTradingProProduct(this) && engine.getSession().isTradingPro(this)) {
            int value = engine.getSession().proBetsLeft(this);
            engine.getSession().setProBetsLeft(this, value - 1);
            configureProButton();
        }
    }

    public void showExchangeLots(ExchangeSimulator sim, boolean isSale, Runnable finishBlock) {
        StockExchangeDialog fragment = new StockExchangeDialog();
        fragment.configure(sim, isSale, finishBlock);
        showFragment(fragment, "dialog_stock_exchange");
    }

    @Optional
    @OnClick(R.id.lack_money_donate_button)
    public void onLackMoneyDonateClicked() {
        showPurchases();
        for (View view : viewsToCover) {
            view.setVisibility(View.VISIBLE);
        }
        lackMoneyView.setVisibility(View.GONE);
    }

    @Optional
    @OnClick(R.id.lack_money_ads_button)
    public void onLackMoneyAdsClicked() {
        engine.getAdsManager(this).showFreeMoneyAd();
        for (View view : viewsToCover) {
            view.setVisibility(View.VISIBLE);
        }
        lackMoneyView.setVisibility(View.GONE);
    }

    private void logEventIfNeeded() {
        if (startDate != null) {
            Date finishDate = new Date();
            // Whole seconds, truncated. startDate is not reset here, so every pause logs the total
            // since start. Pausing at 30 s and again at 70 s logs 30 and then 70.
            long dif = Math.abs(finishDate.getTime() - startDate.getTime()) / 1000;
            Analytics.logEvent(this, Analytics.AnalyticsEvent.EXCHANGE_MARKET_TRADING_TIME, dif);
        }
    }

    @Override
    public void finish() {
        if (exchangeSimulator != null) {
            // The simulator is cleaned and the fields are nulled so that a late resumeStock
            // returns early.
            exchangeSimulator.prepareForRenew();
            exchangeSimulator.clean();
        }
        exchangeSimulator = null;
        historyRecycler = null;
        lastWinController = null;
        super.finish();
    }

    @Override
    public String name() {
        return "exchange";
    }

    private void showTutorialViewIfNeeded() {
        TutorialManager manager = TutorialManager.getSharedManager(this);
        if (manager.isFreeGame()) return;
        String step = manager.getCurrentStep();
        if (TutorialManager.STEPS.Companion.isExchangeSteps(step)) {
            // All touches are swallowed from here until the tutorial runnable runs. For the
            // transaction-open step that is about one second.
            this.ignoreTouches = true;
            Runnable showTutorial = () -> {
                this.ignoreTouches = false;
                // Pausing sets pauseDate, so time spent in the tutorial is left out of the logged
                // trading time once a completion block calls resumeStock.
                pauseStock();
                // If the graph still reports running after the first pause, the pause is applied
                // once more.
                if (!graphController.isPaused()) {
                    pauseStock();
                }
                manager.showIfNeeded(this);
            };
            if (TutorialManager.STEPS.Companion.getEXCHANGE_TRANSACTION_OPEN().equals(step)) {
                buyButton.postDelayed(showTutorial, 1000);
            } else {
                showTutorial.run();
            }
        }
    }

    @Override
    public TutorialParameters getParameters(String step) {
        TutorialParameters params = new TutorialParameters();
        // On completion the stock is resumed and the buy dialog opens, continuing the tutorial
        // into a purchase.
        if (TutorialManager.STEPS.Companion.getEXCHANGE_TRANSACTION_OPEN().equals(step)) {
            params.setTutorialFocus(new TutorialFocus(buyButton, buyButton));
            params.setCompletionBlock(() -> {
                resumeStock();
                touchGuard();
                showModalForSale(false);
            });
            return params;
        } else if (TutorialManager.STEPS.Companion.getEXCHANGE_TRANSACTION_WAIT().equals(step)) {
            params.setFocuses(
                  new ArrayList<TutorialFocus>() {{
                      add(new TutorialFocus(incomePre, incomePre));
                      add(new TutorialFocus(incomeLabel, incomeLabel));
                      add(new TutorialFocus(closeButton, closeButton));
                  }});
            params.setCompletionBlock(() -> {
                touchGuard();
                resumeStock();
                Analytics.logEvent(this, Analytics.AnalyticsEvent.EXCHANGE_MARKET_TUTORIAL_COMPLETED);
            });
            return params;
        }
        // Steps other than these two get no parameters.
        return null;
    }

    @Override
    public void onAvailabilityChanged(boolean isAvailable) {
        configureProButton();
    }
}
