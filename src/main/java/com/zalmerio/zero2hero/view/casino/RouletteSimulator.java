/*
 * Runs one roulette table: it builds chips from the player's job stat, turns chip drops on the
 * cloth into bets, picks a winning number with an optional bias, spins the wheel and settles the
 * round when the wheel stops. present must run first, because it wires the views and creates the
 * money stat and the CasinoCore that touchEnded, spin, undo and reset use. Bets debit the money
 * stat when placed, and CasinoCore tracks them; its total-bet callback updates totalBet and the
 * button state. spin registers this object as the wheel delegate, so rotationDidEnd settles the
 * round, clears the bets and enables the buttons again. Registered listeners get the last bet, the
 * total bet and the button-enabled state each time one changes.
 */
package com.zalmerio.zero2hero.view.casino;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.GameManager;
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.EmptyAnimatorListener;
import com.zalmerio.zero2hero.util.Visuals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Receives cloth touches through ClothTouchDelegate and the end of wheel rotation through
 * WheelViewControllerDelegate, so one object sees a whole round from placing bets to settling it.
 */
public class RouletteSimulator implements ClothView.ClothTouchDelegate, WheelView.WheelViewControllerDelegate {
    /**
     * Set to true at the start of spin and back to false as soon as rotationDidEnd runs, before
     * the result animation finishes.
     */
    public boolean hasActiveSpin;

    /**
     * Template chip chosen by setChip; touchEnded copies it with the drop position for each new
     * bet.
     */
    private Chip currentChip;

    /**
     * Winning number of the latest spin, stored by spin and testSpin and read in rotationDidEnd to
     * pick and scale the number view.
     */
    private int number;
    /**
     * Stake of the latest spin, copied from totalBet when spin starts; on a loss it becomes the
     * negative amount reported.
     */
    private int lastBet;
    /**
     * Mirror of CasinoCore's total bet, kept current by the listener registered in present.
     */
    private int totalBet;

    private Context context;
    private Stat stat;
    private List<Chip> chips;
    private boolean animationEnabled;

    private List<BetListener> lastBetChangeListeners = new ArrayList<>();
    private List<BetListener> totalBetChangeListeners = new ArrayList<>();
    private List<ButtonEnabledListener> buttonEnabledChangeListeners = new ArrayList<>();
    private boolean buttonsEnabled;

    private RouletteSimulatorDelegate delegate;
    private RouletteSimulatorTouchDelegate touchDelegate;
    private CasinoCore core;
    private BetTableView betTableView;
    private ClothView clothView;
    private WheelView wheelView;

    /**
     * Only stores the context; views, core and chips are set up later in present.
     */
    RouletteSimulator(Context context) {
        this.context = context;
    }

    /**
     * Disables the buttons and builds the chips before anything else, so listeners first see the
     * disabled state and getChips is ready at once.
     */
    void present(WheelView wheelView, ClothView clothView, BetTableView betTableView, RouletteSimulatorDelegate delegate, RouletteSimulatorTouchDelegate touchDelegate) {
        this.clothView = clothView;
        this.delegate = delegate;
        this.touchDelegate = touchDelegate;
        this.betTableView = betTableView;
        this.wheelView = wheelView;
        setButtonsEnabled(false);
        createChips();
        // Posted so that the cloth's setup runs after the calls already queued on the view's
        // message queue, not during present.
        clothView.post(() -> clothView.setup(this, this, betTableView));

        Session session = LifeEngine.getSharedEngine(context).getSession();
        // Without a session, stat and core stay null and no total-bet listener is registered.
        if (session == null) return;
        stat = session.getStat("money_stat");
        core = new CasinoCore(context);
        // Keeps totalBet in step with the core, and enables the buttons only while at least one
        // unit is staked.
        core.addTotalBetListener(bet -> {
            setTotalBet(bet);
            setButtonsEnabled(bet > 0);
        });
        // Sends listeners a last bet of 0 for a new table.
        setLastBet(0);
    }

