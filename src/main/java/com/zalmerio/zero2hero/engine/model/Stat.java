/*
 * Holds one character statistic (a clamped numeric value with optional unit and title key)
 * together with the history of modifier experiences applied to it, and is read and written by
 * Jackson through the JsonProperty names. At most two modifiers act on a stat at a time, in the
 * experience and extraExperience slots. addModifier records an experience, may charge the money
 * stat of the current session, fills a slot and recomputes the value. handleModifiers advances the
 * occupied slots by one cycle, moving money or this stat, and ends modifiers whose cycle count is
 * reached through stopModification. Every value write and every job slot change is announced with
 * a LocalBroadcastManager intent, and most steps that reach the session stop early when LifeEngine
 * has no session.
 */
package com.zalmerio.zero2hero.engine.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.GameData;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.modifier.DisposableModifier;
import com.zalmerio.zero2hero.engine.model.modifier.GainerModifier;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.engine.model.modifier.ModifierExperience;
import com.zalmerio.zero2hero.engine.model.modifier.StandardModifier;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.AppManager;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.manager.GameManager;
import com.zalmerio.zero2hero.manager.analytics.Analytics;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.manager.social.ShareOfferStatus;
import com.zalmerio.zero2hero.util.ResourceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unknown JSON properties are skipped on deserialization, so saved data carrying extra fields
 * still loads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Stat {

    /**
     * Stat identifiers compared against the identifier field with equals and in the switch of
     * setValue; the same strings key the money lookup through session.getStat.
     */
    public static final String LIFE_STAT_IDENTIFIER = "life_stat";
    public static final String AGE_STAT_IDENTIFIER = "age_stat";
    public static final String MARITAL_STAT_IDENTIFIER = "marital_stat";
    public static final String EDUCATION_STAT_IDENTIFIER = "education_stat";
    public static final String TRANSPORT_STAT_IDENTIFIER = "transport_stat";
    public static final String FOOD_STAT_IDENTIFIER = "food_stat";
    public static final String ACCOMMODATION_STAT_IDENTIFIER = "accommodation_stat";
    public static final String CLOTHES_STAT_IDENTIFIER = "clothes_stat";
    public static final String HAPPINESS_STAT_IDENTIFIER = "happiness_stat";
    public static final String MONEY_STAT_IDENTIFIER = "money_stat";
    public static final String JOB_STAT_IDENTIFIER = "job_stat";
    public static final String HEALTH_STAT_IDENTIFIER = "health_stat";

    /**
     * Space-separated list of the stats treated as elixirs; handleModifiers splits it on a space
     * to test membership and also passes the whole joined string as the key to bonusValueForStat.
     */
    public static final String ELIXIR_STAT_IDENTIFIERS = HEALTH_STAT_IDENTIFIER + " " + HAPPINESS_STAT_IDENTIFIER;

    public static final transient String UPDATE_EDUCATION = "update_education";

    @JsonProperty("identifier")
    private String identifier;
    @JsonProperty("value")
    private Double value;
    @JsonProperty("min_value")
    private Double minValue;
    @JsonProperty("max_value")
    private Double maxValue;
    @JsonProperty("title_key")
    private String titleKey;
    @JsonProperty("unit")
    private String unit;
    /**
     * Primary active modifier slot; for education it is the one filled first, for other stats the
     * one holding modifiers with a whole-number value.
     */
    @JsonProperty("experience")
    private ModifierExperience experience;
    /**
     * Second active slot; education fills it once the primary slot is taken, other stats use it
     * for modifiers whose value has a fractional part.
     */
    @JsonProperty("extraExperience")
    private ModifierExperience extraExperience;
    /**
     * Every experience recorded for this stat, including finished ones; created lazily so it may
     * be null until first read through the getter.
     */
    @JsonProperty("modifierExperiencesList")
    private List<ModifierExperience> modifierExperiencesList;

    /**
     * Cached per instance, and excluded from JSON so a deserialized stat fetches it again on first
     * broadcast.
     */
    @JsonIgnore
    private transient LocalBroadcastManager broadcastManager;

    /**
     * Maps a stat identifier to a string resource key for its display name; life, job and health
     * have no entry, so nameForIdentifier passes null to ResourceHelper for them.
     */
    @JsonIgnore
    private static transient Map<String, String> nameMap = new HashMap<String, String>() {{
        put(AGE_STAT_IDENTIFIER, "character_stat_age");
        put(MARITAL_STAT_IDENTIFIER, "character_stat_marital");
        put(EDUCATION_STAT_IDENTIFIER, "character_stat_education");
        put(TRANSPORT_STAT_IDENTIFIER, "character_stat_transport");
        put(FOOD_STAT_IDENTIFIER, "character_stat_food");
        put(ACCOMMODATION_STAT_IDENTIFIER, "character_stat_accommodation");
        put(CLOTHES_STAT_IDENTIFIER, "character_stat_clothes");
        put(HAPPINESS_STAT_IDENTIFIER, "character_stat_happiness");
        put(MONEY_STAT_IDENTIFIER, "character_stat_money_invest_new");
    }};

    /**
     * Broadcast actions: setValue picks one by identifier, with ACTION_CHANGE_VALUE for every stat
     * without its own action.
     */
    @JsonIgnore
    public static final transient String ACTION_CHANGE_VALUE = "com.zalmerio.zero2hero.ACTION_CHANGE_VALUE";
    @JsonIgnore
    public static final transient String ACTION_CHANGE_EXPERIENCE = "com.zalmerio.zero2hero.ACTION_CHANGE_EXPERIENCE";
    @JsonIgnore
    public static final transient String ACTION_CHANGE_HEALTH = "com.zalmerio.zero2hero.ACTION_CHANGE_HEALTH";
    @JsonIgnore
    public static final transient String ACTION_CHANGE_HAPPINESS = "com.zalmerio.zero2hero.ACTION_CHANGE_HAPPINESS";
    @JsonIgnore
    public static final transient String ACTION_CHANGE_MONEY = "com.zalmerio.zero2hero.ACTION_CHANGE_MONEY";
    @JsonIgnore
    public static final transient String ACTION_CHANGE_EDUCATION = "com.zalmerio.zero2hero.ACTION_CHANGE_EDUCATION";
    @JsonIgnore
    public static final transient String ACTION_CHANGE_JOB = "com.zalmerio.zero2hero.ACTION_CHANGE_JOB";
    /**
     * Extra keys: the identifier and clamped value accompany value broadcasts, while EXTRA_ADDED
     * accompanies job experience broadcasts.
     */
    @JsonIgnore
    public static final transient String EXTRA_IDENTIFIER = "extra_id";
    @JsonIgnore
    public static final transient String EXTRA_VALUE = "extra_value";
    @JsonIgnore
    public static final transient String EXTRA_ADDED = "extra_added";
    @JsonIgnore
    public static final transient String ACTION_CHANGE_EXTRA_EXPERIENCE = "com.zalmerio.zero2hero.ACTION_CHANGE_EXTRA_EXPERIENCE";

    /**
     * The manager is resolved once from the context of the first call and reused for all later
     * broadcasts of this instance.
     */
    private LocalBroadcastManager getLocalBroadcastManager(Context context) {
        if (broadcastManager == null) broadcastManager = LocalBroadcastManager.getInstance(context);
        return broadcastManager;
    }

    // Experience

    public void setExperience(Context context, ModifierExperience experience) {
        // Every stat stores the slot, but only the job stat broadcasts and logs; a null experience
        // is reported as added=false and logged as a decrease, and getValue is only called when
        // the experience is non-null.
        this.experience = experience;
        if (identifier.equals(JOB_STAT_IDENTIFIER)) {
            boolean added = experience != null;
            sendJobStatBroadcast(context, ACTION_CHANGE_EXPERIENCE, added);
            String logMessageStr = added ?
                    String.format("identifier = %s | lvl = %s", experience.getIdentifier(), experience.getValue(context)) :
                    "nil (decrease)";
            Session session = LifeEngine.getSharedEngine(context).getSession();
            if (session != null) {
                session.logMessage(logMessageStr, "- SETTER [job_stat | extra]");
            }
        }
    }

    /**
     * Same flow as setExperience but for the extra slot and with its own broadcast action, so
     * receivers can tell which job slot changed.
     */
    public void setExtraExperience(Context context, ModifierExperience experience) {
        this.extraExperience = experience;
        if (identifier.equals(JOB_STAT_IDENTIFIER)) {
            boolean added = experience != null;
            sendJobStatBroadcast(context, ACTION_CHANGE_EXTRA_EXPERIENCE, added);
            String logMessageStr = added ?
                    String.format("identifier = %s | lvl = %s", experience.getIdentifier(), experience.getValue(context)) :
                    "nil (decrease)";
            Session session = LifeEngine.getSharedEngine(context).getSession();
            if (session != null) {
                session.logMessage(logMessageStr, "- SETTER [job_stat | extra]");
            }
        }
    }

    /**
     * The intent carries only the added flag, not the stat identifier or the experience itself.
     */
    private void sendJobStatBroadcast(Context context, String action, boolean added) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDED, added);
        getLocalBroadcastManager(context).sendBroadcast(intent);
    }

    public void setValue(Context context, Double value) {

        // The analytics thresholds are checked on the raw argument before clamping, on every call:
        // 60000 logs the 50K event only, 20000 logs the 10K event, 9999 logs nothing.
        if (identifier.equals(MONEY_STAT_IDENTIFIER)) {
            if (value >= 50000) {
                Analytics.logEvent(context, Analytics.AnalyticsEvent.FIRST_EARN_50_K_PER_SESSION);
            } else if (value >= 10000) {
                Analytics.logEvent(context, Analytics.AnalyticsEvent.FIRST_EARN_10_K_PER_SESSION);
            }
        }

        // Clamping, for example with min 0 and max 100: 120 stores 100, -5 stores 0, 42 stores 42.
        if (minValue != null && value < minValue) {
            this.value = minValue;
        } else if (maxValue != null && value > maxValue) {
            this.value = maxValue;
        } else {
            this.value = value;
        }

        String action;
        switch (identifier) {
            case HAPPINESS_STAT_IDENTIFIER:
                action = ACTION_CHANGE_HAPPINESS;
                break;
            case HEALTH_STAT_IDENTIFIER:
                action = ACTION_CHANGE_HEALTH;
                break;
            case MONEY_STAT_IDENTIFIER:
                action = ACTION_CHANGE_MONEY;
                break;
            case JOB_STAT_IDENTIFIER:
                action = ACTION_CHANGE_JOB;
                break;
            default:
                action = ACTION_CHANGE_VALUE;
        }

        // The intent reports the stored, clamped value, not the argument.
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_IDENTIFIER, identifier);
        intent.putExtra(EXTRA_VALUE, this.value);

        getLocalBroadcastManager(context).sendBroadcast(intent);

    }


    /**
     * Reads the raw field without education handling and without writing a default back.
     */
    public double getInstantValue() {
        return value == null ? 0 : value;
    }

    /**
     * Returns current value of stat; for education it is taken from the modifier experiences
     * @param context context
     * @return value of stat
     */
    public double getValue(Context context) {
        // Education is derived from the experiences, not from the value field: the values are
        // sorted in descending order, and without a primary slot the highest is returned,
        // otherwise the second highest. Example: experiences with values 1, 3, 2 sort to 3, 2, 1,
        // giving 3 when experience is null and 2 when it is set; a single entry with experience
        // set gives 0.
        if (identifier.equals(EDUCATION_STAT_IDENTIFIER)) {
            if (getModifierExperiencesList() == null) return 0;
            // Sorting a copy keeps the stored list order unchanged for other callers.
            List<ModifierExperience> modifierExperiences = new ArrayList<>(this.getModifierExperiencesList());
            Collections.sort(modifierExperiences, (o1, o2) -> Double.compare(o2.getValue(context), o1.getValue(context)));
            if (experience == null && !modifierExperiences.isEmpty()) {
                return modifierExperiences.get(0).getValue(context);
            } else if (modifierExperiences.size() > 1) {
                return modifierExperiences.get(1).getValue(context);
            } else {
                return 0;
            }
        } else {
            // A null value is replaced by 0 in the field itself, so later arithmetic in
            // updateValue and addModifier sees a number.
            if (value == null) value = 0d;
            return value;
        }
    }

    /**
     * Casts toward zero: 2.7 gives 2, -1.5 gives -1.
     */
    public int getValueInt(Context context){
        return (int)getValue(context);
    }

    @JsonIgnore
    public ModifierExperience getModifierExperience(String identifier){
        for (ModifierExperience modifierExperience: getModifierExperiencesList()) {
            if (modifierExperience.getIdentifier().equals(identifier)) return modifierExperience;
        }
        return null;
    }


    /**
     * Returns the experience with the highest value, or null when the list is empty. When every
     * modifier is donate-flagged the comparator compares donate flags first and falls back to
     * value on ties. The stored list itself is sorted in place, so this call reorders
     * modifierExperiencesList.
     */
    public ModifierExperience highestModifierExperience(Context context) {

        List<Modifier> modifiers = new ArrayList<>();
        for (ModifierExperience modifierExperience : getModifierExperiencesList()) {
            modifiers.add(modifierExperience.getModifier(context));
        }

        boolean allDonate = true;
        for (Modifier modifier : modifiers) {
            allDonate &= modifier.getDonate();
        }

        final boolean compareDonate = allDonate;

        List<ModifierExperience> modifierExperiencesList = this.getModifierExperiencesList();

        if (modifierExperiencesList.isEmpty()) return null;

        Collections.sort(modifierExperiencesList, (o1, o2) -> {
            int result = 0;

            if (compareDonate) {
                result = Boolean.compare(o1.getModifier(context).getDonate(), o2.getModifier(context).getDonate());
            }

            return result == 0 ? Double.compare(o1.getValue(context), o2.getValue(context)) : result;
        });

        // After the ascending sort the last element holds the largest value; Collections.sort is
        // stable, so among equal values the one latest in list order wins.
        return modifierExperiencesList.get(modifierExperiencesList.size() - 1);
    }

    /**
     * True when any entry with this identifier reports completion; further entries with the same
     * identifier are also checked until one matches.
     */
    public boolean hasCompletedModifier(Context context, String identifier) {
        for (ModifierExperience modifierExperience : this.getModifierExperiencesList()) {
            if (modifierExperience.getIdentifier().equals(identifier) && modifierExperience.isCompleted(context)) return true;
        }
        return false;
    }

    /**
     * A null diff counts as 0, and a null value is first set to 0 (sending its own broadcast) so
     * the addition has a number. Example: value 100 and diff -30 store 70 through setValue, which
     * still clamps to the bounds; the large-tranche error is recorded after the change is applied.
     */
    public void updateValue(Context context, Double diff) {
        Double result = (diff == null) ? 0 : diff;
        if (this.value == null) this.setValue(context, 0d);
        this.setValue(context, this.value + result);

        if (this.identifier.equals(MONEY_STAT_IDENTIFIER) && result > 15000000) {
            AppManager.recordError("Too much money tranche");
        }

        Log.d("Stat", String.format("Stat \"%s\" changed by \"%f\". Now it equals \"%f\"", identifier, result, value));
    }

    /**
     * Never returns null; the returned list is the live field, so additions or removals by callers
     * change this stat.
     */
    public List<ModifierExperience> getModifierExperiencesList() {
        if (modifierExperiencesList == null){
            modifierExperiencesList = new ArrayList<>();
        }
        return modifierExperiencesList;
    }

    public void setModifierExperiencesList(List<ModifierExperience> modifierExperiencesList) {
        this.modifierExperiencesList = modifierExperiencesList;
    }

    /**
     * Records a modifier on this stat: a new identifier gets a new experience (and job analytics),
     * a known one has its renewed cycle cleared. The list is updated before the session check, so
     * without a session the experience is stored but no slot, money or value changes happen.
     */
    public void addModifier(Context context, Modifier modifier, boolean changingByDonate){
        if (modifier == null) return;
        String modifierIdentifier = modifier.getIdentifier();
        ModifierExperience modifierExperience = getModifierExperience(modifierIdentifier);

        if (modifierExperience == null){
            modifierExperience = new ModifierExperience(modifier);
            addModifierExperience(modifierExperience);

            if (identifier.equals(JOB_STAT_IDENTIFIER)) {
                int level = (int) modifier.getValue(context);
                Analytics.logEvent(context, Analytics.AnalyticsEvent.NEW_JOB_FOUND, level, modifierIdentifier);

                if (modifierIdentifier.equals("job_stat_modifier_1_1")) {
                    Analytics.logEvent(context, Analytics.AnalyticsEvent.FIRST_JOB_FOUND_PER_SESSION);
                }
            }
        } else {
            modifierExperience.cleanRenewedCycle();
        }

        Session session = LifeEngine.getSharedEngine(context).getSession();
        if (session == null) return;

        // Read before any slot is reassigned below, so it is the primary experience held when this
        // call began.
        ModifierExperience previousExperience = this.getExperience();

        // Buying a transport by donation sells the current one: an event message is posted and
        // removeTransportModifierWithIdentifier refunds part of its cost and stops it.
        if (identifier.equals(TRANSPORT_STAT_IDENTIFIER) && changingByDonate && previousExperience != null) {
            String msg = String.format("<%s> %s", GameData.getImageNameForStatWithIdentifier(TRANSPORT_STAT_IDENTIFIER), ResourceHelper.getLocalizedString(context, "character_stat_transport_sold"));
            Message aMessage = new Message(context, msg);
            aMessage.setPriority(3);

            session.addEventMessage(aMessage);
            removeTransportModifierWithIdentifier(context, previousExperience.getIdentifier());
        }

        // Only donated transport and job modifiers are charged here; the negative update goes
        // through updateValue, so the money stat is clamped to its bounds.
        if (changingByDonate && (identifier.equals(TRANSPORT_STAT_IDENTIFIER) || identifier.equals(JOB_STAT_IDENTIFIER))) {
            Stat money = session.getStat(MONEY_STAT_IDENTIFIER);
            double cost = modifier.getCost();
            money.updateValue(context, -cost);

            // The job investment message is posted only when something was actually charged.
            if (identifier.equals(JOB_STAT_IDENTIFIER) && cost > 0) {
                String message = String.format("<%s> %s", "ic_job", String.format(context.getString( R.string.job_stat_modifier_invest_message_format ), FormatHelper.money(modifier.getCost())));
                session.addEventMessage(new Message(context, message));
            }
        }


        // Education fills the primary slot first and the extra slot after that, so a second
        // education modifier replaces whatever the extra slot held.
        if (identifier.equals(EDUCATION_STAT_IDENTIFIER)) {
            if (experience == null) {
                setExperience(context, modifierExperience);
            } else {
                setExtraExperience(context, modifierExperience);
            }
        } else {
            // For other stats, a modifier whose whole part differs from the current whole value
            // clears both slots first. Example: value 2 and modifier 2.5 keep both slots and put
            // the new one in extra; modifier 3 clears both and takes the primary slot.
            if (modifier.getValueInt(context) != value.intValue()) {
                setExperience(context, null);
                setExtraExperience(context, null);
            }
            if (FormatHelper.hasFractionalPart(modifier.getValue(context))) {
                setExtraExperience(context, modifierExperience);
            } else {
                setExperience(context, modifierExperience);
            }
        }


        // Disposable modifiers leave the value to handleModifiers; others set it to the larger
        // slot value. The slot just assigned above is non-null, so when experience is null the
        // extra slot holds the new experience.
        if (!(modifier instanceof DisposableModifier)) {
            double value = 0;
            if (experience == null) {
                value = extraExperience.getValue(context);
            } else if (extraExperience == null) {
                value = experience.getValue(context);
            } else {
                value = Math.max(extraExperience.getValue(context), experience.getValue(context));
            }
            setValue(context, value);
        }

        // update happiness multiplier
        session.updateHappinessMultiplierSubjectDescriptions(context);

        // Goal checks run only for stats Goal reports as tracked on set.
        if (Goal.isStatTrackedOnSet(identifier)) {
            session.checkGoalsForStat(context,identifier,false);
        }
    }

    /**
     * Appends without a duplicate check; addModifier calls it only after getModifierExperience
     * found no entry.
     */
    private void addModifierExperience(ModifierExperience modifierExperience){
        if (modifierExperiencesList == null){
            modifierExperiencesList = new ArrayList<>();
        }
        modifierExperiencesList.add(modifierExperience);
    }

    /**
     * Advances each occupied slot by one cycle. A slot object not found in the list by contains is
     * re-pointed at the list entry with the same identifier, so cycle progress lands on the stored
     * entry; with no such entry the slot keeps its own object. Returns before any cycle work when
     * there is no session or character.
     */
    public void handleModifiers(Context context) {
        if (experience == null && extraExperience == null) return;

        if (experience != null && !getModifierExperiencesList().contains(experience)) {
            ModifierExperience existingExperience = getModifierExperience(experience.getIdentifier());
            if (existingExperience == null) {
                existingExperience = experience;
            }
            setExperience(context, existingExperience);
        }

        if (extraExperience != null && !getModifierExperiencesList().contains(extraExperience)) {
            ModifierExperience existingExperience = getModifierExperience(extraExperience.getIdentifier());
            if (existingExperience == null) {
                existingExperience = extraExperience;
            }
            setExtraExperience(context, existingExperience);
        }

        Session session = LifeEngine.getSharedEngine(context).getSession();

        if (session == null) return;
        if (session.getCharacter() == null) return;

        // Ensures the share offer status is set at most once per call, even if both slots renew.
        boolean storeOfferIsReady = false;

        // The slots are copied first because stopModification inside the loop can null the fields
        // while iterating.
        List<ModifierExperience> experiencesToHandle = new ArrayList<>();
        if (experience != null){
            experiencesToHandle.add(experience);
        }
        if (extraExperience != null){
            experiencesToHandle.add(extraExperience);
        }

        for (ModifierExperience experience: experiencesToHandle) {

            // The cycle is incremented before the end check below, so the comparison sees the
            // updated count.
            experience.incrementCycle();
            Modifier modifier = experience.getModifier(context);

            Stat money = session.getStat(MONEY_STAT_IDENTIFIER);
            if (modifier instanceof StandardModifier) {
                // Standard modifiers cost money each cycle; gainer modifiers pay income scaled by
                // the job bonus, where 0 means no bonus: income 100 with multiplier 1.5 adds 150.
                money.updateValue(context, -modifier.getCycleCost());
            } else if (modifier instanceof GainerModifier) {
                double value = modifier.getIncome();
                double multiplier = PurchaseManager.getSharedManager(context).bonusValueForStat(JOB_STAT_IDENTIFIER);
                if (multiplier != 0) value *= multiplier;
                money.updateValue(context, value);

                // The share offer is raised only when a gainer's renewed cycle equals 1.
                if (!storeOfferIsReady && experience.getRenewedCycle() == 1) {
                    // Show share offer
                    storeOfferIsReady = true;
                    session.setShareOfferStatus(context, ShareOfferStatus.READY);
                }
            } else if (modifier instanceof DisposableModifier) {
                // Handle happiness multiplier
                double value = experience.getValue(context);

                if (identifier.equals(HAPPINESS_STAT_IDENTIFIER)) {
                    double multiplier = session.happinessMultiplierValue(context);
                    if (multiplier != 0) {
                        value *= multiplier;
                        Log.i("Stat", String.format("Stat \"%s\" has multiplier \"%s\"", identifier, multiplier));
                    }
                }

                // apply donation malus on elixirs
                if (Arrays.asList(ELIXIR_STAT_IDENTIFIERS.split(" ")).contains(identifier)) {
                    double modifierBonus = PurchaseManager.getSharedManager(context).bonusValueForStat(ELIXIR_STAT_IDENTIFIERS);
                    if (modifierBonus != 0) {
                        value /= modifierBonus;
                    }
                }

                updateValue(context, value);
            }
            // Equality check against the modifier's cycle count, so the modifier ends on the cycle
            // where the counts match.
            if(modifier.getCycleCount() == experience.getCurrentCycle()){
                stopModification(context, modifier.getIdentifier());
            }

        }

        // Cycle-count goals are checked once after both slots are processed.
        if (Goal.isStatTrackedOnCycleCount(identifier,false)) {
            session.checkGoalsForStat(context, identifier, false);
        }
    }

    /**
     * Ends both slots silently, with no final usage message; the first call nulls experience, so
     * the second check sees only extraExperience.
     */
    public void stopModification(Context context) {
        if (experience != null) stopModification(context, experience.getIdentifier(), true);
        if (extraExperience != null) stopModification(context, extraExperience.getIdentifier(), true);
    }
    /**
     * Non-silent variant used when a modifier runs out or is sold, so its final usage message is
     * posted.
     */
    public void stopModification(Context context
    , String modificationIdentifier) {
        stopModification(context, modificationIdentifier, false);
    }

    /**
     * Looks up the modifier through the stat's experience list, checks completion goals, clears
     * whichever slot holds the identifier and recomputes the value. An identifier held by neither
     * slot returns after the goal check, without a message, value change or event update.
     */
    private void stopModification(Context context, String modificationIdentifier, boolean silent) {
        if (modificationIdentifier == null) return;
        Modifier modifier = getModifierExperience(modificationIdentifier).getModifier(context);

        Session session = LifeEngine.getSharedEngine(context).getSession();

        if (session == null) return;

        if (Goal.isStatTrackedOnCycleCount(identifier,true) && modifier.alreadyCompleted(context)) {
            session.checkGoalsForStat(context,identifier,true);
        }

        if (experience != null && experience.getIdentifier().equals(modificationIdentifier)) {
            setExperience(context, null);
        } else if (extraExperience != null && extraExperience.getIdentifier().equals(modificationIdentifier)) {
            setExtraExperience(context, null);
        } else {
            return;
        }

        // The final usage message is posted only when not silent and the modifier defines a key
        // for it.
        if (!silent && modifier.getFinalUsageDescriptionKey() != null) {
            session.addEventMessage(new Message(context,
                    ResourceHelper.getLocalizedString(context, modifier.getFinalUsageDescriptionKey()), Message.MessageType.POSITIVE));
        }

        // The value is recomputed from the remaining slots: removing primary 3 while extra 2.5
        // stays gives 2.5; with both slots empty it becomes 0.
        if (!(modifier instanceof DisposableModifier)) {
            double value = 0;
            if (experience != null && extraExperience == null) {
                value = experience.getValue(context);
            } else if (extraExperience != null && experience == null) {
                value = extraExperience.getValue(context);
            } else if (extraExperience != null && experience != null) {
                value = Math.max(extraExperience.getValue(context), experience.getValue(context));
            }
            setValue(context, value);
        }

        // Runs last, after slots and value reflect the removal.
        LifeEngine.getSharedEngine(context).updateStatEvents(context, modificationIdentifier);
    }

    /**
     * Sells a transport: its cost times the sales percent is added to money, for example cost 1000
     * at 30 percent refunds 300, then the modifier is stopped with a message. The list entry is
     * removed only when its stat identifier is not transport.
     */
    private void removeTransportModifierWithIdentifier(Context context, String identifier) {

        ModifierExperience modifierExperience = getModifierExperience(identifier);
        Modifier modifier = modifierExperience.getModifier(context);
        if (modifier.getStatIdentifier().equals(TRANSPORT_STAT_IDENTIFIER)) {
            Stat money = LifeEngine.getSharedEngine(context).getSession().getStat(MONEY_STAT_IDENTIFIER);
            double cost = modifier.getCost();
            double percent = GameManager.getSharedManager().getTransportSalesPercent();
            cost = cost * percent / 100;
            money.updateValue(context, cost);
        }
        if (!modifierExperience.getStatIdentifier().equals(TRANSPORT_STAT_IDENTIFIER)) {
            getModifierExperiencesList().remove(modifierExperience);
        }

        stopModification(context, identifier);
    }

    /**
     * Sum over both slots; an empty slot or a slot without a resolvable modifier adds 0.
     */
    public double modifierCycleCost(Context context) {
        double value = modifierCycleCost(context, this.experience);
        value += modifierCycleCost(context, this.extraExperience);
        return value;
    }

    private double modifierCycleCost(Context context, ModifierExperience experience) {
        double value = 0;
        if (experience != null) {
            Modifier modifier = experience.getModifier(context);
            if (modifier != null) {
                value = modifier.getCycleCost();
            }
        }
        return value;
    }

    /**
     * Income of both slots summed in the same way as modifierCycleCost.
     */
    public double income(Context context) {
        double value = modifierIncome(context, this.experience);
        value += modifierIncome(context, this.extraExperience);
        return value;
    }

    private double modifierIncome(Context context, ModifierExperience experience) {
        double value = 0;
        if (experience != null) {
            Modifier modifier = experience.getModifier(context);
            if (modifier != null) {
                value = modifier.getIncome();
            }
        }
        return value;
    }

    /**
     * Counts only the primary slot, unlike modifierCycleCost, which also adds the extra slot.
     */
    public double cycleCost(Context context) {
        return this.experience == null ? 0 : this.experience.getModifier(context).getCycleCost();
    }

    /**
     * Current cycle of the first entry with that identifier, or 0 when none matches.
     */
    @JsonIgnore
    public int getExperienceCycleCount(String modifierIdentifier){
        for (ModifierExperience modifierExperience: getModifierExperiencesList()) {
            if (modifierExperience.getIdentifier().equals(modifierIdentifier)) return modifierExperience.getCurrentCycle();
        }
        return 0;
    }

    public String localizedTitle(Context context) {
        return ResourceHelper.getLocalizedString(context, titleKey);
    }

    /**
     * Title of the primary slot's modifier when set, otherwise of the extra slot, otherwise null.
     */
    public String localizedModifierTitle(Context context) {
        return experience != null ? ResourceHelper.getLocalizedString(context, experience.getIdentifier()) :
                extraExperience != null ? ResourceHelper.getLocalizedString(context, extraExperience.getIdentifier()) :
                        null;
    }

    /**
     * Uses Double.toString, so 12 with unit km gives "12.0 km"; without a unit only the number is
     * returned.
     */
    public String formattedValue() {
        String formattedString = value.toString();
        if (unit != null) {
            formattedString = String.format("%s %s", formattedString, unit);
        }
        return formattedString;
    }

    /**
     * Return identifier of experience wrapped with single quotes(')
     * @return identifier or ''
     */
    public String experienceId() {
        return experience == null ? "''" : String.format("'%s'", experience.getIdentifier());
    }

    /**
     * Return identifier of extra experience wrapped with single quotes(')
     * @return identifier or ''
     */
    public String extraExperienceId() {
        return extraExperience == null ? "''" : String.format("'%s'", extraExperience.getIdentifier());
    }

    public String getIdentifier() {
        return identifier;
    }

    public ModifierExperience getExperience() {
        return experience;
    }

    public ModifierExperience getExtraExperience() {
        return extraExperience;
    }

    /**
     * Resolves the display name through nameMap, so identifiers missing from the map pass a null
     * key.
     */
    public static String nameForIdentifier(Context context, String identifier) {
        return ResourceHelper.getLocalizedString(context, nameMap.get(identifier));
    }

    /**
     * Produces the angle-bracket image tag format that addModifier also uses in event messages.
     */
    public static String imageTagForIdentifier(String identifier) {
        return String.format("<%s>", GameData.getImageNameForStatWithIdentifier(identifier));
    }

    /**
     * Rebuilds list entries that the current slots depend on, for the primary slot and then the
     * extra slot.
     */
    public void restoreExperience(Context context){
        if (experience != null) checkModifierExperience(context, experience.getModifier(context));
        if (extraExperience != null) checkModifierExperience(context, extraExperience.getModifier(context));
    }

    /**
     * Ensures the list holds an entry for the modifier, for each modifier named in its required
     * cycles (recursing into their own requirements), and for the education modifier matching its
     * education requirement. A missing entry for the modifier itself gets cycle count 2 for jobs,
     * otherwise one less than the modifier's count: 5 gives 4.
     */
    private void checkModifierExperience(Context context, Modifier modifier){
        boolean contains;

        if (modifier != null) {
            contains = false;
            for (ModifierExperience modifierExperience : modifierExperiencesList) {
                if (modifierExperience.getIdentifier().equals(modifier.getIdentifier())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {

                int cc;
                if (identifier.equals(Stat.JOB_STAT_IDENTIFIER)) {
                    cc = 2;
                } else {
                    cc = modifier.getCycleCount() - 1;
                }

                ModifierExperience modifierExperience = new ModifierExperience(identifier, modifier.getIdentifier(), cc);
                modifierExperiencesList.add(modifierExperience);
            }
        }

        if (modifier != null && modifier.getRequiredCycles() != null) {
            Map<String, Integer> requiredCycles = modifier.getRequiredCycles();
            for (String requiredId : requiredCycles.keySet()) {

                contains = false;
                for (ModifierExperience modifierExperience : modifierExperiencesList) {
                    if (modifierExperience.getIdentifier().equals(requiredId)) {
                        contains = true;
                        break;
                    }
                }

                // Missing prerequisites are added with exactly the cycle count the requirement
                // asks for.
                if (!contains) {
                    ModifierExperience modifierExperience = new ModifierExperience(identifier, requiredId, requiredCycles.get(requiredId));
                    modifierExperiencesList.add(modifierExperience);
                }

                // Recursion resolves the required modifier within this stat and repeats the same
                // checks for it, restoring a chain of prerequisites.
                Modifier requiredModifier = LifeEngine.getSharedEngine(context).getModifierWithIdentifier(requiredId, identifier);
                checkModifierExperience(context, requiredModifier);
            }
        }

        if (modifier != null && modifier.getRequirements() != null) {
            Map<String, Double> requirements = modifier.getRequirements();
            // The education requirement is matched by exact double equality against non-donate
            // education modifiers; the entry goes into the education stat's list, not this one,
            // with that modifier's full cycle count.
            if (requirements.containsKey(Stat.EDUCATION_STAT_IDENTIFIER)) {
                Double value = requirements.get(Stat.EDUCATION_STAT_IDENTIFIER);
                if (value == null) return;
                Modifier requiredModifier = null;
                for (Modifier modifierFromList : LifeEngine.getSharedEngine(context).statModifiersWithIdentifier(Stat.EDUCATION_STAT_IDENTIFIER)) {
                    if (modifierFromList.getValue(context) == value && !modifierFromList.getDonate()) {
                        requiredModifier = modifierFromList;
                        break;
                    }
                }

                if (requiredModifier != null) {
                    Stat educationStat = LifeEngine.getSharedEngine(context).getSession().getStat(Stat.EDUCATION_STAT_IDENTIFIER);
                    boolean exists = false;
                    for (ModifierExperience modifierExperience : educationStat.modifierExperiencesList) {
                        if (modifierExperience.getIdentifier().equals(requiredModifier.getIdentifier())) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists) {
                        ModifierExperience modifierExperience = new ModifierExperience(Stat.EDUCATION_STAT_IDENTIFIER, requiredModifier.getIdentifier(), requiredModifier.getCycleCount());
                        educationStat.modifierExperiencesList.add(modifierExperience);
                    }
                }
            }
        }
    }
}
