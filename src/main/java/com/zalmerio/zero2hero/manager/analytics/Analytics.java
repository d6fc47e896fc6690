/*
 * Sends game analytics to both Adjust and the Facebook events logger. Each report is built from a
 * string key, an Adjust token looked up for that key, and a Bundle of string parameters. The
 * static logEvent maps an AnalyticsEvent to its key, token and parameters. The other loggers build
 * keys and counters themselves and mostly pass through logEventByKeyAndToken or logSumEvent. Keys
 * beginning with "firstPerSession_" are sent once per session by recording a flag in the session
 * settings, and the balance version from shared prefs is attached whenever it exists. An Analytics
 * instance held by the Session accumulates play time and the per-session milestones that may still
 * be reported.
 */
package com.zalmerio.zero2hero.manager.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.engine.session.SessionSettings;
import com.zalmerio.zero2hero.manager.AppManager;
import com.zalmerio.zero2hero.manager.crosspromo.CrossPromo;
import com.zalmerio.zero2hero.manager.inapp.PacksInfo;
import com.zalmerio.zero2hero.manager.inapp.Product;
import com.zalmerio.zero2hero.manager.inapp.ProductsProvider;
import com.zalmerio.zero2hero.manager.social.SocialNetManager;
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class Analytics {

    /**
     * Sentinel shared by the whole class. An event key equal to it stops logEvent and
     * logEventByKeyAndToken before anything is sent, a token equal to it (ignoring case) skips a
     * job report, and it stands in for missing parameter values.
     */
    public static String NilValue = "unknown";

    /**
     * Starts a session's tracker with all five milestones still reportable and no elapsed time.
     * The list is a private copy, so removals through completeEvent affect only this instance.
     */
    public static Analytics createAnalytics() {
        Analytics analytics = new Analytics();
        analytics.events = new ArrayList<>(analyticsInstanceRequiredEvents());
        analytics.estimatedTime = 0;

        return analytics;
    }

    /**
     * Builds a new list on every call, so it is also used in logEvent as a membership test for the
     * events that need a live Analytics instance.
     */
    private static List<AnalyticsEvent> analyticsInstanceRequiredEvents() {
        return new ArrayList<AnalyticsEvent>() {{
            add(AnalyticsEvent.FIRST_EARN_10_K_PER_SESSION);
            add(AnalyticsEvent.FIRST_EARN_50_K_PER_SESSION);
            add(AnalyticsEvent.FIRST_30_MINS_PER_SESSION);
            add(AnalyticsEvent.FIRST_120_MINS_PER_SESSION);
            add(AnalyticsEvent.GAME_TIME_PER_COMPLETED_SESSION);
        }};
    }


    /**
     * Milestones that may still be reported for this instance; logEvent drops a required event
     * once it is gone from here.
     */
    private List<AnalyticsEvent> events;
    /**
     * Play time in milliseconds, added by trackCheckInWithTimeInterval and divided by 1000 when it
     * is reported as seconds.
     */
    private long estimatedTime;

    /**
     * Events accepted by logEvent. AnalyticsEventKey gives a fixed key to only some of them. The
     * JOB_LEVEL ones get keys from AnalyticsJobActionsEventKey instead, and the rest resolve to
     * NilValue, which logEvent drops.
     */
    public enum AnalyticsEvent {

        NEW_SESSION_CREATED,
        NEW_JOB_FOUND,

        FIRST_JOB_FOUND_PER_SESSION,
        EXCHANGE_MARKET_TRADING_TIME,
        CASINO_MARKET_TRADING_TIME,
        FIRST_EARN_10_K_PER_SESSION,
        FIRST_EARN_50_K_PER_SESSION,
        FIRST_30_MINS_PER_SESSION,
        FIRST_120_MINS_PER_SESSION,
        GAME_TIME_PER_COMPLETED_SESSION,
        CASINO_TUTORIAL_COMPLETED,
        EXCHANGE_MARKET_TUTORIAL_COMPLETED,

        FIRST_AD_VIEWED,
        FIRST_PRODUCT_PURCHASED,

        AD_VIEWED_COUNTER,
        PRIZE_AD_VIEWED_COUNTER,
        IN_APP_PURCHASE_COMPLETED,
        STARTER_PACK_PURCHASE_COMPLETED,
        BOOSTER_PACK_PURCHASE_COMPLETED,

        REWARDED_AD_LOADING,
        REWARDED_AD_CLICKED,
        INTERSTITIAL_AD_STARTED,

        ZTH_COMMI_CROSS_PROMO_STATUS,

        TUTORIAL_STEP_COMPLETED,

        JOB_LEVEL_COMPLETED,
        JOB_LEVEL_AD_VIEWED,
        JOB_LEVEL_PURCHASE_COMPLETED,

        JOB_LEVEL_ONCE_PER_SESSION_AD_VIEWED,
        JOB_LEVEL_ONCE_PER_SESSION_PURCHASE_COMPLETED,

        PASSPORT_NAME_ASKED,

        PER_MONTH_STATISTICS,
        NEW_MODIFIER_AFTER_TUTORIAL,

        PER_JOB_STATISTICS,
        PER_JOB_CASINO,
        PER_JOB_EXCHANGE,

        AB_BALANCE_APPLIED,
        TUTORIAL_CURRENT_STEP
    }

    /**
     * Kinds of ad reward; the string value is sent as the Facebook content type and, for prize
     * ads, also as the Adjust "type" parameter.
     */
    public enum AnalyticsSumEvent {

        FREE_MONEY("free_money"),
        EDUCATION_CYCLE("education_cycle"),

        PRIZE_LIFE_ELIXIR("prize_life_elixir"),
        PRIZE_X2_SALARY("prize_x2_salary"),
        PRIZE_MONEY("prize_money");

        private String eventValue;

        AnalyticsSumEvent(String eventValue) {
            this.eventValue = eventValue;
        }

        public String getEventValue() {
            return eventValue;
        }
    }

    public static void logEvent(Context context, AnalyticsEvent event) {
        logEvent(context, event, null, null);
    }

    /**
     * The single value goes into the value2 slot, which is the one most cases read through
     * stringValue; the first value stays null.
     */
    public static void logEvent(Context context, AnalyticsEvent event, Object value) {
        logEvent(context, event, null, value);
    }

    /**
     * Resolves the session and its Analytics and filters out required events that are unavailable
     * or already completed. It then normalises the values, takes the default key and token, and
     * lets the switch add parameters or replace the key and token. Next it drops NilValue keys,
     * deduplicates firstPerSession keys, adds balanceVer, and sends to Adjust and then Facebook.
     * Any exception is caught and passed to AppManager.recordError.
     */
    public static void logEvent(Context context, AnalyticsEvent event, Object value, Object value2) {

        try {

            Session session = LifeEngine.getSharedEngine(context).getSession();

            Analytics analytics = session.getAnalytics();

            // A required milestone cannot be reported without an instance, because its case reads
            // or updates instance state; it is dropped silently.
            if ((analytics == null) && (analyticsInstanceRequiredEvents().contains(event))) {
                return;
            }
            // Once a milestone has been removed by completeEvent it is skipped, which makes the
            // earn and minutes milestones fire at most once per instance.
            if ((analytics != null) && (! analytics.events.contains(event)) && (analyticsInstanceRequiredEvents().contains(event))) {
                return;
            }

            // value2 is later cast to String, so it must be a String or one of these boxed
            // numbers. A Double value is turned into text because NEW_JOB_FOUND formats it into
            // the key.
            if ((value != null) || (value2 != null)) {
                if (value instanceof Double) {
                    value = value.toString();
                }
                if (value2 instanceof Double) {
                    value2 = value2.toString();
                } else if (value2 instanceof Integer) {
                    value2 = value2.toString();
                } else if (value2 instanceof Long) {
                    value2 = value2.toString();
                }
            }

            // Read before the switch because the JOB_LEVEL cases build their keys from it.
            int jobLevel = session.getCharacter().getJobLevel(context);

            // Defaults for every event; individual cases below may overwrite the key and the
            // token.
            String eventKey = AnalyticsEventKey(event);
            String eventToken = analyticsEventToken(context, eventKey);
            Bundle eventParametrs = new Bundle();

            // Parameter value used by most cases; a missing value2 is reported as NilValue.
            String stringValue = value2 != null ? (String) value2 : NilValue;

            switch (event) {

                // The key gets the value appended, for example value 3 gives "newJobFound3" and
                // null gives "newJobFound0". The token stays the one looked up for the plain
                // "newJobFound", so only the Facebook event name carries the suffix.
                case NEW_JOB_FOUND: {
                    eventParametrs.putString("modifierIdentifier", stringValue);
                    eventKey = String.format("%s%s", eventKey, value == null ? "0" : value);
                    break;
                }

                case FIRST_EARN_10_K_PER_SESSION:
                case FIRST_EARN_50_K_PER_SESSION: {
                    // analytics is non-null here because these events are in the required list.
                    // For example, 900000 ms gives "900" seconds; it passes the 1, 6 and 12 minute
                    // bounds and first fits the 30 minute bound (1800 s), so timeSpent is "12 -
                    // 30".
                    eventParametrs.putString("timeSpent", AnalyticsTimeInterval(event, String.valueOf(analytics.estimatedTime / 1000)));
                    analytics.completeEvent(event);
                    break;
                }

                case FIRST_30_MINS_PER_SESSION:
                case FIRST_120_MINS_PER_SESSION: {
                    // The parameter comes from the job_stat stat value, not from the jobLevel
                    // variable above; the milestone is then marked done.
                    eventParametrs.putString("jobLevel", String.valueOf(session.getStat("job_stat").getValue(context)));
                    analytics.completeEvent(event);
                    break;
                }

                // Not completed afterwards, so this event can be reported again for the same
                // instance.
                case GAME_TIME_PER_COMPLETED_SESSION: {
                    eventParametrs.putString("totalTime", AnalyticsTimeInterval(event, String.valueOf(analytics.estimatedTime / 1000)));
                    break;
                }

                case CASINO_TUTORIAL_COMPLETED: {
                    eventParametrs.putString("spinsBeforeDismiss", stringValue);
                    break;
                }

                case EXCHANGE_MARKET_TRADING_TIME:
                case CASINO_MARKET_TRADING_TIME: {
                    // value2 must be present and hold whole seconds, since the bucketing parses it
                    // with Integer.parseInt. For example, "75" is above 60 but within 120, so
                    // tradingTime is "1 - 2".
                    eventParametrs.putString("tradingTime", AnalyticsTimeInterval(event, value2.toString()) != null ? AnalyticsTimeInterval(event, value2.toString()) : NilValue);
                    break;
                }

                case FIRST_AD_VIEWED: {
                    // The age is read again from the session; any value passed in is ignored for
                    // this event.
                    eventParametrs.putString("age", Double.toString(LifeEngine.getSharedEngine(context).getSession().getStat("age_stat").getValue(context)));
                    break;
                }

                case FIRST_PRODUCT_PURCHASED: {
                    eventParametrs.putString("productId", stringValue);
                    break;
                }

                case AD_VIEWED_COUNTER: {
                    eventParametrs.putString("adsViewedTotal", stringValue);
                    break;
                }

                case PRIZE_AD_VIEWED_COUNTER: {
                    eventParametrs.putString("prizeAdsViewedTotal", stringValue);
                    break;
                }

                case ZTH_COMMI_CROSS_PROMO_STATUS: {
                    String crossPromoStatus;

                    // value2 must be present; its string form is turned into a cross-promo state,
                    // and any state other than the three listed ends the call without logging
                    // anything.
                    switch (CrossPromo.bonusStateForIndex(value2.toString())) {
                        case SKIPPED:
                            crossPromoStatus = "skipped";
                            break;
                        case ACCEPTED:
                            crossPromoStatus = "accepted";
                            break;
                        case COMPLETED:
                            crossPromoStatus = "completed";
                            break;

                        default: {
                            return;
                        }
                    }

                    eventParametrs.putString("status", crossPromoStatus);
                    break;
                }

                case REWARDED_AD_CLICKED: {
                    eventParametrs.putString("adPlacement", stringValue);
                    break;
                }

                case REWARDED_AD_LOADING: {
                    eventParametrs.putString("reason", stringValue);
                    break;
                }

                case TUTORIAL_STEP_COMPLETED: {
                    eventParametrs.putString("id", value2 != null ? String.valueOf(value2) : NilValue);
                    break;
                }

                case JOB_LEVEL_COMPLETED: {
                    // Level 1 or below sets the key to NilValue so the check after the switch
                    // drops the event. Level 3 becomes "newJobFound_3" with its own token.
                    if (jobLevel > 1) {
                        eventKey = AnalyticsJobActionsEventKey(event, jobLevel);
                        eventToken = AnalyticsJobActionsEventToken(context, eventKey);
                    } else {
                        eventKey = NilValue;
                    }
                    break;
                }

                // Produces a key such as "firstPerSession_jobAction_2_adViewed", which the dedup
                // step below limits to once per session.
                case JOB_LEVEL_ONCE_PER_SESSION_AD_VIEWED: {
                    eventKey = AnalyticsJobActionsEventKey(event, jobLevel);
                    eventToken = AnalyticsJobActionsEventToken(context, eventKey);
                    break;
                }

                case JOB_LEVEL_ONCE_PER_SESSION_PURCHASE_COMPLETED: {
                    eventKey = AnalyticsJobActionsEventKey(event, jobLevel);
                    eventToken = AnalyticsJobActionsEventToken(context, eventKey);

                    if (value2 != null) {
                        eventParametrs.putString("productId", String.valueOf(value2));
                    }
                    break;
                }
            }

            // Reached by unmapped events and by the level-1 job case.
            if (Objects.equals(eventKey, NilValue)) {
                return;
            }

            // The flag is stored under the full key, so each level's firstPerSession key is
            // tracked separately. The flag is set before sending, so a failure later in the call
            // does not lead to a retry.
            if (eventKey.contains("firstPerSession_")) {
                if (session.getSettings().getValue(eventKey) == Boolean.valueOf(true)) {
                    return;
                } else {
                    session.getSettings().setValue(eventKey, true);
                }
            }

            // Added after the switch so both Adjust and Facebook receive it for every event type.
            String abBalanceVer = SharedPrefsHelper.getBalanceVersion(context);
            if (abBalanceVer != null) {
                eventParametrs.putString("balanceVer", abBalanceVer);
            }

            // Adjust
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);

            // Values are read with getString, so every parameter put in this bundle must be a
            // String, as all the puts above are.
            for (String key : eventParametrs.keySet()) {
                adjustEvent.addPartnerParameter(key, eventParametrs.getString(key));
            }

            Adjust.trackEvent(adjustEvent);

            // Facebook
            SocialNetManager.getSharedManager().getFbEventsLogger().logEvent(eventKey, eventParametrs);

        } catch (Exception e) {
            // All failures in this method end here; only the exception message is recorded.
            AppManager.recordError(e.getMessage());
        }
    }

    /**
     * The counter lives in shared prefs, not the session, so it keeps growing across sessions;
     * with no stored value the first view counts as 1. The Facebook call runs outside the try
     * block, and only the Adjust part has its failures recorded.
     */
    public static void logAdEvent(Context context, AnalyticsSumEvent event) {

        int adViewedCounter = SharedPrefsHelper.getInt(context, "ads_viewed_counter", 0) + 1;

        SharedPrefsHelper.setInt(context, "ads_viewed_counter", adViewedCounter);

        Bundle properties = new Bundle();
        properties.putString("fb_content_type", event.getEventValue());

        String abBalanceVer = SharedPrefsHelper.getBalanceVersion(context);
        if (abBalanceVer != null) {
            properties.putString("balanceVer", abBalanceVer);
        }

        // The running total is passed as the event's numeric value, with the reward kind in the
        // parameters.
        SocialNetManager.getSharedManager().getFbEventsLogger().logEvent("fb_mobile_content_view", adViewedCounter, properties);

        try {
            AdjustEvent adjustEvent = new AdjustEvent(analyticsEventToken(context, AnalyticsEvent.AD_VIEWED_COUNTER));
            adjustEvent.addPartnerParameter("counter", String.valueOf(adViewedCounter));
            if (abBalanceVer != null) {
                adjustEvent.addPartnerParameter("balanceVer", abBalanceVer);
            }
            Adjust.trackEvent(adjustEvent);

        } catch (Exception e) {
            AppManager.recordError(e.getMessage());
        }
    }

    /**
     * Same flow as logAdEvent but with its own counter and token, and the reward kind is also sent
     * to Adjust.
     */
    public static void logPrizeAdEvent(Context context, AnalyticsSumEvent event) {

        int adViewedCounter = SharedPrefsHelper.getInt(context, "prize_ads_viewed_counter", 0) + 1;

        SharedPrefsHelper.setInt(context, "prize_ads_viewed_counter", adViewedCounter);

        Bundle properties = new Bundle();
        properties.putString("fb_content_type", event.getEventValue());

        String abBalanceVer = SharedPrefsHelper.getBalanceVersion(context);
        if (abBalanceVer != null) {
            properties.putString("balanceVer", abBalanceVer);
        }

        SocialNetManager.getSharedManager().getFbEventsLogger().logEvent("fb_mobile_content_view", adViewedCounter, properties);

        try {
            AdjustEvent adjustEvent = new AdjustEvent(analyticsEventToken(context, AnalyticsEvent.PRIZE_AD_VIEWED_COUNTER));
            adjustEvent.addPartnerParameter("counter", String.valueOf(adViewedCounter));
            if (abBalanceVer != null) {
                adjustEvent.addPartnerParameter("balanceVer", abBalanceVer);
            }
            adjustEvent.addPartnerParameter("type", event.getEventValue());
            Adjust.trackEvent(adjustEvent);

        } catch (Exception e) {
            AppManager.recordError(e.getMessage());
        }
    }

    /**
     * The shared-prefs flag makes this fire once for the app's stored data, not once per session.
     * It is set before logging, so a failed send is not retried. The age passed here reaches
     * logEvent as value2, but the FIRST_AD_VIEWED case reads the age again itself.
     */
    public static void logFirstAdViewed(Context context, Session session) {

        if (!SharedPrefsHelper.getBoolean(context, "first_ad_tracked", false)) {

            SharedPrefsHelper.setBoolean(context, "first_ad_tracked", true);

            double value = session.getStat("age_stat").getValue(context);

            logEvent(context, AnalyticsEvent.FIRST_AD_VIEWED, value);
        }
    }

    /**
     * Same one-time flag pattern as logFirstAdViewed; the product id reaches logEvent as value2
     * and is sent as productId.
     */
    public static void logFirstPurchase(Context context, String productId) {

        if (!SharedPrefsHelper.getBoolean(context, "first_purchase_tracked", false)) {

            SharedPrefsHelper.setBoolean(context, "first_purchase_tracked", true);

            logEvent(context, AnalyticsEvent.FIRST_PRODUCT_PURCHASED, productId);
        }
    }

    /**
     * Sends an Adjust revenue event with order id, updates the per-job-level purchase counters,
     * and logs a Facebook purchase. If the product is a known pack, it also sends the starter or
     * booster pack events. Any exception stops the remaining steps and is recorded.
     */
    public static void logPurchaseWithProduct(Context context, Product product, String orderId) {

        try {
            AdjustEvent adjustEvent = new AdjustEvent(analyticsEventToken(context, AnalyticsEvent.IN_APP_PURCHASE_COMPLETED));

            adjustEvent.setRevenue(product.getPrice(), product.getCurrencyCode());
            adjustEvent.setOrderId(orderId);
            String productId = product.getProductId();
            adjustEvent.addPartnerParameter("productId", productId != null ? productId : NilValue);

            String abBalanceVer = SharedPrefsHelper.getBalanceVersion(context);
            if (abBalanceVer != null) {
                adjustEvent.addPartnerParameter("balanceVer", abBalanceVer);
            }

            Adjust.trackEvent(adjustEvent);

            // Runs before the Facebook steps, so the job-level counters are updated even if the
            // Facebook logging below fails.
            logJobPurchaseCompleted(context, productId);

            // Facebook
            Bundle bundle = new Bundle();
            bundle.putString("productId", orderId);
            // "Yes" is reported while the has_purchases flag is unset; this method only reads that
            // flag.
            String localValue = SharedPrefsHelper.getBoolean(context, "has_purchases", false)
                                ? "No"
                                : "Yes";
            bundle.putString("isFirst", localValue);

            if (abBalanceVer != null) {
                bundle.putString("balanceVer", abBalanceVer);
            }

            // The product's currency code must be a valid ISO 4217 code, or Currency.getInstance
            // throws and the pack events below are not sent.
            Currency currency = Currency.getInstance(product.getCurrencyCode());
            SocialNetManager.getSharedManager().getFbEventsLogger().logPurchase(BigDecimal.valueOf(product.getPrice()), currency, bundle);

            Log.i("FB purchase logger", "Purchase logged");

            // Custom event
            PacksInfo pack = ProductsProvider.Companion.getInstance().getPack(productId);
            // Products that are not packs end here after the general purchase reports.
            if (pack == null) return;

            // The pack's booster flag chooses between the booster and starter tokens; the Adjust
            // event carries no parameters.
            AdjustEvent packEvent = new AdjustEvent(analyticsEventToken(context, pack.isBooster() ?
                                                                                 AnalyticsEvent.BOOSTER_PACK_PURCHASE_COMPLETED :
                                                                                 AnalyticsEvent.STARTER_PACK_PURCHASE_COMPLETED));
            Adjust.trackEvent(packEvent);

            bundle = new Bundle();
            bundle.putString("type", pack.getName());
            if (abBalanceVer != null) {
                bundle.putString("balanceVer", abBalanceVer);
            }
            SocialNetManager.getSharedManager().getFbEventsLogger().logEvent("fb_mobile_spent_credits", bundle);

        } catch (Exception e) {
            Log.i("FB purchase logger", "Purchase log failed");
            AppManager.recordError(e.getMessage());
        }
    }

    /**
     * Generic sender for keys built outside the enum. The caller's bundle, if given, is reused and
     * gets balanceVer added to it. firstPerSession keys are deduplicated through the session
     * settings exactly as in logEvent.
     */
    public static void logEventByKeyAndToken(Context context, String eventKey, String token, Bundle parametrs) {
        try {
            Session session = LifeEngine.getSharedEngine(context).getSession();

            // A null bundle is allowed and means an event with only balanceVer, if present.
            Bundle eventParametrs = parametrs != null ? parametrs : new Bundle();

            if (Objects.equals(eventKey, NilValue)) {
                return;
            }

            String abBalanceVer = SharedPrefsHelper.getBalanceVersion(context);
            if (abBalanceVer != null) {
                eventParametrs.putString("balanceVer", abBalanceVer);
            }

            if (eventKey.contains("firstPerSession_")) {
                if (session.getSettings().getValue(eventKey) == Boolean.valueOf(true)) {
                    return;
                } else {
                    session.getSettings().setValue(eventKey, true);
                }
            }

            // Adjust
            AdjustEvent adjustEvent = new AdjustEvent(token);

            for (String key : eventParametrs.keySet()) {
                adjustEvent.addPartnerParameter(key, eventParametrs.getString(key));
            }

            Adjust.trackEvent(adjustEvent);

            // Facebook
            SocialNetManager.getSharedManager().getFbEventsLogger().logEvent(eventKey, eventParametrs);

        } catch (Exception e) {
            AppManager.recordError(e.getMessage());
        }
    }

    /**
     * jobNumber is zero-based, while the keys use jobNumber + 1; for example job 0 reports
     * "report_statistics_by_job_1_1". Each of the three reports is sent only if a token exists for
     * its key. All three read the same statistics, fetched once by the zero-based index.
     */
    public static void logJobStatistics(Context context, int jobNumber, double days) {

        Session session = LifeEngine.getSharedEngine(context).getSession();

        int jobIndex = jobNumber + 1;

        // Per job
        String analyticsEventKey = String.format(Locale.ENGLISH, "report_statistics_by_job_1_%d", jobIndex);
        String analyticsEventToken = analyticsEventToken(context, analyticsEventKey);
        SessionSettings.JobStatistics jobStats = session.getSettings().getJobStatisticsByIndex(jobNumber);

        if (!NilValue.equalsIgnoreCase(analyticsEventToken)) {
            // A zero day count becomes 1 to avoid dividing by zero. The win and lose figures are
            // turned into per-day ratios; for example a casino_win of 3 over 10 days gives 0.3,
            // reported as "25 - 50%".
            days = days == 0 ? 1 : days;

            Bundle abParametrs = new Bundle();

            abParametrs.putString("ads_count", String.valueOf(jobStats.getValueAs("ads_viewed", 0)));
            abParametrs.putString("purchases_count", String.valueOf(jobStats.getValueAs("purchases", 0)));
            abParametrs.putString("casino_win_rel", formatPercentToRange(jobStats.getValueAs("casino_win", 0.0) / days));
            abParametrs.putString("casino_lose_rel", formatPercentToRange(jobStats.getValueAs("casino_lose", 0.0) / days));
            abParametrs.putString("exchange_win_rel", formatPercentToRange(jobStats.getValueAs("exchange_win", 0.0) / days));
            abParametrs.putString("exchange_lose_rel", formatPercentToRange(jobStats.getValueAs("exchange_lose", 0.0) / days));

            logEventByKeyAndToken(context, analyticsEventKey, analyticsEventToken, abParametrs);
        }

        // Per job / Casino

        analyticsEventKey = String.format(Locale.ENGLISH, "report_casino_by_job_1_%d", jobIndex);
        analyticsEventToken = analyticsEventToken(context, analyticsEventKey);

        if (!NilValue.equalsIgnoreCase(analyticsEventToken)) {
            Bundle abParametrs = new Bundle();

            abParametrs.putString("enters_count", String.valueOf(jobStats.getValueAs("casino_launches", 0)));
            abParametrs.putString("bets_count", String.valueOf(jobStats.getValueAs("casino_bets", 0)));

            logEventByKeyAndToken(context, analyticsEventKey, analyticsEventToken, abParametrs);
        }

        // Per job / Exchange

        analyticsEventKey = String.format(Locale.ENGLISH, "report_exchange_by_job_1_%d", jobIndex);
        analyticsEventToken = analyticsEventToken(context, analyticsEventKey);

        if (!NilValue.equalsIgnoreCase(analyticsEventToken)) {
            Bundle abParametrs = new Bundle();

            abParametrs.putString("enters_count", String.valueOf(jobStats.getValueAs("exchange_launches", 0)));
            abParametrs.putString("bets_count", String.valueOf(jobStats.getValueAs("exchange_bets", 0)));

            logEventByKeyAndToken(context, analyticsEventKey, analyticsEventToken, abParametrs);
        }
    }

    /**
     * Only runs in free-game mode and ignores health, happiness and job stat changes. Each
     * remaining change uses the next index from the session settings in the key
     * "newModifierApplied_afterTutorial_n" plus that index, with the index read before this call
     * capped at 6.
     */
    public static void logApplyModifierAfterTutorial(Context context, String statIdentifier, String identifier, Double value) {

        if (!TutorialManager.getSharedManager(context).isFreeGame()) return;

        if (statIdentifier.equalsIgnoreCase("health_stat")
                || statIdentifier.equalsIgnoreCase("happiness_stat")
                || statIdentifier.equalsIgnoreCase("job_stat")) {

            return;
        }

        Session session = LifeEngine.getSharedEngine(context).getSession();
        SessionSettings sessionSettings = session.getSettings();

        // Checked before incrementing, so once the stored index reaches 6 nothing more is counted
        // or sent.
        if (sessionSettings.getNewModifierAnalyticsIndex() >= 6) return;

        // The returned index goes into both the key and the parameters, so each key names one
        // position in the sequence.
        int index = sessionSettings.incrementNewModifierIndex();

        String eventKey = String.format(Locale.ENGLISH, "newModifierApplied_afterTutorial_n%d", index);
        String eventToken = AnalyticsTokens.Companion.sharedInstance(context).getToken(eventKey);

        Bundle abParametrs = new Bundle();

        abParametrs.putString("index", String.valueOf(index));
        abParametrs.putString("identifier", identifier);
        abParametrs.putString("level", String.valueOf(value));

        logEventByKeyAndToken(context, eventKey, eventToken, abParametrs);
    }
    
    /**
     * Same capped, indexed pattern as logApplyModifierAfterTutorial, keyed "monthEnd_n" plus the
     * index, with the month totals as text parameters.
     */
    public static void logMonthEndAnalytics(Context context, double income, double expenses, double result) {

        if (!TutorialManager.getSharedManager(context).isFreeGame()) return;
        
        Session session = LifeEngine.getSharedEngine(context).getSession();
        if (session.getSettings().getMonthAnalyticsIndex() >= 6) return;
        
        int index = session.getSettings().incrementMonthAnalyticsIndex();

        String eventKey = String.format(Locale.ENGLISH, "monthEnd_n%d", index);
        String eventToken = AnalyticsTokens.Companion.sharedInstance(context).getToken(eventKey);

        Bundle abParametrs = new Bundle();

        abParametrs.putString("index", String.valueOf(index));
        abParametrs.putString("income", String.valueOf(income));
        abParametrs.putString("expense", String.valueOf(expenses));
        abParametrs.putString("balance", String.valueOf(result));

        logEventByKeyAndToken(context, eventKey, eventToken, abParametrs);
    }

    /**
     * interval is treated as milliseconds, with thresholds of 1,800,000 and 7,200,000. Past 120
     * minutes only the 120-minute event is tried, so if one check-in jumps from below 30 minutes
     * to past 120, the 30-minute event is never sent. Repeat calls are dropped inside logEvent
     * once the session's Analytics has completed the milestone.
     */
    public void trackCheckInWithTimeInterval(Context context, Long interval) {
        estimatedTime += interval;
        if (estimatedTime > (120 * 60 * 1000)) {
            Analytics.logEvent(context, AnalyticsEvent.FIRST_120_MINS_PER_SESSION);
        } else if (estimatedTime > (30 * 60 * 1000)) {
            Analytics.logEvent(context, AnalyticsEvent.FIRST_30_MINS_PER_SESSION);
        }
    }

    /**
     * Removing the event makes logEvent skip it from then on for this instance.
     */
    private void completeEvent(AnalyticsEvent event) {
        events.remove(event);
    }

    //-----------------------------------------------------------------------------------
    // Private
    //-----------------------------------------------------------------------------------

    // Keys

    private static String AnalyticsJobActionsEventKey(AnalyticsEvent event, int jobLevel) {

        // Builds keys that carry the job level. Events other than the five listed come back as
        // NilValue.
        String eventKeyTemplate = null;

        switch (event) {

            case JOB_LEVEL_COMPLETED:
                eventKeyTemplate = "newJobFound_%d";
                break;
            case JOB_LEVEL_ONCE_PER_SESSION_AD_VIEWED:
                eventKeyTemplate = "firstPerSession_jobAction_%d_adViewed";
                break;
            case JOB_LEVEL_ONCE_PER_SESSION_PURCHASE_COMPLETED:
                eventKeyTemplate = "firstPerSession_jobAction_%d_purchaseCompleted";
                break;
            case JOB_LEVEL_AD_VIEWED:
                eventKeyTemplate = "jobAction_%d_adViewed";
                break;
            case JOB_LEVEL_PURCHASE_COMPLETED:
                eventKeyTemplate = "jobAction_%d_purchaseCompleted";
        }

        // For example JOB_LEVEL_AD_VIEWED at level 4 gives "jobAction_4_adViewed".
        return eventKeyTemplate != null ? String.format(eventKeyTemplate, jobLevel) : NilValue;
    }

    // Tokens

    private static String AnalyticsJobActionsEventToken(Context context, String eventKey) {
        // Tokens for generated keys come from the same shared token table as the fixed keys.
        return AnalyticsTokens.Companion.sharedInstance(context).getToken(eventKey);
    }

    /**
     * Fixed keys for enum events. Unlisted events get NilValue, which makes logEvent drop them
     * unless their case sets another key.
     */
    private static String AnalyticsEventKey(AnalyticsEvent analyticsEvent) {

        switch (analyticsEvent) {

            case NEW_SESSION_CREATED:
                return "newSessionCreated";

            case NEW_JOB_FOUND:
                return "newJobFound";

            case FIRST_JOB_FOUND_PER_SESSION:
                return "firstJobFoundPerSession";

            case EXCHANGE_MARKET_TRADING_TIME:
                return "exchangeMarketTradingTime";

            case CASINO_MARKET_TRADING_TIME:
                return "casinoMarketTradingTime";

            case FIRST_EARN_10_K_PER_SESSION:
                return "earn10KPerSession";

            case FIRST_EARN_50_K_PER_SESSION:
                return "earn50KPerSession";

            case FIRST_30_MINS_PER_SESSION:
                return "30MinsPerSession";

            case FIRST_120_MINS_PER_SESSION:
                return "120MinsPerSession";

            case GAME_TIME_PER_COMPLETED_SESSION:
                return "gameTimePerCompletedSession";

            case CASINO_TUTORIAL_COMPLETED:
                return "casinoTutorialCompleted";

            case EXCHANGE_MARKET_TUTORIAL_COMPLETED:
                return "exchangeMarketTutorialCompleted";

            case FIRST_AD_VIEWED:
                return "first_adViewed";

            case FIRST_PRODUCT_PURCHASED:
                return "first_productPurchased";

            case AD_VIEWED_COUNTER:
                return "adViewedCounter";

            case PRIZE_AD_VIEWED_COUNTER:
                return "prizeAdViewed";

            case IN_APP_PURCHASE_COMPLETED:
                return "inAppPurchaseCompleted";

            case STARTER_PACK_PURCHASE_COMPLETED:
                return "starterPackPurchaseCompleted";

            case BOOSTER_PACK_PURCHASE_COMPLETED:
                return "boosterPackPurchaseCompleted";

            case REWARDED_AD_CLICKED:
                return "rewardedAdClicked";

            case REWARDED_AD_LOADING:
                return "rewardedAdLoading";

            case INTERSTITIAL_AD_STARTED:
                return "interstitialAdStarted";

            case ZTH_COMMI_CROSS_PROMO_STATUS:
                return "zthCommiCrossPromoStatus";

            case TUTORIAL_STEP_COMPLETED:
                return "tutorialStep";

            case PASSPORT_NAME_ASKED:
                return "passportNameAsked";

            case AB_BALANCE_APPLIED:
                return "abBalanceApplied";

            case TUTORIAL_CURRENT_STEP:
                return "tutorialCurrentStep";

            default:
                return NilValue;
        }
    }

    /**
     * Looks up the token through the event's fixed key; unmapped events are looked up under
     * NilValue.
     */
    private static String analyticsEventToken(Context context, AnalyticsEvent analyticsEvent) {

        String eventKey = AnalyticsEventKey(analyticsEvent);

        return AnalyticsTokens.Companion.sharedInstance(context).getToken(eventKey);
    }

    private static String analyticsEventToken(Context context, String eventKey) {

        return AnalyticsTokens.Companion.sharedInstance(context).getToken(eventKey);
    }

    /**
     * Turns a time in seconds into a label. Map keys are upper bounds in minutes, checked in
     * ascending order, and the first bound whose seconds value is at least the time wins, so
     * bounds are inclusive. For example 360 s is within 6 minutes and gives "1 - 6". Times past
     * the largest bound, and events without a table, give NilValue.
     */
    private static String AnalyticsTimeInterval(AnalyticsEvent event, String timeValue) {

        Map<Integer, String> eventIntervals = null;

        switch (event) {

            case FIRST_EARN_10_K_PER_SESSION:
            case FIRST_EARN_50_K_PER_SESSION:
            case GAME_TIME_PER_COMPLETED_SESSION: {
                eventIntervals = new HashMap<Integer, String>() {{
                    put(1, "0 - 1");
                    put(6, "1 - 6");
                    put(12,"6 - 12");
                    put(30, "12 - 30");
                    put(60, "30 - 1h.");
                    put(120, "1h - 2h");
                    put(240, "2h - 4h");
                    put(360, "4h - 6h");
                    put(480, "6h - 8h");
                    put(481, "8h +");
                }};

                break;

            }

            case EXCHANGE_MARKET_TRADING_TIME:
            case CASINO_MARKET_TRADING_TIME: {
                eventIntervals = new HashMap<Integer, String>() {{
                    put(1, "0 - 1");
                    put(2, "1 - 2");
                    put(3,"2 - 3");
                    put(4, "3 - 4");
                    put(5, "4 - 5");
                    put(7, "5 - 7");
                    put(10, "7 - 10");
                    put(15, "10 - 15");
                    put(20, "15 - 20");
                    put(21, "20 +");
                }};

                break;
            }

            default:
                return NilValue;
        }

        if (eventIntervals == null) return NilValue;

        List<Integer> values = new ArrayList<>(eventIntervals.keySet());
        // HashMap iteration order is not defined, so the bounds must be sorted for the first-match
        // search to pick the smallest fitting bucket.
        Collections.sort(values, Integer::compareTo);

        String value = null;

        // Keys are in minutes, timeValue is in seconds
        for (Integer key : values) {
            Integer intKey = key * 60;
            // timeValue must be a whole number of seconds, or parseInt throws and the calling
            // logEvent records the error.
            if (Integer.valueOf(Integer.parseInt(timeValue)) <= intKey) {
                value = eventIntervals.get(key);
                break;
            }
        }

        return (value != null) ? value : NilValue;
    }

    //-----------------------------------------------------------------------------------
    // Special events (A/B testing)
    //-----------------------------------------------------------------------------------

    public static void logApplyBalance(Context context, boolean isDefault) {

        // isDefault true is sent as "false" and false as "true".
        Bundle abParametrs = new Bundle();

        abParametrs.putString("isDefault", isDefault ? "false" : "true");

        // Goes through the generic sender, so balanceVer is attached and the key is not a
        // firstPerSession one.
        String eventKey = AnalyticsEventKey(AnalyticsEvent.AB_BALANCE_APPLIED);
        String token = analyticsEventToken(context, eventKey);

        logEventByKeyAndToken(context, eventKey, token, abParametrs);
    }

    /**
     * Sends a running total as Facebook's numeric value, while Adjust gets the parameters only.
     * Here values pass through String.valueOf, so non-string bundle entries are allowed. The given
     * bundle is reused and gets balanceVer added, and the Facebook call is outside the try block.
     */
    public static void logSumEvent(Context context, String eventKey, String eventToken, int total, Bundle parametrs) {

        Bundle abParametrs = parametrs != null ? parametrs : new Bundle();

        String abBalanceVer = SharedPrefsHelper.getBalanceVersion(context);
        if (abBalanceVer != null) {
            abParametrs.putString("balanceVer", abBalanceVer);
        }

        SocialNetManager.getSharedManager().getFbEventsLogger().logEvent(eventKey, total, abParametrs);

        try {
            AdjustEvent event = new AdjustEvent(eventToken);

            if (abParametrs != null) {
                for (String key : abParametrs.keySet()) {
                    event.addPartnerParameter(key, String.valueOf(abParametrs.get(key)));
                }
            }

            Adjust.trackEvent(event);

        } catch (Exception e) {
            AppManager.recordError(e.getMessage());
        }

    }

    /**
     * Increments the purchase count for the current job level. It then sends the once-per-session
     * event, for example "firstPerSession_jobAction_2_purchaseCompleted", and a total under
     * "jobAction_2_purchaseCompleted" carrying the new count. The productId bundle is used only by
     * the total.
     */
    public static void logJobPurchaseCompleted(Context context, String productId) {

        // Per level
        Session session = LifeEngine.getSharedEngine(context).getSession();
        int jobLevel = session.getCharacter().getJobLevel(context);
        int purchasesCount = session.getSettings().incrementPurchasesCount(jobLevel);
        Bundle abParametrs = new Bundle();
        abParametrs.putString("productId", productId);
        logEvent(context, AnalyticsEvent.JOB_LEVEL_ONCE_PER_SESSION_PURCHASE_COMPLETED, productId);
        String eventKey = AnalyticsJobActionsEventKey(AnalyticsEvent.JOB_LEVEL_PURCHASE_COMPLETED, jobLevel);
        logSumEvent(context, eventKey, AnalyticsJobActionsEventToken(context, eventKey), purchasesCount, abParametrs);
    }

    /**
     * Same pair as logJobPurchaseCompleted for ad views, with no extra parameters on the total.
     */
    public static void logJobAdViewed(Context context) {

        // Per level
        Session session = LifeEngine.getSharedEngine(context).getSession();
        int jobLevel = session.getCharacter().getJobLevel(context);
        int adsViewedCounter = session.getSettings().incrementAdsViewed(jobLevel);
        logEvent(context, AnalyticsEvent.JOB_LEVEL_ONCE_PER_SESSION_AD_VIEWED);
        String eventKey = AnalyticsJobActionsEventKey(AnalyticsEvent.JOB_LEVEL_AD_VIEWED, jobLevel);
        logSumEvent(context, eventKey, AnalyticsJobActionsEventToken(context, eventKey), adsViewedCounter, null);
    }

    /**
     * Takes a ratio, not a percentage: 0.3 gives "25 - 50%". Lower bounds are inclusive, so
     * exactly 1 gives "100 - 200%". Negative values give "< 10%", and NaN fails every comparison
     * and gives "500%+".
     */
    public static String formatPercentToRange(double value) {
        String formatted = "";

        if (value < 0.1) {
            formatted = "< 10%";
        } else if (value < 0.25) {
            formatted = "10 - 25%";
        } else if (value < 0.5) {
            formatted = "25 - 50%";
        } else if (value < 1) {
            formatted = "50 - 100%";
        } else if (value < 2) {
            formatted = "100 - 200%";
        } else if (value < 5) {
            formatted = "200 - 500%";
        } else {
            formatted = "500%+";
        }

        return formatted;
    }
}
