package com.zalmerio.zero2hero.manager.ads;

import android.app.Activity;
import android.content.Context;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Message;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.engine.model.modifier.ModifierExperience;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.manager.analytics.Analytics;
import com.zalmerio.zero2hero.manager.inapp.Product;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManagerWrapper;
import com.zalmerio.zero2hero.manager.inapp.TimingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

import adnetwork.RewardedAd;

/**
 * Shows rewarded ads and hands out what each one earns. The engine is paused while an ad is on
 * screen and resumed when it closes, as around a purchase. Rewards are applied to the session
 * loaded when the ad completes; with no session loaded nothing is given.
 */
public class AdsManager {

    /**
     * The mega bonus rewards offered by DonateForAdDialog and the pro modes of the simulators.
     */
    public enum AdType {
        PRIZE_LIFE_ELIXIR,
        PRIZE_DOUBLE_SAlARY,
        PRIZE_MONEY,
        PRO_CASINO,
        PRO_STOCK
    }

    public interface AdAvailabilityListener {
        void onAvailabilityChanged(boolean available);
    }

    private final Context context;
    private final RewardedAd rewardedAd;
    /**
     * Activities and dialogs register when built and unregister when destroyed. They are held
     * weakly, and a repeated registration counts once.
     */
    private final Set<AdAvailabilityListener> availabilityListeners = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Only the application context is kept, since LifeEngine keeps this manager for the app's
     * whole life.
     */
    public AdsManager(Activity activity) {
        context = activity.getApplicationContext();
        rewardedAd = new RewardedAd(context, this::notifyAvailabilityChanged);
    }

    public boolean isRewardedAdAvailable() {
        return rewardedAd.isAvailable();
    }

