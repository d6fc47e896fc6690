/*
 * Names the keys of the app's settings file and wraps reads and writes to it. Each call opens the
 * private "appPreference" SharedPreferences through getPreferences and writes through a new editor
 * using apply. apply updates the in-memory values at once and writes to disk in the background.
 * Keys containing %s are templates that must be filled with String.format before use. The balance
 * accessors are fixed-key shortcuts for the same getString and putString calls.
 */
package com.zalmerio.zero2hero.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {

    // region <Keys>
    public static final String FIRST_LAUNCH = "first_launch";
    public static final String MUSIC_ENABLED = "music_enabled";
    public static final String SOUNDS_ENABLED = "sounds_enabled";
    public static final String ADS_ENABLED = "ads_enabled";
    public static final String HAS_PURCHASES = "has_purchases";
    public static final String ADS_VIEWED_COUNTER = "ads_viewed_counter";
    public static final String PRIZE_ADS_VIEWED_COUNTER = "prize_ads_viewed_counter";
    public static final String LAST_PURCHASED_PRODUCT = "last_purchased_product";
    public static final String LAST_SESSION = "last_session";
    /**
     * Template key: String.format(LAST_OFFERED_JOB, "3") gives "last_offered_job_3", one entry per
     * filled value.
     */
    public static final String LAST_OFFERED_JOB = "last_offered_job_%s";
    public static final String FIRST_PURCHASE_TRACKED = "first_purchase_tracked";
    public static final String FIRST_AD_TRACKED = "first_ad_tracked";
    /**
     * Also a %s template, filled the same way as LAST_OFFERED_JOB.
     */
    public static final String MEGA_BONUS_DATE = "mega_bonus_date_%s";
    public static final String NOTIFICATIONS_ENABLED = "notifications_enabled";
    public static final String ROULETTE_ANIMATION_ENABLED = "roulette_animation_enabled";
    public static final String SUPPORT_KEY = "support_key";
    public static final String PASSPORT_ISSUED = "passport_issued_%s";


    /**
     * The stored string reads update_pack, and the string, not the constant name, is what the file
     * holds; changing it would orphan flags already saved.
     */
    public static final String UPGRADE_PACK_1_SHOWN = "update_pack_1_shown";
    public static final String UPGRADE_PACK_2_SHOWN = "update_pack_2_shown";
    public static final String STARTER_PACK_SHOWN = "starter_pack_shown";

    public static final String SHOULD_OFFER_LAST_SESSION = "should_offer_last_session";
    public static final String GAME_CENTER_DISABLED = "game_center_disabled";
    // endregion

    // region <Bonuses preferences>
    public static final String BONUS_DAY = "bonus_day";
    public static final String BONUS_LAST_CLAIMED_DAY = "bonus_last_claimed_day";
    public static final String BONUS_REWARD = "bonus_reward";
    // endregion

    public static final String INTERSTITIAL_AD_COUNTER = "interstitial_ad_counter";
    public static final String BALANCE_VERSION = "balance_version";
    public static final String BALANCE_MARKER = "balance_marker";
    public static final String BALANCE_PATH = "balance_path";
    public static final String PRO_SPINS_LEFT = "pro_spins_left";
    public static final String PRO_BETS_LEFT = "pro_bets_left";

    public static final String ZTH_COMMI_CROSS_PROMO_APP = "zth_commi_cross_promo_app";
    public static final String CAPITALIST_APP = "capitalist_app";

    public static final String EDUCATION_COMPLETED = "education_completed";


    /**
     * Separate from the "api" file that Api reads its base URL from.
     */
    private static final String PREF_FILE = "appPreference";

    // region <GetSet>
    public static void setString(Context context, String key, String value) {
        // apply returns before the write reaches disk; later reads in this process see the new
        // value at once.
        getEditor(context).putString(key, value).apply();
    }

    public static void setInt(Context context, String key, int value) {
        getEditor(context).putInt(key, value).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).apply();
    }

    public static void setLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key is absent.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // Reading a key that was stored with a different type throws ClassCastException.
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return getPreferences(context).getFloat(key, defaultValue);
    }

    public static void removeKey(Context context, String key) {
        getEditor(context).remove(key).apply();
    }

    /**
     * Clears every key in this file, balance and bonus entries included; the "api" settings file
     * is untouched.
     */
    public static void reset(Context context) {
        getEditor(context).clear().apply();
    }

    public static String getBalanceVersion(Context context) {
        // Each balance getter returns null until its setter has run.
        return getPreferences(context).getString(BALANCE_VERSION, null);
    }

    public static void setBalanceVersion(Context context, String version) {
        getEditor(context).putString(BALANCE_VERSION, version).apply();
    }

    public static String getBalanceMarker(Context context) {
        return getPreferences(context).getString(BALANCE_MARKER, null);
    }

    public static void setBalanceMarker(Context context, String version) {
        getEditor(context).putString(BALANCE_MARKER, version).apply();
    }

    public static String getBalancePath(Context context) {
        return getPreferences(context).getString(BALANCE_PATH, null);
    }

    public static void setBalancePath(Context context, String version) {
        getEditor(context).putString(BALANCE_PATH, version).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }
    // endregion

}
