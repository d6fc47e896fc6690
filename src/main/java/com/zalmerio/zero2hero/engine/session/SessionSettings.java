/*
 * Persists per-session analytics counters and booster timing as JSON, skipping unknown keys on
 * read and null fields on write. A generic string-keyed map holds counters per job level and the
 * global indexes. The job analytics index also selects which JobStatistics bucket receives per-job
 * counts, so incrementing it starts a new bucket. Triggered boosters are stored by PackType
 * ordinal and converted back to PackType on read.
 */
package com.zalmerio.zero2hero.engine.session;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.manager.Pack;
import com.zalmerio.zero2hero.manager.PackType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SessionSettings {
    /**
     * Keys into _values for the global analytics indexes and the last event message id.
     */
    static final String JOB_INDEX_KEY = "job_index";
    static final String MODIFIER_AFTER_TUTORIAL_INDEX_KEY = "modifier_after_tutorial_index";
    static final String MONTH_END_INDEX_KEY = "month_end_index";
    static final String LAST_EVENT_MESSAGE_ID = "last_event_message_id";

    /**
     * Untyped store: getValue returning null means the key is absent, because setValue removes
     * keys instead of storing null.
     */
    @JsonProperty("values")
    private Map<String, Object> _values = new HashMap<>();

    /**
     * JobStatistics buckets keyed by the job analytics index as a string, created on first access.
     */
    @JsonProperty("job_statistics")
    private Map<String, JobStatistics> _jobStatistics = new HashMap<>();

    /**
     * Booster states keyed by PackType ordinal as a string, e.g. "2".
     */
    @JsonProperty("triggered_booster")
    private Map<String, BoosterTriggerState> _triggeredBoosters = new HashMap<>();

    /**
     * Counters for one job period, kept in their own untyped map: integer counts for ads,
     * purchases, launches and bets, and double totals for casino and exchange wins and losses.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class JobStatistics {
        public static final String ADS_VIEWED = "ads_viewed";
        public static final String PURCHASES = "purchases";

        public static final String CASINO_BETS = "casino_bets";
        public static final String CASINO_WIN = "casino_win";
        public static final String CASINO_LOSE = "casino_lose";
        public static final String CASINO_LAUNCHES = "casino_launches";
        public static final String EXCHANGE_BETS = "exchange_bets";
        public static final String EXCHANGE_WIN = "exchange_win";
        public static final String EXCHANGE_LOSE = "exchange_lose";
        public static final String EXCHANGE_LAUNCHES = "exchange_launches";

        @JsonProperty("values")
        private Map<String, Object> _values = new HashMap<>();

        JobStatistics() {
        }

        public Object getValue(String key) {
            if (key == null) {
                return null;
            }
            return _values.get(key);
        }

        /**
         * Returns defaultValue when absent, otherwise an unchecked cast; a stored value of another
         * type fails with ClassCastException where the result is used.
         */
        @SuppressWarnings("unchecked")
        public <T> T getValueAs(String key, T defaultValue) {
            Object obj = getValue(key);
            if (obj == null) {
                return defaultValue;
            }
            return (T) obj;
        }

        /**
         * A null key is ignored and a null value removes the key, so getValue never sees a stored
         * null.
         */
        public void setValue(String key, Object value) {
            if (key == null) {
                return;
            }
            if (value != null) {
                _values.put(key, value);
            } else {
                _values.remove(key);
            }
        }

        /**
         * Each increase method reads the count with default 0, adds one, then stores and returns
         * the new count, so the first call returns 1.
         */
        public int increaseAdsViewed() {
            int value = getValueAs(ADS_VIEWED, 0);
            value++;
            setValue(ADS_VIEWED, value);
            return value;
        }

        public int increasePurchase() {
            int value = getValueAs(PURCHASES, 0);
            value++;
            setValue(PURCHASES, value);
            return value;
        }

        public int increaseCasinoLaunch() {
            int value = getValueAs(CASINO_LAUNCHES, 0);
            value++;
            setValue(CASINO_LAUNCHES, value);
            return value;
        }

        public int increaseCasinoBets() {
            int value = getValueAs(CASINO_BETS, 0);
            value++;
            setValue(CASINO_BETS, value);
            return value;
        }

        /**
         * Positive results add to the win total; zero or negative results add their magnitude to
         * the lose total. For example, -30 adds 30.0 to casino_lose, and 0 creates casino_lose at
         * 0.0 if absent.
         */
        public void updateCasinoValue(double value) {
            if (value > 0) {
                setValue(CASINO_WIN, getValueAs(CASINO_WIN, 0.0) + value);
            } else {
                setValue(CASINO_LOSE, getValueAs(CASINO_LOSE, 0.0) + value * -1);
            }
        }

        public int increaseExchangeLaunch() {
            int value = getValueAs(EXCHANGE_LAUNCHES, 0);
            value++;
            setValue(EXCHANGE_LAUNCHES, value);
            return value;
        }

        public int increaseExchangeBets() {
            int value = getValueAs(EXCHANGE_BETS, 0);
            value++;
            setValue(EXCHANGE_BETS, value);
            return value;
        }

        /**
         * Same split as updateCasinoValue, applied to the exchange totals.
         */
        public void updateExchangeValue(double value) {
            if (value > 0) {
                setValue(EXCHANGE_WIN, getValueAs(EXCHANGE_WIN, 0.0) + value);
            } else {
                setValue(EXCHANGE_LOSE, getValueAs(EXCHANGE_LOSE, 0.0) + value * -1);
            }
        }

    }

    /**
     * Trigger and end times are in milliseconds, as written by registerTriggeredBooster.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BoosterTriggerState {
        @JsonProperty("triggered")
        public boolean triggered;
        @JsonProperty("hide")
        public boolean hide;
        @JsonProperty("triggered_time")
        public long triggeredTime;
        @JsonProperty("end_time")
        public long endTime;
    }

    public Object getValue(String key) {
        if (key == null) {
            return null;
        }
        return _values.get(key);
    }

    public void setValue(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value != null) {
            _values.put(key, value);
        } else {
            _values.remove(key);
        }
    }

    public String getLastEventMessageId() {
        return (String) getValue(LAST_EVENT_MESSAGE_ID);
    }

    public void setLastEventMessageId(String messageId) {
        setValue(LAST_EVENT_MESSAGE_ID, messageId);
    }

    /**
     * Per-level keys: level 3 gives "joblevel3_ads", and the purchases key gives
     * "joblevel3_purchases".
     */
    private String getAdsViewedKey(int jobLevel) {
        return String.format("joblevel%d_ads", jobLevel);
    }

    private String getPurchasesKey(int jobLevel) {
        return String.format("joblevel%d_purchases", jobLevel);
    }

    /**
     * Unboxes a stored Integer; absent keys count as 0.
     */
    public int getAdsViewed(int jobLevel) {
        Object object = getValue(getAdsViewedKey(jobLevel));
        return object != null ? (Integer) object : 0;
    }

    /**
     * Updates two counters, the current job bucket's ads count and the per-level count; only the
     * per-level count is returned.
     */
    public int incrementAdsViewed(int jobLevel) {
        getCurrentJobStatistic().increaseAdsViewed();

        int ads = getAdsViewed(jobLevel);
        ads += 1;
        setValue(getAdsViewedKey(jobLevel), ads);

        return ads;
    }

    /**
     * получить количество покупок с одной работы
     */
    public int getPurchasesCount(int jobLevel) {
        Object object = getValue(getPurchasesKey(jobLevel));
        return object != null ? (Integer) object : 0;
    }

    /**
     * Same two-counter update as incrementAdsViewed, for purchases.
     */
    public int incrementPurchasesCount(int jobLevel) {
        getCurrentJobStatistic().increasePurchase();
        int purchases = getPurchasesCount(jobLevel);
        purchases += 1;
        setValue(getPurchasesKey(jobLevel), purchases);

        return purchases;
    }

    /**
     * The index getters return 0 when unset, so the first increment of each index returns 1.
     */
    public int getMonthAnalyticsIndex() {
        Object object = getValue(MONTH_END_INDEX_KEY);
        return object != null ? (Integer) object : 0;
    }

    public int incrementMonthAnalyticsIndex() {
        int index = getMonthAnalyticsIndex();
        index += 1;
        setValue(MONTH_END_INDEX_KEY, index);
        return index;
    }

    public int getNewModifierAnalyticsIndex() {
        Object object = getValue(MODIFIER_AFTER_TUTORIAL_INDEX_KEY);
        return object != null ? (Integer) object : 0;
    }

    public int incrementNewModifierIndex() {
        int index = getNewModifierAnalyticsIndex();
        index += 1;
        setValue(MODIFIER_AFTER_TUTORIAL_INDEX_KEY, index);
        return index;
    }

    public int getJobAnalyticsIndex() {
        Object object = getValue(JOB_INDEX_KEY);
        return object != null ? (Integer) object : 0;
    }

    /**
     * Moves getCurrentJobStatistic to a new, empty bucket; Character calls this when the job
     * changes.
     */
    public int incrementJobAnalyticsIndex() {
        int index = getJobAnalyticsIndex();
        index += 1;
        setValue(JOB_INDEX_KEY, index);
        return index;
    }

    /**
     * Creates and stores an empty bucket on first request, so the result is never null. Index 0 is
     * the bucket before any job change.
     */
    public JobStatistics getJobStatisticsByIndex(int index) {
        String key = String.valueOf(index);
        JobStatistics jobStatistics = _jobStatistics.get(key);
        if (jobStatistics == null) {
            jobStatistics = new JobStatistics();
            _jobStatistics.put(key, jobStatistics);
        }
        return jobStatistics;
    }

    public JobStatistics getCurrentJobStatistic() {
        int index = getJobAnalyticsIndex();
        return getJobStatisticsByIndex(index);
    }

    /**
     * Only the first trigger per pack type is recorded; later calls leave the existing state
     * untouched. Duration is taken as seconds: 3600 gives an end time 3,600,000 ms after the
     * trigger time.
     */
    public void registerTriggeredBooster(Pack pack) {
        String key = String.valueOf(pack.getPackType().ordinal());
        BoosterTriggerState state = _triggeredBoosters.get(key);
        if (state == null) {
            state = new BoosterTriggerState();
            state.triggered = true;
            state.triggeredTime = System.currentTimeMillis();
            state.endTime = state.triggeredTime + pack.getDuration() * 1000L;
            _triggeredBoosters.put(key, state);
        }
    }

    /**
     * Builds a PackType-keyed copy. Each stored ordinal must still index PackType.values(), so
     * reordering the enum changes which type each saved state maps to.
     */
    public Map<PackType, BoosterTriggerState> getTriggeredBoosterStates() {
        Map<PackType, BoosterTriggerState> states = new HashMap<>();
        Set<Map.Entry<String, BoosterTriggerState>> entries = _triggeredBoosters.entrySet();
        for (Map.Entry<String, BoosterTriggerState> entry : entries) {
            String key = entry.getKey();
            BoosterTriggerState state = entry.getValue();
            // keys are stored as PackType ordinals
            int packTypeOrdinal = Integer.valueOf(key);
            states.put(PackType.values()[packTypeOrdinal], state);
        }
        return states;
    }

    /**
     * Null when the pack type was never triggered.
     */
    public BoosterTriggerState getTriggeredBoosterState(PackType packType) {
        String key = String.valueOf(packType.ordinal());
        return _triggeredBoosters.get(key);
    }

    /**
     * Roulette counters use literal keys in _values and count from 0 when absent.
     */
    public int getRoulettePlayedGames() {
        Object object = getValue("roulette_played_games");
        return object != null ? (int) object : 0;
    }

    public void setRoulettePlayedGames(int value) {
        setValue("roulette_played_games", value);
    }

    public int incrementRoulettePlayedGames() {
        int value = getRoulettePlayedGames();
        value += 1;
        setRoulettePlayedGames(value);
        return value;
    }

    public int getRouletteLoseGames() {
        Object object = getValue("roulette_lose_games");
        return object != null ? (int) object : 0;
    }

    public void setRouletteLoseGames(int value) {
        setValue("roulette_lose_games", value);
    }

    public int increaseRouletteLoseGames() {
        int value = getRouletteLoseGames();
        value += 1;
        setRouletteLoseGames(value);
        return value;
    }

    /**
     * The cast needs a stored Double; an absent key means 0.
     */
    public double getRouletteLoseAmount() {
        Object object = getValue("roulette_lose_amount");
        return object != null ? (double) object : 0;
    }

    public void setRouletteLoseAmount(double value) {
        setValue("roulette_lose_amount", value);
    }

    /**
     * Adds value as given, without changing its sign, and returns the new total.
     */
    public double increaseRouletteLoseAmount(double value) {
        double prevValue = getRouletteLoseAmount();
        double newValue = prevValue + value;
        setValue("roulette_lose_amount", newValue);
        return newValue;
    }

    /**
     * Package-private no-argument constructor; the maps start empty from their field initializers.
     */
    SessionSettings() {
    }
}
