/*
 * Holds game balance parameters and turns a session's current exchange or roulette value into a
 * favorable-outcome probability. Each parameter starts from a built-in constant; reset restores
 * them all and, given a context, overlays values from JSON files in the balance directory. Loading
 * happens at most once per reset, and the constructor calls reset(null), so files are first read
 * on a favorableProbabilityForType call or a reset with a context. The getters return plain fields
 * and do not trigger loading, so until then they report the defaults. The day length is cached
 * separately and read from its own file.
 */
package com.zalmerio.zero2hero.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.network.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameManager
{
    /**
     * Milliseconds; getDayLength uses it when day_length.json is missing or cannot be parsed.
     */
    private static final long DAY_LENGTH = 1300; //by default
    private static final int CASINO_LOSE_REFUND_COUNT = 3;
    private static final int CASINO_LOSE_REFUND_WAIT_COUNT = 5;
    private static final int INTERSTITIAL_AD_INTERVAL = 10;
    private static final float CASINO_PROBABILITY_BONUS = -1;
    private static final float TRADING_PROBABILITY_BONUS = -1;
    private static final int EXCHANGE_PROFIT_MULTIPLIER = 25;
    private static final int EXCHANGE_ENABLE_AGE = 18;
    private static final int EXCHANGE_POINTS = 100;
    private static final int ROULETTE_ENABLE_AGE = 17;
    private static final float TRANSPORT_SALES_PERCENT = 30;
    private static final float ROULETTE_LIM = 3.4f;
    private static final float ROULETTE_LIM_1 = 1.05f;
    private static final float ROULETTE_LIM_2 = 1.35f;
    private static final float CASINO_BONUS = 0.05f;
    private static final float TRADING_BONUS = 0.05f;
    private static GameManager sharedManager;
    /**
     * Both rule maps pair a threshold on the percentage by which the value exceeds income with a
     * probability; keys are sorted at lookup time because a HashMap keeps no order.
     */
    private Map<Double, Double> stockSimulatorRules;
    private Map<Double, Double> rouletteSimulatorRules;

    public enum SimulatorType
    {
        STOCK,
        CASINO
    }

    /**
     * These initial values are overwritten by reset, which the constructor calls, so the constants
     * are the effective starting values.
     */
    private int casinoLoseRefundCount = -1;
    private int casinoLoseReturnWaitCount = -1;
    private int interstitialAdInterval = INTERSTITIAL_AD_INTERVAL;
    private float casinoProbabilityBonus = CASINO_PROBABILITY_BONUS;
    private float tradingProbabilityBonus = TRADING_PROBABILITY_BONUS;
    private int exchangeProfitMultiplier = EXCHANGE_PROFIT_MULTIPLIER;
    private int exchangeEnableAge = EXCHANGE_ENABLE_AGE;
    private int exchangePoints = EXCHANGE_POINTS;
    private int rouletteEnableAge = ROULETTE_ENABLE_AGE;
    private float transportSalesPercent = TRANSPORT_SALES_PERCENT;
    private float rouletteLim = ROULETTE_LIM;
    private float rouletteLim1 = ROULETTE_LIM_1;
    private float rouletteLim2 = ROULETTE_LIM_2;
    private float casinoBonus = CASINO_BONUS;
    private float tradingBonus = TRADING_BONUS;

    /**
     * Last threshold key examined by the latest stock or roulette lookup, returned by diffForType;
     * null until a lookup of that type has run.
     */
    private Double exchangeDiff;
    private Double rouletteDiff;

    private GameManager()
    {
        reset(null);
    }

    /**
     * Rebuilds both rule maps and every parameter from the constants and clears both the loaded
     * flag and the cached day length, so the next read of either goes back to the files. Passing a
     * context loads the files at once; null defers that to the next lookup.
     */
    public void reset(Context context)
    {
        stockSimulatorRules = new HashMap<Double, Double>()
        {
            {
                put(0.00, 5.00);
                put(400.00, 4.00);
                put(600.00, 3.00);
                put(800.00, 2.00);
                put(900.00, 1.00);
                put(1100.00, 0.00);
                put(1400.00, -1.00);
            }
        };

        rouletteSimulatorRules = new HashMap<Double, Double>()
        {
            {
                put(0.00, 14.00);
                put(300.00, 12.00);
                put(600.00, 10.00);
                put(900.00, 8.00);
                put(1300.00, 6.00);
                put(1700.00, 4.00);
                put(2000.00, 2.00);
            }
        };

        dayLength = 0;

        casinoLoseRefundCount = CASINO_LOSE_REFUND_COUNT;
        casinoLoseReturnWaitCount = CASINO_LOSE_REFUND_WAIT_COUNT;
        interstitialAdInterval = INTERSTITIAL_AD_INTERVAL;
        casinoProbabilityBonus = CASINO_PROBABILITY_BONUS;
        tradingProbabilityBonus = TRADING_PROBABILITY_BONUS;
        exchangeProfitMultiplier = EXCHANGE_PROFIT_MULTIPLIER;
        exchangeEnableAge = EXCHANGE_ENABLE_AGE;
        exchangePoints = EXCHANGE_POINTS;
        rouletteEnableAge = ROULETTE_ENABLE_AGE;
        transportSalesPercent = TRANSPORT_SALES_PERCENT;
        rouletteLim = ROULETTE_LIM;
        rouletteLim1 = ROULETTE_LIM_1;
        rouletteLim2 = ROULETTE_LIM_2;
        casinoBonus = CASINO_BONUS;
        tradingBonus = TRADING_BONUS;

        _loaded = false;

        if (context != null)
        {
            tryLoadFromFile(context);
        }
    }

    /**
     * Guards tryLoadFromFile so the files are read once between resets, even when a read fails.
     */
    private boolean _loaded;

    private void tryLoadFromFile(Context context)
    {
        if (_loaded)
        {
            return;
        }

        // Set before reading, so a missing or broken file is not retried until reset runs again.
        _loaded = true;

        File file = new File(FileHelper.Companion.balanceDir(context), "roulette_rules.json");
        if (file.exists())
        {
            String content = FileHelper.Companion.readFile(file);
            // A missing key keeps the built-in value through optDouble's fallback. If the JSON
            // cannot be parsed no put runs, and the map keeps the values reset gave it. Keys other
            // than these seven are ignored.
            try {
                JSONObject json = new JSONObject(content);
                rouletteSimulatorRules.put(0.00, json.optDouble("0", 14.00));
                rouletteSimulatorRules.put(300.00, json.optDouble("300", 12.00));
                rouletteSimulatorRules.put(600.00, json.optDouble("600", 10.00));
                rouletteSimulatorRules.put(900.00, json.optDouble("900", 8.00));
                rouletteSimulatorRules.put(1300.00, json.optDouble("1300", 6.00));
                rouletteSimulatorRules.put(1700.00, json.optDouble("1700", 4.00));
                rouletteSimulatorRules.put(2000.00, json.optDouble("2000", 2.00));
            } catch (Exception e) {
            }
        }

        file = new File(FileHelper.Companion.balanceDir(context), "exchange_rules.json");
        if (file.exists())
        {
            String content = FileHelper.Companion.readFile(file);
            // Same scheme for the exchange thresholds: only these seven keys are read and each
            // falls back to its built-in value.
            try {
                JSONObject json = new JSONObject(content);
                stockSimulatorRules.put(0.00, json.optDouble("0", 5.00));
                stockSimulatorRules.put(400.00, json.optDouble("400", 4.00));
                stockSimulatorRules.put(600.00, json.optDouble("600", 3.00));
                stockSimulatorRules.put(800.00, json.optDouble("800", 2.00));
                stockSimulatorRules.put(900.00, json.optDouble("900", 1.00));
                stockSimulatorRules.put(1100.00, json.optDouble("1100", 0.00));
                stockSimulatorRules.put(1400.00, json.optDouble("1400", -1.00));
            } catch (Exception e) {
            }
        }

        file = new File(FileHelper.Companion.balanceDir(context), "game_params.json");
        if (file.exists())
        {
            String content = FileHelper.Companion.readFile(file);
            // Each element names one parameter through stat_identifier. A failure on any element,
            // such as a missing stat_identifier, ends the loop: parameters set by earlier elements
            // stay applied and later ones keep their defaults.
            try {
                JSONArray array = new JSONArray(content);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    setupParameter(obj);
                  }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unknown identifiers are ignored and a missing rate falls back to that parameter's constant;
     * float parameters are read as double and narrowed.
     */
    private void setupParameter(JSONObject obj) throws Exception {
        String stat = obj.getString("stat_identifier");

        if ("advertising_counter".equals(stat))
        {
            this.interstitialAdInterval = obj.optInt("rate", INTERSTITIAL_AD_INTERVAL);
        }
        else if ("roulette_age".equals(stat))
        {
            this.rouletteEnableAge = obj.optInt("rate", ROULETTE_ENABLE_AGE);
        }
        else if ("roulette_demand_lim".equals(stat))
        {
            this.rouletteLim = Float.valueOf((float) obj.optDouble("rate", ROULETTE_LIM));
        }
        else if ("roulette_demand_lim_first_param".equals(stat))
        {
            this.rouletteLim1 = Float.valueOf((float) obj.optDouble("rate", ROULETTE_LIM_1));
        }
        else if ("roulette_demand_lim_second_param".equals(stat))
        {
            this.rouletteLim2 = Float.valueOf((float) obj.optDouble("rate", ROULETTE_LIM_2));
        }
        else if ("roulette_education_bonus".equals(stat))
        {
            this.casinoBonus = Float.valueOf((float) obj.optDouble("rate", CASINO_BONUS));
        }
        else if ("roulette_education_bonus_prob".equals(stat))
        {
            this.casinoProbabilityBonus = Float.valueOf((float) obj.optDouble("rate", CASINO_PROBABILITY_BONUS));
        }
        else if ("trade_age".equals(stat))
        {
            this.exchangeEnableAge = obj.optInt("rate", EXCHANGE_ENABLE_AGE);
        }
        else if ("trade_profit_multiplier".equals(stat))
        {
            this.exchangeProfitMultiplier = obj.optInt("rate", EXCHANGE_PROFIT_MULTIPLIER);
        }
        else if ("trading_education_bonus".equals(stat))
        {
            this.tradingBonus = Float.valueOf((float) obj.optDouble("rate", TRADING_BONUS));
        }
        else if ("trading_education_bonus_prob".equals(stat))
        {
            this.tradingProbabilityBonus = Float.valueOf((float) obj.optDouble("rate", TRADING_PROBABILITY_BONUS));
        }
        else if ("trading_points_val".equals(stat))
        {
            this.exchangePoints = obj.optInt("rate", EXCHANGE_POINTS);
        }
        else if ("transport_sale_rate".equals(stat))
        {
            this.transportSalesPercent = Float.valueOf((float) obj.optDouble("rate", TRANSPORT_SALES_PERCENT));
        }
        else if ("casino_refund_bets".equals(stat))
        {
            this.casinoLoseRefundCount = obj.optInt("rate", CASINO_LOSE_REFUND_COUNT);
        }
        else if ("casino_refund_wait_bets".equals(stat))
        {
            this.casinoLoseReturnWaitCount = obj.optInt("rate", CASINO_LOSE_REFUND_WAIT_COUNT);
        }
    }

    public static GameManager getSharedManager()
    {
        if (sharedManager == null) {
            sharedManager = new GameManager();
        }
        return sharedManager;
    }

    /**
     * Computes how far the session's value exceeds the character's income in percent, clamped at
     * 0. It then walks the thresholds in ascending order and returns the probability of the last
     * threshold below that excess, or of the first threshold when that one already covers it. With
     * income 1000 and value 1500 the excess is 50: for stock, key 0 (5.0) lies below it and key
     * 400 covers it, so 5.0 is returned. An excess of 0 returns the first key's 5.0; an excess
     * beyond every key returns the last key's -1.0.
     */
    public Double favorableProbabilityForType(@NonNull Context context, @NonNull SimulatorType type)
    {
        Session session = LifeEngine.getSharedEngine(context).getSession();
        // With no session there is no lookup and no file loading, and the result is 0.
        if (session == null)
        {
            return 0.00;
        }

        tryLoadFromFile(context);

        boolean isStock = type == SimulatorType.STOCK;
        Double probability = null;

        Map<Double, Double> rules = isStock ? stockSimulatorRules : rouletteSimulatorRules;

        double income = session.getCharacter().income(context);
        Double value = isStock ? session.getExchangeNewValue() : session.getRouletteNewValue();

        double actualValueDiff = 0.0;

        // A null value skips the formula and leaves the excess at 0, which selects the first
        // threshold.
        if (value != null)
        {
            // intValue drops the fraction before the percentage is taken. The division is in
            // double, so a zero income does not throw; with a positive value the result is
            // infinity, which passes every key, and the last rule's value is returned.
            actualValueDiff = value.intValue() * 100.0 / income - 100;

            if (actualValueDiff < 0)
            {
                actualValueDiff = 0;
            }
        }

        ArrayList<Double> diffs = new ArrayList<>(rules.keySet());
        Collections.sort(diffs, Double::compareTo);

        for (Double diff : diffs)
        {
            if (isStock) {
                // The key is recorded before the comparison, so diffForType reports the threshold
                // that ended the walk: 400 in the income 1000, value 1500 case, or the largest key
                // when the walk passes every key.
                exchangeDiff = diff;
            } else {
                rouletteDiff = diff;
            }

            if (diff >= actualValueDiff)
            {
                if (probability == null)
                {
                    probability = rules.get(diff);
                }

                return probability;
            }

            probability = rules.get(diff);
        }

        return probability;
    }

    /**
     * CASINO reads the roulette threshold and STOCK the exchange one, each as recorded by the
     * latest lookup of that type.
     */
    public Double diffForType(SimulatorType type)
    {
        return type == SimulatorType.CASINO ? rouletteDiff : exchangeDiff;
    }

    /**
     * Length of the day according to real time
     */
    private long dayLength;

    /**
     * Zero doubles as "not loaded", so the value is read once and cached until reset. The file
     * stores seconds, so a value of 1.3 becomes 1300 ms. The constant is assigned first, so a
     * missing file or a parse error leaves 1300. A stored 0 leaves the cache at 0, and the file is
     * read again on the next call.
     */
    public long getDayLength(@NonNull Context context)
    {
        if (dayLength == 0) {
            // day length in milliseconds
            dayLength = DAY_LENGTH;

            File file = new File(FileHelper.Companion.balanceDir(context), "day_length.json");
            if (file.exists()) {
                String content = FileHelper.Companion.readFile(file);

                try {
                    JSONObject json = new JSONObject(content);
                    // The cast truncates, so 1.0005 seconds becomes 1000 ms rather than 1001.
                    dayLength = (long)(1000 * json.getDouble("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return dayLength;
    }

    /**
     * Like the other getters below, this returns the field as it stands; values from
     * game_params.json appear only after tryLoadFromFile has run.
     */
    public float getCasinoProbabilityBonus() {
        return casinoProbabilityBonus;
    }

    public float getTradingProbabilityBonus() {
        return tradingProbabilityBonus;
    }

    public int getExchangeProfitMultiplier() {
        return exchangeProfitMultiplier;
    }

    public int getExchangeEnableAge() {
        return exchangeEnableAge;
    }

    public int getRouletteEnableAge() {
        return rouletteEnableAge;
    }

    public int getExchangePoints() {
        return exchangePoints;
    }

    public float getTransportSalesPercent() {
        return transportSalesPercent;
    }

    public float getRouletteLim() {
        return rouletteLim;
    }

    public float getRouletteLim1() {
        return rouletteLim1;
    }

    public float getRouletteLim2() {
        return rouletteLim2;
    }

    public float getCasinoBonus() {
        return casinoBonus;
    }

    public float getTradingBonus() {
        return tradingBonus;
    }

    public int getInterstitialAdInterval() {
        return interstitialAdInterval;
    }

    /**
     * 3 after reset, unless a casino_refund_bets entry supplied a rate.
     */
    public int getCasinoLoseRefundCount() {
        return casinoLoseRefundCount;
    }

    /**
     * 5 after reset, unless a casino_refund_wait_bets entry supplied a rate.
     */
    public int getCasinoLoseReturnWaitCount() {
        return casinoLoseReturnWaitCount;
    }
}