    /**
     * Picks eight denominations from the truncated job_stat value, then reverses them so index 0
     * holds the smallest. Chip i gets the image name ic_chip_(i+1) and ChipType.values()[i], so
     * ChipType needs at least eight values. For example, job stat 2 gives chip 1 = 5 and chip 8 =
     * 1000.
     */
    private void createChips() {
        List<Chip> mutableChips = new ArrayList<>();
        List<Integer> denominations;
        Session session = LifeEngine.getSharedEngine(context).getSession();
        // Stays 0 when there is no session or character, which selects the default list.
        int jobStats = 0;
        if (session != null && session.getCharacter() != null) {
            jobStats = (int) session.getStat("job_stat").getValue(context);
        }
        // Values 3 and 4 share one list; 0, 1 and any value above 7 use the default list, which
        // starts at 1.
        switch (jobStats) {
            case 2:
                denominations = new ArrayList<Integer>() {{
                    add(1000);
                    add(500);
                    add(250);
                    add(100);
                    add(50);
                    add(25);
                    add(10);
                    add(5);
                }};
                break;
            case 3:
            case 4:
                denominations = new ArrayList<Integer>() {{
                    add(2500);
                    add(1000);
                    add(500);
                    add(250);
                    add(100);
                    add(50);
                    add(25);
                    add(10);
                }};
                break;
            case 5:
                denominations = new ArrayList<Integer>() {{
                    add(10000);
                    add(5000);
                    add(2500);
                    add(1000);
                    add(500);
                    add(250);
                    add(100);
                    add(50);
                }};
                break;
            case 6:
                denominations = new ArrayList<Integer>() {{
                    add(25000);
                    add(10000);
                    add(5000);
                    add(2500);
                    add(1000);
                    add(500);
                    add(250);
                    add(100);
                }};
                break;
            case 7:
                denominations = new ArrayList<Integer>() {{
                    add(100000);
                    add(50000);
                    add(25000);
                    add(10000);
                    add(5000);
                    add(2500);
                    add(1000);
                    add(500);
                }};
                break;
            default:
                denominations = new ArrayList<Integer>() {{
                    add(500);
                    add(250);
                    add(100);
                    add(50);
                    add(25);
                    add(10);
                    add(5);
                    add(1);
                }};
        }
        // The lists are written largest first; reversing them ties the smallest value to ic_chip_1
        // and the first ChipType.
        Collections.reverse(denominations);
        for (int i = 0; i < denominations.size(); i++) {
            int denomination = denominations.get(i);
            String placeName = String.format("ic_chip_%d", i + 1);
            Chip chip = new Chip(placeName, denomination, ChipType.values()[i]);
            mutableChips.add(chip);
        }
        chips = mutableChips;
    }

    /**
     * A null chip is ignored, so the earlier choice stays.
     */
    public void setChip(Chip chip) {
        if (chip == null) return;
        currentChip = chip;
    }

    Chip getCurrentChip() {
        return currentChip;
    }

