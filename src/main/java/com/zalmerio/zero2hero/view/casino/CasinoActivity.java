package com.zalmerio.zero2hero.view.casino;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Message;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.engine.session.SessionSettings;
import com.zalmerio.zero2hero.manager.GameManager;
import com.zalmerio.zero2hero.manager.ads.AdsManager;
import com.zalmerio.zero2hero.manager.analytics.Analytics;
import com.zalmerio.zero2hero.manager.router.Router;
import com.zalmerio.zero2hero.manager.router.Warning;
import com.zalmerio.zero2hero.manager.router.WarningType;
import com.zalmerio.zero2hero.manager.tutorial.TutorialFocus;
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager;
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager.STEPS;
import com.zalmerio.zero2hero.manager.tutorial.TutorialParameters;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;
import com.zalmerio.zero2hero.util.Visuals;
import com.zalmerio.zero2hero.view.base.BadgeButton;
import com.zalmerio.zero2hero.view.base.activity.LifeActivity;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CasinoActivity extends LifeActivity implements RouletteSimulator.RouletteSimulatorTouchDelegate,
        ChipAdapter.CasinoSimulatorViewControllerDelegate, LastWinController.LastWinViewControllerDelegate,
        TutorialManager.TutorialSupply, AdsManager.AdAvailabilityListener
{
    // Constants
    private static final int FONT_GRANULARITY = 1;
    private static final int MAX_FONT_SIZE = 14;
    private static final int MIN_FONT_SIZE = 1;

    // Controls
    @BindView(R.id.wheel_view) WheelView wheelView;
    @BindView(R.id.history_recycler) RecyclerView historyRecycler;
    @BindView(R.id.reset_button) TextButton resetButton;
    @BindView(R.id.undo_button) TextButton undoButton;
    @BindView(R.id.spin_button) TextButton spinButton;
    @BindView(R.id.chip_recycler) RecyclerView chipRecycler;
    @BindView(R.id.cloth_view) ClothView clothView;
    @BindView(R.id.last_bet_label) TextView lastBetLabel;
    @BindView(R.id.bet_grid) BetTableView betTableView;
    @BindView(R.id.total_bet_label) TextView totalBetLabel;
    @BindView(R.id.guide) View guide;
    @BindView(R.id.lack_money) CasinoLackMoneyView lackMoneyView;

    @BindView(com.zalmerio.trickygoblins.R.id.casinoPro)
    ImageView casinoPro;

    @BindView(R.id.badge)
    BadgeButton badge;

    @BindView(com.zalmerio.trickygoblins.R.id.guideline_v_left)
    Guideline leftGuideline;

    @BindView(com.zalmerio.trickygoblins.R.id.guideline_v_right)
    Guideline rightGuideline;

    // Properties
    private RouletteSimulator rouletteSimulator;
    private ChipAdapter chipAdapter;
    private ChipType lastChipType;
    private List<View> viewsToCover;
    private int impossibleBetCount;

    private Date startDate;
    private Date pauseDate;

    // MARK: - Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casino);
        ButterKnife.bind(this);

        titleText.setText(R.string.navigation_title_casino);

        tuneStatusBar();

        impossibleBetCount = 0;

        betTableView.setup(this);

        animateWheelStartPosition();

        configureRoulette();
        configureBindings();

        // The roulette and bindings are built before this check on purpose: finish() calls into
        // rouletteSimulator, so it must exist before finishing on a missing session.
        if (engine.getSession() == null)
        {
            finish();
            return;
        }

        configureProButton();

        viewsToCover = new ArrayList<>();
        viewsToCover.add(betTableView);
        viewsToCover.add(wheelView);
        viewsToCover.add(totalBetLabel);
        viewsToCover.add(lastBetLabel);
        viewsToCover.add(historyRecycler);
        viewsToCover.add(chipRecycler);
        viewsToCover.add(spinButton);
        viewsToCover.add(resetButton);
        viewsToCover.add(undoButton);

        engine.getAdsManager(this).addRewardedAdAvailabilityListener(this);

        // Button labels shrink to fit, from 14 sp down to 1 sp in 1 sp steps.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(spinButton.label, MIN_FONT_SIZE,
                MAX_FONT_SIZE, FONT_GRANULARITY, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(resetButton.label, MIN_FONT_SIZE,
                MAX_FONT_SIZE, FONT_GRANULARITY, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(undoButton.label, MIN_FONT_SIZE,
                MAX_FONT_SIZE, FONT_GRANULARITY, TypedValue.COMPLEX_UNIT_SP);

        startDate = new Date();
        // In free-game mode, each screen launch is counted in the current job statistic. In the
        // same mode, each spin is counted in onSpinClicked.
        boolean freeGame = TutorialManager.getSharedManager(this).isFreeGame();
        if (freeGame) {
            engine.getSession().getSettings().getCurrentJobStatistic().increaseCasinoLaunch();
        }
    }

    /**
     * There are three states. With the pro product owned, the pro icon shows without a badge. With
     * pro spins left, the pro icon shows with the count on a badge. Otherwise the ad icon shows,
     * and only while a rewarded ad is available. This is re-run on ad availability changes, after
     * an ad is dismissed and after each pro spin is used.
     */
    private void configureProButton() {
        Session session = LifeEngine.getSharedEngine(this).getSession();
        if (session == null) return;

        if (session.hasCasinoProProduct(this)) {
            // Show pro icon.
            casinoPro.setVisibility(View.VISIBLE);
            casinoPro.setImageResource(R.drawable.ic_boost_percent);
            showAd = false;
            badge.setVisibility(View.INVISIBLE);
        } else if (session.proSpinsLeft(this) > 0) {
            // Show pro icon with counter.

            casinoPro.setVisibility(View.VISIBLE);
            casinoPro.setImageResource(R.drawable.ic_boost_percent);
            showAd = false;

            badge.setBadgeNum(String.valueOf(session.proSpinsLeft(this)));
            badge.setBadgeBackgroundResource(R.drawable.ic_boost_badge);
            badge.setVisibility(View.VISIBLE);
        } else {
            // Bonus spins finished.
            casinoPro.setImageResource(R.drawable.ic_boost_ad);
            showAd = true;
            badge.setVisibility(View.INVISIBLE);

            boolean isAvailable = engine.getAdsManager(CasinoActivity.this).isRewardedAdAvailable();
            casinoPro.setVisibility(isAvailable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean showAd = false;

    @OnClick(R.id.casinoPro)
    public void onProClicked() {
        // showAd is true only in the ad state, so taps are ignored while pro is owned or spins
        // remain.
        if (!showAd || isIgnoreTouch()) return;

        Runnable onLoaded = () -> {
            Session session = engine.getSession();

            if (session == null) return;

            // Watching the ad grants 10 pro spins. The button is refreshed on dismissal, not here.
            session.setProSpinsLeft(CasinoActivity.this, 10);
        };

        Runnable onDismissed = this::configureProButton;

        engine.getAdsManager(CasinoActivity.this).showProSimulatorRewardedAd(onLoaded, onDismissed,
                AdsManager.AdType.PRO_CASINO);
    }

    /**
     * Offline balance check that logs its results only. For each bet type it runs 1000 simulations
     * of 3 rounds of 22 spins each. The stored roulette value is cleared before the run and after
     * every round, so rounds do not share state.
     */
    private void splitTest()
    {
        LifeEngine.getSharedEngine(this).getSession().setRouletteNewValue(null);
        // Numbers bet on for each type. They are empty for the outside bets, which need no
        // specific numbers.
        Map<Bet.BetType, List<Integer>> testCases = new HashMap<Bet.BetType, List<Integer>>()
        {{
            put(Bet.BetType.RED, Collections.emptyList());
            put(Bet.BetType.BLACK, Collections.emptyList());
            put(Bet.BetType.EVEN, Collections.emptyList());
            put(Bet.BetType.ODD, Collections.emptyList());
            put(Bet.BetType.SMALL, Collections.emptyList());
            put(Bet.BetType.LARGE, Collections.emptyList());
            put(Bet.BetType.FROM_1_TO_12, Collections.emptyList());
            put(Bet.BetType.FROM_13_TO_24, Collections.emptyList());
            put(Bet.BetType.FROM_25_TO_36, Collections.emptyList());
            put(Bet.BetType.COLUMN_1, Collections.emptyList());
            put(Bet.BetType.COLUMN_2, Collections.emptyList());
            put(Bet.BetType.COLUMN_3, Collections.emptyList());
            put(Bet.BetType.SIXLINE, new ArrayList<Integer>() {{ add(4); add(5); add(6); add(7); add(8); add(9);}});
            put(Bet.BetType.CORNER, new ArrayList<Integer>() {{ add(4); add(5); add(6); add(7); add(8); add(9);}});
            put(Bet.BetType.STREET, new ArrayList<Integer>() {{ add(25); add(26); add(27); }});
            put(Bet.BetType.SPLIT, new ArrayList<Integer>() {{ add(17); add(20); }});
            put(Bet.BetType.STRAIGHT_UP, new ArrayList<Integer>() {{ add(15); }});
            put(Bet.BetType.ZERO, new ArrayList<Integer>() {{ add(0); }});
        }};
        for (Bet.BetType simBetType : new ArrayList<Bet.BetType>() {{
            add(Bet.BetType.RED);
            add(Bet.BetType.BLACK);
            add(Bet.BetType.EVEN);
            add(Bet.BetType.ODD);
            add(Bet.BetType.SMALL);
            add(Bet.BetType.LARGE);
            add(Bet.BetType.FROM_1_TO_12);
            add(Bet.BetType.FROM_13_TO_24);
            add(Bet.BetType.FROM_25_TO_36);
            add(Bet.BetType.COLUMN_1);
            add(Bet.BetType.COLUMN_2);
            add(Bet.BetType.COLUMN_3);
            add(Bet.BetType.SIXLINE);
            add(Bet.BetType.CORNER);
            add(Bet.BetType.STREET);
            add(Bet.BetType.SPLIT);
            add(Bet.BetType.STRAIGHT_UP);
            add(Bet.BetType.ZERO);
        }}) {
            String betTypeName = CasinoCore.betName(simBetType);
            List<Integer> betNumbers = testCases.get(simBetType);
            Integer simRounds = 3;
            Integer simSpinsPerRound = 22;
            Integer simCount = 1000;
            List<Integer> results = new ArrayList<>();

            for (Integer simIter = 0; simIter < simCount; ++simIter)
            {
                if (simIter % 100 == 0)
                {
                    Log.i("@CASINO_TEST", "iteration " + simIter);
                }
                Integer simWins = 0;
                for (Integer simRound = 0; simRound < simRounds; ++simRound)
                {
                    for (Integer spinIndex = 0; spinIndex < simSpinsPerRound; ++spinIndex)
                    {
                        // The value returned by testSpin is passed back in on the next spin, so it
                        // accumulates over all 66 spins of one simulation.
                        simWins = rouletteSimulator.testSpin(simWins, simBetType, betNumbers);
                    }
                    LifeEngine.getSharedEngine(this).getSession().setRouletteNewValue(null);
                }
                results.add(simWins);
            }
            Collections.sort(results, (o1, o2) -> o1.compareTo(o2));
            List<String> percents = new ArrayList<>();
            Integer summ = 0;
            for (Integer r : results)
            {
                // Share of the 66 spins, using integer division, so it is truncated. Example: 33
                // gives 33*100/66 = 50%, and 1 gives 1%.
                Integer result = r * 100 / (simRounds * simSpinsPerRound);
                percents.add(String.format("%d%%", result));
                summ += result;
            }
            // The average is the sum of the truncated percentages divided by simCount, which is
            // 1000.
            Log.i("@CASINO_TEST", String.format("^ %s \u2013 attempts: %d \u2013 avg: %f%%", betTypeName, percents.size(), (float) summ / (float) simCount));
        }
    }

    /**
     * A zero-duration animation first moves the wheel a full screen width to the left. After
     * layout, when its width is known, it slides to -93% of its width, leaving 7% visible.
     * Example: a 1000 px wheel ends at -930 px, with 70 px showing.
     */
    private void animateWheelStartPosition() {
        ObjectAnimator initWheelAnim = ObjectAnimator.ofFloat(wheelView, "translationX",
                -Visuals.getScreenWidth());
        initWheelAnim.setDuration(0);
        initWheelAnim.start();

        wheelView.post(() -> {
            ObjectAnimator wheelAnim = ObjectAnimator.ofFloat(wheelView, "translationX",
                    -wheelView.getWidth() * 0.93f);
            wheelAnim.setDuration(250);
            wheelAnim.start();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The time already spent before the pause is kept by moving startDate forward, so the
        // paused interval is not counted. Example: opened at 0 s, paused at 60 s, resumed at 200 s
        // gives pauseTime 60 and a new startDate of 140 s, so 60 s is still the elapsed time on
        // resume.
        if (pauseDate != null) {
            long pauseTime = Math.abs(pauseDate.getTime() - startDate.getTime());

            Date currDate = new Date();
            long newStartDate = currDate.getTime() - pauseTime;

            startDate = new Date(newStartDate);
            pauseDate = null;
        }

        showTutorialViewIfNeededWithDelay();
    }

    // MARK: - Private

    private void tuneStatusBar()
    {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootView);
        // The status bar pager height follows the width: 7:1 on tablets, 5:1 otherwise.
        constraintSet.setDimensionRatio(statusBarPager.getId(), Visuals.isTablet() ? "7:1" : "5:1");
        constraintSet.applyTo(rootView);
        statusBarPager.setup(false);
    }

    private void configureRoulette()
    {
        rouletteSimulator = new RouletteSimulator(this);
        rouletteSimulator.setAnimationEnabled(
                SharedPrefsHelper.getBoolean(this, "roulette_animation_enabled", true));

        LastWinController lastWinController = new LastWinController(this, this);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        historyRecycler.setAdapter(lastWinController);

        rouletteSimulator.present(wheelView, clothView, betTableView, lastWinController, this);
        chipAdapter = new ChipAdapter(this, this, rouletteSimulator,
                chipRecycler, rouletteSimulator.getChips());
        chipRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        chipRecycler.setAdapter(chipAdapter);
        clothView.setChipAdapter(chipAdapter);
    }

    private void configureBindings()
    {
        rouletteSimulator.addLastBetListener(lastBetAmount -> lastBetLabel.setText(
                String.format(getString(R.string.label_format_last_bet), lastBetAmount)));
        rouletteSimulator.addTotalBetListener(totalBetAmount -> totalBetLabel.setText(
                String.format(getString(R.string.label_format_total_bet), totalBetAmount)));
        rouletteSimulator.addButtonEnabledListener(buttonsEnabled ->
        {
            spinButton.setEnabled(buttonsEnabled);
            resetButton.setEnabled(buttonsEnabled);
            undoButton.setEnabled(buttonsEnabled);
        });
    }

    // MARK: - Actions

    private int tutorialSpins = 3;

    @OnClick(R.id.spin_button)
    public void onSpinClicked() {
        if (isIgnoreTouch()) {
            return;
        }

        chipAdapter.disable();
        rouletteSimulator.spin(null);
        tutorialSpins++;

        boolean freeGame = TutorialManager.getSharedManager(this).isFreeGame();
        if (freeGame) {
            LifeEngine.getSharedEngine(this).getSession().getSettings().getCurrentJobStatistic().increaseCasinoBets();
        }
    }

    @OnClick(R.id.reset_button)
    public void onResetClicked()
    {
        rouletteSimulator.reset(true);
    }

    @OnClick(R.id.undo_button)
    public void onUndoClicked()
    {
        rouletteSimulator.undo();
    }

    @Override
    public void finish()
    {
        // Pending bets are refunded, as Reset does, and the wheel delegate detached before the
        // screen closes. If a spin is still animating, its bets are not refunded and its end
        // handling is forced so the spin settles rather than being dropped.
        checkStatusIfNeeded();

        rouletteSimulator.reset(!rouletteSimulator.hasActiveSpin);
        rouletteSimulator.removeWheelDelegate();
        if (rouletteSimulator.hasActiveSpin)
        {
            rouletteSimulator.rotationDidEnd();
        }
        super.finish();
    }

    // MARK: - Listeners

    @Override
    public void chipDidSelectWithType(Chip chip, boolean isUser)
    {
        rouletteSimulator.setChip(chip);
        // The sound plays only when the user picks the chip, not when it is selected from code.
        if (isUser)
        {
            AudioManager.getInstance(this).playChipHandleSound();
        }
    }

    @Override
    public void finishBetWithProfit(double profit)
    {
        Session session = engine.getSession();
        if (session == null) return;

        SessionSettings settings = session.getSettings();
        // Losses are tracked only after the played-games counter passes the wait count. Until then
        // each result just increments that counter. A win clears the loss streak and amount but
        // keeps the played count.
        if (settings.getRoulettePlayedGames() > GameManager.getSharedManager().getCasinoLoseReturnWaitCount())
        {
            if (profit < 0)
            {
                int lostGames = settings.increaseRouletteLoseGames();
                // profit is negative here, so its negation adds a positive lost amount.
                settings.increaseRouletteLoseAmount(-profit);

                // When the loss streak reaches the refund count, a refund warning is forced.
                // Accepting or cancelling both reset all three counters. With no router, nothing
                // is reset, so the warning is tried again on the next loss.
                if (lostGames >= GameManager.getSharedManager().getCasinoLoseRefundCount())
                {
                    String message = getString(R.string.casino_refund_text);
                    Warning refundWarning = new Warning(new Message(this, message), WarningType.WarningTypeReturnCasinoLose);
                    Router router = Router.getSharedRouter();
                    if (router != null)
                    {
                        router.forceShowWarnings(refundWarning, new BaseDialog.OnAcceptListener()
                        {
                            @Override
                            public void onAcceptClick()
                            {
                                settings.setRouletteLoseAmount(0);
                                settings.setRouletteLoseGames(0);
                                settings.setRoulettePlayedGames(0);
                            }

                            @Override
                            public void onCancelClick()
                            {
                                settings.setRouletteLoseAmount(0);
                                settings.setRouletteLoseGames(0);
                                settings.setRoulettePlayedGames(0);
                            }
                        });
                    }
                }
            } else
            {
                settings.setRouletteLoseAmount(0);
                settings.setRouletteLoseGames(0);
            }
        } else
        {
            settings.incrementRoulettePlayedGames();
        }
    }

    @Override
    public void finishSpinAnimation()
    {
        TutorialManager manager = TutorialManager.getSharedManager(this);
        String step = manager.getCurrentStep();
        // Only the spin-animation tutorial steps are completed when the wheel stops. The next step
        // is then shown after a delay.
        if (TutorialManager.STEPS.Companion.getCASINO_25_SPIN_ANIMATION().equals(step) ||
                TutorialManager.STEPS.Companion.getCASINO_50_SPIN_ANIMATION().equals(step) ||
                TutorialManager.STEPS.Companion.getCASINO_BLACK_SPIN_ANIMATION().equals(step))
        {
            manager.finishCurrentStep();
            showTutorialViewIfNeededWithDelay();
        }
    }

    @Override
    public void didInsertCell(View sender)
    {
        historyRecycler.scrollToPosition(0);
        // The last chip type placed is selected again after each result, when possible.
        chipAdapter.selectChipWithTypeIfPossible(lastChipType);

        showTutorialViewIfNeededWithDelay();
        Session session = engine.getSession();

        if (session == null) return;

        // The table is covered only when money is exactly 0. Both lack-money buttons make the
        // covered views visible again.
        if (session.getStat("money_stat").getValue(this) == 0) {
            for (View view : viewsToCover) {
                view.setVisibility(View.INVISIBLE);
            }

            lackMoneyView.setVisibility(View.VISIBLE);
        }

        // Play one round in Pro mode.
        if (!session.hasCasinoProProduct(this) && session.isCasinoPro(this)) {
            int spinsLeft = session.proSpinsLeft(CasinoActivity.this);
            session.setProSpinsLeft(this, spinsLeft - 1);

            configureProButton();
        }
    }

    @Override
    public void didPlaceChipWithType(ChipType chipType)
    {
        lastChipType = chipType;

        Session session = engine.getSession();
        // The warning needs all chips disabled, a non-zero income, no casino tutorial step and a
        // free game. It is shown at most 3 times per screen instance, since the counter is reset
        // only in onCreate.
        if (chipAdapter.isAllChipsDisabled() && session != null && session.getCharacter().income(this) != 0 &&
                !STEPS.Companion.isCasinoSteps(TutorialManager.getSharedManager(this).getCurrentStep()) &&
                TutorialManager.getSharedManager(this).isFreeGame()) {
            if (impossibleBetCount < 3) {
                impossibleBetCount++;

                showAlert(
                        getString(R.string.alert_title_warning),
                        getString(R.string.alert_message_impossible_bet),
                        getString(R.string.button_title_ok),
                        false
                );
            }
        }
    }

    public View chipViewAtIndex(int index)
    {
        RecyclerView.ViewHolder viewHolder = chipRecycler.findViewHolderForLayoutPosition(index);
        // This is null when no holder is laid out at that position.
        return viewHolder == null ? null : viewHolder.itemView;
    }

    /**
     * Returns null for any step other than the three bet steps. betParams is reached only for
     * those steps. The chip at index 0, 3 or 4 is added only if its holder is laid out. Otherwise
     * just the field is focused.
     */
    private List<View> viewsForStepStatus(String status)
    {
        if (TutorialManager.STEPS.Companion.getCASINO_BLACK_BET().equals(status))
        {
            View chipView = chipViewAtIndex(0);
            return chipView != null ? new ArrayList<View>() {{
                add(clothView.fieldViewForBetType(Bet.BetType.BLACK));
                add(chipView);
            }} : new ArrayList<View>() {{
                add(clothView.fieldViewForBetType(Bet.BetType.BLACK));
            }};
        } else if (TutorialManager.STEPS.Companion.getCASINO_25_BET().equals(status) || TutorialManager.STEPS.Companion.getCASINO_50_BET().equals(status))
        {
            View chipView = chipViewAtIndex(TutorialManager.STEPS.Companion.getCASINO_25_BET().equals(status) ? 3 : 4);
            return chipView != null ? new ArrayList<View>() {{
                add(clothView.fieldViewForBetType(Bet.BetType.FROM_25_TO_36));
                add(chipView);
            }} : new ArrayList<View>() {{
                add(clothView.fieldViewForBetType(Bet.BetType.FROM_25_TO_36));
            }};
        }
        return null;
    }

    public void simulateBetForStepStatus(String status)
    {
        if (TutorialManager.STEPS.Companion.getCASINO_BLACK_BET().equals(status))
        {
            clothView.simulateBetForType(Bet.BetType.BLACK);
        } else if (TutorialManager.STEPS.Companion.getCASINO_25_BET().equals(status) || TutorialManager.STEPS.Companion.getCASINO_50_BET().equals(status))
        {
            clothView.simulateBetForType(Bet.BetType.FROM_25_TO_36);
        }
    }

    /**
     * Tutorial spins use a fixed outcome of +100 or -100 instead of the placed bets.
     */
    private void spinForTutorial(boolean won)
    {
        double betAmount = won ? 100 : -100;
        rouletteSimulator.spin(betAmount);
    }

    // MARK: - OnClick lack money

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

    // MARK: - Tutorial view

    private void showTutorialViewIfNeededWithDelay() {
        if (engine.getSession() == null) {
            return;
        }

        String status = TutorialManager.getSharedManager(this).getCurrentStep();
        selectChipForTutorial(status);

        // Touches are blocked while a casino tutorial step is current, so the user cannot act
        // before the overlay appears.
        if (STEPS.Companion.isCasinoSteps(status)) {
            touchGuard();
        }

        // The three bet steps wait 750 ms before the tutorial shows, and every other step waits
        // 150 ms.
        boolean needDelay = status != null && (status.equals(STEPS.Companion.getCASINO_BLACK_BET()) ||
                status.equals(STEPS.Companion.getCASINO_25_BET()) || status.equals(STEPS.Companion.getCASINO_50_BET()));
        rootView.postDelayed(() -> showTutorialViewIfNeeded(), needDelay ? 750 : 150);
    }

    private void showTutorialViewIfNeeded() {
        TutorialManager manager = TutorialManager.getSharedManager(this);

        // Free-game mode never shows the tutorial overlay.
        if (manager.isFreeGame()) {
            return;
        }

        String currentStep = manager.getCurrentStep();
        if (!STEPS.Companion.isCasinoSteps(currentStep)) return;

        touchGuard();
        // The overlay is posted so it is shown after the current layout pass.
        casinoPro.post(() -> TutorialManager.getSharedManager(CasinoActivity.this).showIfNeeded(this));
    }

    //MARK: - TutorialSupply

    @Override
    public TutorialParameters getParameters(String step)
    {
        TutorialParameters params = new TutorialParameters();
        if (STEPS.Companion.getCASINO_BLACK_BET().equals(step) || STEPS.Companion.getCASINO_25_BET().equals(step) || STEPS.Companion.getCASINO_50_BET().equals(step))
        {
            return betParams(params, step);
        } else if (STEPS.Companion.getCASINO_BLACK_SPIN().equals(step) || STEPS.Companion.getCASINO_25_SPIN().equals(step) || STEPS.Companion.getCASINO_50_SPIN().equals(step))
        {
            return spinParams(params, step);
        } else if (STEPS.Companion.getCASINO_REVIEW().equals(step))
        {
            params.setCompletionBlock(() ->
            {
                touchGuard();
                casinoPro.postDelayed(this::showTutorialViewIfNeededWithDelay, 100);
            });
            return params;
        } else if (STEPS.Companion.getCASINO_WINNING().equals(step)) {
            params.setCompletionBlock(() ->
            {
                // This is the only tutorial completion that removes the touch guard. It also
                // resumes the engine.
                removeTouchGuard();

                LifeEngine engine = LifeEngine.getSharedEngine(this);
                engine.resume(this);

                casinoPro.postDelayed(this::showTutorialViewIfNeededWithDelay, 100);
            });

            return params;
        } else if (STEPS.Companion.getCASINO_FINISH_BACK().equals(step))
        {
            View focusView = findViewById(R.id.toolbar);
            // findViewById on a view returns the view itself when its id matches, so both focus
            // views are the toolbar.
            View buttonView = focusView.findViewById(R.id.toolbar);
            TutorialFocus focus = new TutorialFocus(focusView, buttonView);
            params.setTutorialFocus(focus);
            params.setHighlightOnly(true);
            params.setCompletionBlock(() ->
            {
                touchGuard();
                // This runs while a casino step may still be current. Completing the tutorial step
                // beforehand is what lets the back check pass.
                onBackButtonClicked();
            });
            return params;
        }
        return null;
    }

    public TutorialParameters spinParams(TutorialParameters params, String step)
    {
        TutorialFocus focus = new TutorialFocus(spinButton, spinButton);
        params.setTutorialFocus(focus);
        params.setHighlightOnly(true);
        params.setCompletionBlock(() ->
        {
            touchGuard();
            // Only the CASINO_50 spin step wins. The black and 25 spin steps lose.
            spinForTutorial(step.equals(STEPS.Companion.getCASINO_50_SPIN()));
        });
        return params;
    }

    public TutorialParameters betParams(TutorialParameters params, String step)
    {
        params.setFillBorder(true);
        List<View> views = viewsForStepStatus(step);
        if (views.size() > 1)
        {
            List<TutorialFocus> focuses = new ArrayList<TutorialFocus>()
            {{
                add(new TutorialFocus(views.get(0), views.get(0)));
                add(new TutorialFocus(views.get(1), views.get(1)));
            }};
            params.setFocuses(focuses);
        } else
        {
            List<TutorialFocus> focuses = new ArrayList<TutorialFocus>()
            {{
                add(new TutorialFocus(views.get(0), views.get(0)));
            }};
            params.setFocuses(focuses);
        }
        params.setCompletionBlock(() ->
        {
            touchGuard();
            simulateBetForStepStatus(step);
            casinoPro.postDelayed(this::showTutorialViewIfNeededWithDelay, 100);
        });
        return params;
    }

    private void selectChipForTutorial(String step)
    {
        if (STEPS.Companion.getCASINO_BLACK_BET().equals(step))
        {
            chipAdapter.selectChipWithTypeIfPossible(ChipType.TYPE_1);
        } else if (STEPS.Companion.getCASINO_25_BET().equals(step))
        {
            chipAdapter.selectChipWithTypeIfPossible(ChipType.TYPE_4);
        } else if (STEPS.Companion.getCASINO_50_BET().equals(step))
        {
            chipAdapter.selectChipWithTypeIfPossible(ChipType.TYPE_5);
        }
    }

    // MARK: - Actions protection
    @Optional
    @Override
    @OnClick(R.id.back_button)
    public void onBackButtonClicked() {
        TutorialManager manager = TutorialManager.getSharedManager(this);
        String step = manager.getCurrentStep();
        // Leaving the screen is blocked during casino tutorial steps, for both the toolbar button
        // and the system back.
        if (STEPS.Companion.isCasinoSteps(step)) return;

        super.onBackButtonClicked();
    }

    @Override
    public void onBackPressed() {
        TutorialManager manager = TutorialManager.getSharedManager(this);
        String step = manager.getCurrentStep();
        if (STEPS.Companion.isCasinoSteps(step)) return;

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The adapter is created only in onCreate, so the null guard covers a destroy that happens
        // before it was built.
        if (chipAdapter != null) {
            chipAdapter.unregister();
        }
        engine.getAdsManager(this).removeRewardedAdAvailabilityListener(this);

        super.onDestroy();
    }

    @Override
    protected void adjustForInsets(DisplayCutout displayCutout) {
        statusBarPager.adjustForInsets(displayCutout);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) guide.getLayoutParams();
        // The guide is lifted by the cutout's bottom safe inset so the content above it stays
        // clear.
        params.bottomMargin = displayCutout.getSafeInsetBottom();
        guide.setLayoutParams(params);
    }

    @Override
    public void onAvailabilityChanged(boolean available) {
        configureProButton();
    }

    @Override
    public String name() {
        return "casino";
    }

    // MARK: - Analytics

    private void logEventIfNeeded() {
        // Casino time spent
        if (startDate != null) {
            Date currDate = new Date();
            // Whole seconds since startDate. Because onResume shifts startDate, this counts only
            // time in the foreground. It is logged on every pause, so each event carries the
            // running total, not the time since the last pause.
            long difference = Math.abs(currDate.getTime() - startDate.getTime()) / 1000;

            Analytics.logEvent(this, Analytics.AnalyticsEvent.CASINO_MARKET_TRADING_TIME,
                    difference);
        }
    }

    @Override
    public void onPause() {
        // The pause time is recorded before logging, so onResume can exclude the paused interval.
        pauseDate = new Date();
        logEventIfNeeded();

        super.onPause();
    }
    protected void checkStatusIfNeeded() {}

}