    public void addRewardedAdAvailabilityListener(AdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    public void removeRewardedAdAvailabilityListener(AdAvailabilityListener listener) {
        availabilityListeners.remove(listener);
    }

    /**
     * Pays the same sum the shop and warnings advertise: 20% of job income, at least 500.
     */
    public void showFreeMoneyAd() {
        showRewardedAd(Analytics.AnalyticsSumEvent.FREE_MONEY.getEventValue(), () -> {
            Session session = getEngine().getSession();
            if (session == null) {
                return;
            }
            giveMoney(session, getEngine().adRewardSum(context));
            Analytics.logAdEvent(context, Analytics.AnalyticsSumEvent.FREE_MONEY);
            logAdViewed(session);
        }, null);
    }

    /**
     * Life elixir and double salary run for the duration of the cheapest shop product of that
     * kind (30 minutes). Money is three free-money rewards, truncated first as DonateForAdDialog
     * shows it. Pro types are not mega bonuses and give nothing here.
     */
    public void showMegaBonusRewardedAd(AdType adType) {
        showRewardedAd(placement(adType), () -> {
            Session session = getEngine().getSession();
            if (session == null) {
                return;
            }
            switch (adType) {
                case PRIZE_LIFE_ELIXIR:
                    giveTimedBonus(session, PurchaseManagerWrapper.lifeElixir(context), R.string.life_elixir);
                    Analytics.logPrizeAdEvent(context, Analytics.AnalyticsSumEvent.PRIZE_LIFE_ELIXIR);
                    break;
                case PRIZE_DOUBLE_SAlARY:
                    giveTimedBonus(session, PurchaseManagerWrapper.salaryIncrease(context), R.string.booster_starter_salary);
                    Analytics.logPrizeAdEvent(context, Analytics.AnalyticsSumEvent.PRIZE_X2_SALARY);
                    break;
                case PRIZE_MONEY:
                    giveMoney(session, (int) getEngine().adRewardSum(context) * 3);
                    Analytics.logPrizeAdEvent(context, Analytics.AnalyticsSumEvent.PRIZE_MONEY);
                    break;
                default:
                    return;
            }
            logAdViewed(session);
        }, null);
    }

    /**
     * Refunds the roulette losses of the current streak. The amount is read before the ad, because
     * closing the refund warning clears it before the ad completes.
     */
    public void showCasinoLoseReward() {
        Session session = getEngine().getSession();
        if (session == null) {
            return;
        }
        double refund = session.getSettings().getRouletteLoseAmount();

        showRewardedAd("casino_lose", () -> {
            Session currentSession = getEngine().getSession();
            if (currentSession == null) {
                return;
            }
            giveMoney(currentSession, refund);
            logAdViewed(currentSession);
        }, null);
    }

    /**
     * The caller grants the pro spins or bets in onRewarded. onClosed runs whenever the ad closes,
     * after onRewarded when the ad was watched.
     */
    public void showProSimulatorRewardedAd(Runnable onRewarded, Runnable onClosed, AdType adType) {
        showRewardedAd(placement(adType), () -> {
            onRewarded.run();
            Session session = getEngine().getSession();
            if (session != null) {
                logAdViewed(session);
            }
        }, onClosed);
    }

    /**
     * Counts one free cycle of the running education, with no cycle cost. When that was its last
     * cycle the education is finished, as at a month end. onRewarded runs after the cycle is
     * counted.
     */
    public void showEducationCycleRewardedAd(ModifierExperience experience, Runnable onRewarded) {
        showRewardedAd(Analytics.AnalyticsSumEvent.EDUCATION_CYCLE.getEventValue(), () -> {
            Session session = getEngine().getSession();
            if (session == null) {
                return;
            }
            Stat stat = session.getStat(experience.getStatIdentifier());
            experience.incrementCycle();
            Modifier modifier = experience.getModifier(context);
            if (modifier.getCycleCount() == experience.getCurrentCycle()) {
                stat.stopModification(context, modifier.getIdentifier());
                session.getCharacter().updatePlannedSpend(context);
            }
            Analytics.logAdEvent(context, Analytics.AnalyticsSumEvent.EDUCATION_CYCLE);
            logAdViewed(session);
            onRewarded.run();
        }, null);
    }

    private void showRewardedAd(String placement, Runnable onRewarded, Runnable onClosed) {
        Analytics.logEvent(context, Analytics.AnalyticsEvent.REWARDED_AD_CLICKED, placement);
        getEngine().pause();
        rewardedAd.show(new RewardedAd.ShowListener() {
            @Override
            public void onRewarded() {
                onRewarded.run();
            }

            @Override
            public void onClosed() {
                getEngine().resume(context);
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        });
    }

    private void notifyAvailabilityChanged(boolean available) {
        for (AdAvailabilityListener listener : new ArrayList<>(availabilityListeners)) {
            listener.onAvailabilityChanged(available);
        }
    }

    private void giveMoney(Session session, double amount) {
        session.getStat("money_stat").updateValue(context, amount);

        String money = FormatHelper.money(amount);
        String text = String.format("%s %s <ic_coins>", context.getString(R.string.ad_reward_text), money);
        session.addEventMessage(new Message(context, text, money, Message.MessageType.POSITIVE));
    }

    /**
     * Starts or extends the product's timer, as a purchase of it does, without counting as a
     * purchase.
     */
    private void giveTimedBonus(Session session, Product product, int titleRes) {
        TimingManager.getSharedManager().updateTimingForObject(product);

        String text = String.format("%s %s", context.getString(R.string.ad_reward_text), context.getString(titleRes));
        session.addEventMessage(new Message(context, text, Message.MessageType.POSITIVE));
    }

    private void logAdViewed(Session session) {
        Analytics.logFirstAdViewed(context, session);
        Analytics.logJobAdViewed(context);
    }

    private String placement(AdType adType) {
        return adType.name().toLowerCase(Locale.ENGLISH);
    }

    private LifeEngine getEngine() {
        return LifeEngine.getSharedEngine(context);
    }
}