    @Override
    public void rotationDidEnd() {
        hasActiveSpin = false;
        if (animationEnabled && betTableView != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(betTableView, "translationX", 0.0f);
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();

            ObjectAnimator animator1 = ObjectAnimator.ofFloat(clothView, "translationX", 0.0f);
            animator1.setDuration(1000);
            animator1.setInterpolator(new AccelerateInterpolator());
            animator1.start();

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(wheelView, "translationX", -0.93f * wheelView.getWidth());
            animator2.setDuration(1000);
            animator2.setInterpolator(new AccelerateInterpolator());
            animator2.start();
        }
        if (core == null) return;
        // The winning amounts read in the listener below are read after this refresh, the same
        // order testSpin uses.
        core.updateParams();

        // The number view starts at scale 0 so it grows in on the cloth.
        final AppCompatTextView betView = betTableView.betViewWithNumber(number);
        clothView.addView(betView);
        betView.setScaleX(0.0f);
        betView.setScaleY(0.0f);

        final float scale;
        // Zero grows to 1.25; every other number grows to 1.75.
        if (number == 0) {
            scale = 1.25f;
        } else {
            scale = 1.75f;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(betView, "scaleX", scale);
        animator.setDuration(250);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(betView, "scaleY", scale);
        animator1.setDuration(250);
        animator1.setInterpolator(new AccelerateInterpolator());
        animator1.start();

        // Only the scaleY animator carries the listener; both scale animators last 250 ms, so it
        // fires when the growth ends.
        animator1.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The round counts as a loss when the winning amount is at most 0. The delegate
                // then gets -lastBet, and otherwise the clean winning amount. The local totalBet
                // is the net result: with a stake of 100 and winnings of 350 it is 250, and with
                // winnings of 0 it is -100.
                boolean lose = core.getWinningAmount() <= 0;
                final double amount = lose ? -lastBet : core.getCleanWinningAmount();
                final int totalBet = (int) (core.getWinningAmount() - lastBet);
                if (lose) {
                    AudioManager.getInstance(context).playLoseSound();
                } else {
                    AudioManager.getInstance(context).playWinSound();
                }

                Session session = LifeEngine.getSharedEngine(context).getSession();

                // Without a session the method stops here, so the income update, fade and cleanup
                // below do not run.
                if (session == null) return;
                session.setRouletteIncome(context, (int) (session.getRouletteIncome() + totalBet));

                // The fade waits 1.5 s and lasts 0.5 s; the delegate hears about hiding when the
                // fade actually starts, after the delay.
                ObjectAnimator animator = ObjectAnimator.ofFloat(betView, "alpha", 0.0f);
                animator.setDuration(500);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.setStartDelay(1500);
                animator.start();

                animator.addListener(new EmptyAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (delegate != null) {
                            // The delegate gets the view that betViewWithNumber returns for the
                            // same number, together with the amount computed above and the core's
                            // winning bonus.
                            AppCompatTextView textView = betTableView.betViewWithNumber(number);
                            delegate.numberViewDidStartHiding(textView, amount, core.getWinningBonus());
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        clothView.removeView(betView);
                        setButtonsEnabled(true);
                        core.removeAllBets();
                        clothView.removeAllCaps();
                        clothView.setEnabled(true);
                        if (delegate != null) {
                            delegate.finishSpinAnimation();
                            delegate.rouletteFinishWithProfit(totalBet);
                        }
                    }
                });

                final int[] location = new int[2];
                betView.getLocationInWindow(location);

                // After the same 1.5 s delay, the view drops by the cloth's height and shrinks to
                // 0.3, leaving while it fades.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(betView, "translationX", 0.0f);
                animator1.setDuration(400);
                animator1.setInterpolator(new AccelerateInterpolator());
                animator1.setStartDelay(1500);
                animator1.start();

                ObjectAnimator animator2 = ObjectAnimator.ofFloat(betView, "translationY", (float) clothView.getHeight());
                animator2.setDuration(400);
                animator2.setInterpolator(new AccelerateInterpolator());
                animator2.setStartDelay(1500);
                animator2.start();

                ObjectAnimator animator3 = ObjectAnimator.ofFloat(betView, "scaleX", 0.3f);
                animator3.setDuration(500);
                animator3.setStartDelay(1500);
                animator3.start();

                ObjectAnimator animator4 = ObjectAnimator.ofFloat(betView, "scaleY", 0.3f);
                animator4.setDuration(500);
                animator4.setStartDelay(1500);
                animator4.start();
            }
        });
    }

    @Override
    public boolean touchEnded(Bet.BetType type, List<Integer> numbers, ChipView chipView, Point center) {
        Chip chip = Chip.chipWithChip(currentChip, center, chipView);
        Bet bet = new Bet(type, chip, numbers, null);
        // An exact balance is allowed: 100 minus a bet of 100 is 0, which is not below zero.
        if (stat.getValue(context) - bet.getBetAmount() < 0) {
            return true;
        }
        stat.updateValue(context, (double) -bet.getBetAmount());
        core.addBet(bet);
        touchDelegate.didPlaceChipWithType(chip.getType());
        List<Bet> bets = core.betsWithChipPosition(center);
        if (bets.size() > 1) {
            int totalAmount = 0;
            for (Bet bet1 : bets) {
                totalAmount += bet1.getBetAmount();
            }
            clothView.addCapWithBetAmt(totalAmount, center);
            return false;
        }
        return true;
    }

    /**
     * Gives a bias in percent that spin compares with a draw from 0 to 99. With limitRatio = lim1
     * * betRatio / lim, the result is fav + lim2 * |fav| / limitRatio * (1 - limitRatio). With fav
     * -20 and lim1 = lim2 = 1, lim 36: betRatio 36 gives limitRatio 1 and -20. betRatio 2 gives
     * limitRatio about 0.056, and -20 + 360 * 0.944 is about 320.
     */
    private Double probabilityForPotentialIncome(int potentialIncome) {
        // The favorable probability for CASINO. A null value counts as 0.
        Double favorableProbability = GameManager.getSharedManager().favorableProbabilityForType(context, GameManager.SimulatorType.CASINO);
        if (favorableProbability == null)
            favorableProbability = 0.0;
        // The float division is truncated to int, so 359 / 10 gives 35, not 35.9.
        int betRatio = (int) ((float) potentialIncome / core.getTotalBet());
        final float roulette_lim = GameManager.getSharedManager().getRouletteLim();
        float roulette_lim_1 = GameManager.getSharedManager().getRouletteLim1();
        float roulette_lim_2 = GameManager.getSharedManager().getRouletteLim2();
        float casino_probability_bonus = GameManager.getSharedManager().getCasinoProbabilityBonus();
        // The session is read here without a null check.
        boolean casinoPro = LifeEngine.getSharedEngine(context).getSession().isCasinoPro(context);
        float limitRatio = (roulette_lim_1 * betRatio) / roulette_lim;
        Double probability = (double) (favorableProbability.floatValue() + roulette_lim_2 * (Math.abs(favorableProbability.floatValue()) / limitRatio * (1 - limitRatio)));
        // A pro player gets the bonus percent of the magnitude added; with a bonus of 10, -20
        // becomes -18 and 20 becomes 22.
        if (casinoPro) {
            probability += (casino_probability_bonus / 100) * Math.abs(probability);
        }
        return probability;
    }

    /**
     * A null probability means it is computed from the bets; a given value skips that step.
     */
    void spin(Double probability) {
        // These steps lock the cloth, record the stake as lastBet and register for rotationDidEnd
        // before the wheel turns.
        hasActiveSpin = true;
        clothView.setEnabled(false);
        setLastBet(totalBet);
        wheelView.setDelegate(this);

        // These are copies, so numbers can be removed without changing the core's sets; allNumbers
        // keeps the full set for the log.
        Set<Integer> bettingNumbers = new HashSet<>(core.getBettingNumbers());
        Set<Integer> NOTBettingNumbers = new HashSet<>(core.getNonBettingNumbers());
        Set<Integer> allNumbers = new HashSet<Integer>(bettingNumbers);
        Set<Integer> excludedNumbers = new HashSet<Integer>();

        // Straight-up and zero bets raise a per-number count in the session's map. Once a count
        // passes 3, for example on the fourth bet on 17, that number is taken out of the
        // candidates for a forced win and added to the excluded numbers shown in the log.
        Map<Integer, Integer> rouletteBetsPerNumber = LifeEngine.getSharedEngine(context).getSession().rouletteBetsPerNumber();
        int potentialIncome = 0;
        for (Bet bet : core.getBets()) {
            if ((bet.getType() == Bet.BetType.STRAIGHT_UP || bet.getType() == Bet.BetType.ZERO) && !bet.getNumbers().isEmpty()) {
                int bettingSINGLENumber = bet.getNumbers().get(0);
                if (rouletteBetsPerNumber.containsKey(bettingSINGLENumber)) {
                    rouletteBetsPerNumber.put(bettingSINGLENumber, rouletteBetsPerNumber.get(bettingSINGLENumber) + 1);
                } else {
                    rouletteBetsPerNumber.put(bettingSINGLENumber, 1);
                }
                if (rouletteBetsPerNumber.get(bettingSINGLENumber) > 3 && bettingNumbers.contains(bettingSINGLENumber)) {
                    bettingNumbers.remove(bettingSINGLENumber);
                    excludedNumbers.add(bettingSINGLENumber);
                    Log.i("Roulette Simulator", String.format("Number '%d' has been removed from `positiveNumbers` collection", bettingSINGLENumber));
                }
            }
            // Counts the payout plus the returned stake; a 10 chip with a multiplier of 35 adds
            // 360.
            int bnsAmount = (bet.getChip().getDenomination() * Bet.multiplierForType(bet.getType()) + bet.getChip().getDenomination());
            potentialIncome += bnsAmount;
        }
        if (probability == null) {
            probability = probabilityForPotentialIncome(potentialIncome);
        }

        // An unbiased number is drawn first. The bias applies only when the bets cover some
        // numbers but fewer than NUMBERS_COUNT. intValue truncates, so -30.7 becomes -30 and
        // forces a non-betting number when rnd is at most 30, which is 31 of the 100 draws. A
        // value such as -0.9 becomes 0 and adds no bias.
        final int rnd = new Random().nextInt(100);
        int beforeGeneratedNumber;
        boolean forcePositive = false;
        boolean forceNegative = false;

        beforeGeneratedNumber = core.generateNumber(null);
        // If every betting number was excluded above, the set is empty and the natural draw
        // stands.
        if (bettingNumbers.size() > 0 && bettingNumbers.size() < Bet.NUMBERS_COUNT) {
            if (!NOTBettingNumbers.isEmpty() && probability.intValue() < 0 && (probability.intValue() * -1) >= rnd) {
                List<Integer> NBNArr = new ArrayList<>(NOTBettingNumbers);
                int randomNumberFromNonBetting = NBNArr.get(new Random().nextInt(NOTBettingNumbers.size()));
                beforeGeneratedNumber = core.generateNumber(randomNumberFromNonBetting);
                forceNegative = true;
            } else if (!bettingNumbers.isEmpty() && probability.intValue() > 0 && probability.intValue() >= rnd) {
                List<Integer> BNArr = new ArrayList<>(bettingNumbers);
                int number = BNArr.get(new Random().nextInt(bettingNumbers.size()));
                beforeGeneratedNumber = core.generateNumber(number);
                forcePositive = true;
            }
        }

        // A winning amount of 0 or less is replaced by the negative stake for the tutorial
        // statistic and the log.
        number = beforeGeneratedNumber;
        double amount = core.getTotalGeneratedWinningAmount();
        boolean lose = amount <= 0;
        boolean isRed = Bet.numbersWithType(Bet.BetType.RED).contains(number);
        if (lose) {
            amount = -lastBet;
        }
        // Only during the tutorial's free game is the current job statistic changed by this
        // result.
        if (TutorialManager.getSharedManager(context).isFreeGame()) {
            LifeEngine.getSharedEngine(context).getSession().getSettings().getCurrentJobStatistic().updateCasinoValue(amount);
        }
        // Any exception while formatting or writing the log is swallowed, so the spin goes on.
        try {
            String logMessage = String.format("Bet/Result: %d/%d | Lvl/iP/uP: %f/%f -> %f | G-ed: %d (%s)%s | Positive numbers: (%s)%s",
                    totalBet, (int) amount, GameManager.getSharedManager().diffForType(GameManager.SimulatorType.CASINO),
                    GameManager.getSharedManager().favorableProbabilityForType(context, GameManager.SimulatorType.CASINO), probability,
                    beforeGeneratedNumber, isRed ? "red" : "black", (forcePositive || forceNegative) ? " (special)" : "",
                    TextUtils.join(",", allNumbers), bettingNumbers.size() != allNumbers.size() ? String.format(" excluding (%s)", TextUtils.join(",", excludedNumbers)) : "");
            LifeEngine.getSharedEngine(context).getSession().logMessage(logMessage, "CASINO");
        } catch (Exception ignore) {
        }

        // The wheel gets the chosen number and the animation flag; its rotation end calls
        // rotationDidEnd on this object.
        wheelView.rotateToNumber(beforeGeneratedNumber, animationEnabled);

        if (animationEnabled) {
            // The int result of *= with a float is truncated. With a width of 1000, difference is
            // 100, or 1 on a narrow screen. On a tablet, finalDifference is 1070.
            int difference = (int) (wheelView.getWidth() * 0.1f);
            if (Visuals.isNarrow()) {
                difference *= 0.01f;
            }
            int finalDifference = wheelView.getWidth();
            if (Visuals.isTablet()) {
                finalDifference *= 1.07f;
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(betTableView, "translationX", finalDifference);
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();

            ObjectAnimator animator1 = ObjectAnimator.ofFloat(clothView, "translationX", finalDifference);
            animator1.setDuration(1000);
            animator1.setInterpolator(new AccelerateInterpolator());
            animator1.start();

            ObjectAnimator moveLayoutAnimator = ObjectAnimator.ofFloat(wheelView, "translationX", difference);
            moveLayoutAnimator.setDuration(1000);
            moveLayoutAnimator.setInterpolator(new AccelerateInterpolator());
            moveLayoutAnimator.start();
        }
        // Buttons stay disabled until the cleanup at the end of rotationDidEnd.
        setButtonsEnabled(false);
    }

    /**
     * Does nothing before present has created the core. With refund set, the core's whole total
     * goes back to the money stat before the bets and caps are cleared. lastBet and hasActiveSpin
     * are left as they are.
     */
    public void reset(boolean refund) {
        if (core == null) return;
        if (refund && core.getTotalBet() > 0) {
            stat.updateValue(context, (double) core.getTotalBet());
        }
        core.removeAllBets();
        clothView.removeAllCaps();
        clothView.setEnabled(true);
    }

    /**
     * Refunds and removes only the most recent bet, then redraws the cap at its position. Three 10
     * chips on one spot become a cap of 20; when one bet is left there, the cap is removed, if the
     * position is non-null.
     */
    void undo() {
        Bet bet = core.getLastBet();
        if (bet == null) return;
        stat.updateValue(context, (double) bet.getBetAmount());
        core.removeLastBet();
        Point center = bet.getChip().getPosition();
        List<Bet> betsForTheSamePosition = core.betsWithChipPosition(center);
        if (betsForTheSamePosition.size() > 1) {
            int totalAmount = 0;
            for (Bet bet1 : betsForTheSamePosition) {
                totalAmount += bet1.getBetAmount();
            }
            clothView.addCapWithBetAmt(totalAmount, center);
        } else if (center != null) {
            clothView.removeCapForCenter(center);
        }
        clothView.setEnabled(true);
    }

    /**
     * A new listener gets the current value at once, so a late subscriber starts in sync; this
     * holds for each add method here.
     */
    void addLastBetListener(BetListener listener) {
        lastBetChangeListeners.add(listener);
        listener.onBetChange(lastBet);
    }

    void addTotalBetListener(BetListener listener) {
        totalBetChangeListeners.add(listener);
        listener.onBetChange(totalBet);
    }

    void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    List<Chip> getChips() {
        return chips;
    }

    void addButtonEnabledListener(ButtonEnabledListener listener) {
        buttonEnabledChangeListeners.add(listener);
        listener.onButtonEnabledChange(buttonsEnabled);
    }

    /**
     * Listeners are called in the order they were added; null entries are skipped.
     */
    private void setLastBet(int lastBet) {
        this.lastBet = lastBet;
        for (BetListener listener : lastBetChangeListeners) {
            if (listener != null) {
                listener.onBetChange(lastBet);
            }
        }
    }

    private void setButtonsEnabled(boolean buttonsEnabled) {
        this.buttonsEnabled = buttonsEnabled;
        for (ButtonEnabledListener listener : buttonEnabledChangeListeners) {
            if (listener != null) {
                listener.onButtonEnabledChange(buttonsEnabled);
            }
        }
    }

    int getTotalBet() {
        return totalBet;
    }

    private void setTotalBet(int totalBet) {
        this.totalBet = totalBet;
        for (BetListener listener : totalBetChangeListeners) {
            if (listener != null) {
                listener.onBetChange(totalBet);
            }
        }
    }

    /**
     * Stops rotationDidEnd from being called by this wheel; spin sets the delegate again.
     */
    void removeWheelDelegate() {
        if (wheelView != null) {
            wheelView.setDelegate(null);
        }
    }

    //Testing
    Integer testSpin(Integer winCount, Bet.BetType wType, List<Integer> wNumbers) {
        // Plays a round without the wheel, animations or session income, for counting wins. It
        // refunds and clears existing bets, then places one 1000 chip on wType, using the type's
        // numbers when none are given; that stake is not taken from the money stat. Otherwise it
        // uses the same biased draw as spin, but without per-number exclusion.
        reset(true);

        if (wNumbers == null || wNumbers.isEmpty())
            wNumbers = Bet.numbersWithType(wType);
        Chip tmpChip = new Chip("ic_chip_1", 1000, ChipType.values()[0]);
        Bet bet = new Bet(wType, tmpChip, wNumbers, null);
        core.addBet(bet);

        List<Integer> bettingNumbers = new ArrayList<>(core.getBettingNumbers());
        List<Integer> NOTBettingNumbers = new ArrayList<>(core.getNonBettingNumbers());

        int potentialIncome = 0;
        for (Bet b : core.getBets()) {
            int bnsAmount = (b.getChip().getDenomination() * Bet.multiplierForType(b.getType()) + b.getChip().getDenomination());
            potentialIncome += bnsAmount;
        }

        // The probability is truncated before use, so 0.7 becomes 0; in that case the check below
        // skips the bias.
        int probability = probabilityForPotentialIncome(potentialIncome).intValue();
        final int rnd = new Random().nextInt(100);
        int beforeGeneratedNumber;
        beforeGeneratedNumber = core.generateNumber(null);
        if (bettingNumbers.size() > 0 && bettingNumbers.size() < Bet.NUMBERS_COUNT && probability != 0) {
            if (NOTBettingNumbers.size() > 0 && probability < 0 && (probability * -1) >= rnd) {
                int randomNumberFromNonBetting = NOTBettingNumbers.get(new Random().nextInt(NOTBettingNumbers.size()));
                beforeGeneratedNumber = core.generateNumber(randomNumberFromNonBetting);
            } else if (probability > 0 && probability >= rnd) {
                int number = bettingNumbers.get(new Random().nextInt(bettingNumbers.size()));
                beforeGeneratedNumber = core.generateNumber(number);
            }
        }
        number = beforeGeneratedNumber;
        core.updateParams();
        // A win is counted only when the generated winning amount after updateParams is positive;
        // the bets are then cleared for the next call.
        if (core.getTotalGeneratedWinningAmount() > 0) winCount++;
        core.removeAllBets();
        return winCount;
    }


    /**
     * Receives the settlement of each round: the number view with the signed amount and bonus when
     * the fade starts, then the end of the spin and the net profit.
     */
    public interface RouletteSimulatorDelegate {
        void numberViewDidStartHiding(AppCompatTextView viewWithNumber, Double totalAmount, int bonus);

        void finishSpinAnimation();

        void rouletteFinishWithProfit(double profit);
    }

    /**
     * Called with the new value of the last or total bet.
     */
    public interface BetListener {
        void onBetChange(Integer bet);
    }

    /**
     * Called with true when betting controls should be usable, such as while a stake is on the
     * cloth and no spin is running.
     */
    public interface ButtonEnabledListener {
        void onButtonEnabledChange(boolean buttonsEnabled);
    }

    /**
     * Told the type of each chip that is successfully placed on the cloth.
     */
    public interface RouletteSimulatorTouchDelegate {
        void didPlaceChipWithType(ChipType chipType);
    }
}
