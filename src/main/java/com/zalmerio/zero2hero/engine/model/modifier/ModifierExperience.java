/*
 * Records a player's progress in one modifier on one stat: incrementCycle advances both
 * currentCycle and renewedCycle, but only renewedCycle is reset by cleanRenewedCycle. The modifier
 * itself is not stored; each lookup goes through the shared LifeEngine by identifier and stat, so
 * completion and value follow the engine's current definitions. notSatisfiedRequirements turns the
 * unmet needs of the linked GainerModifier into a localized sentence.
 */
package com.zalmerio.zero2hero.engine.model.modifier;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModifierExperience {
    /**
     * Stats checked by notSatisfiedRequirements; their order sets the order of the listed names.
     */
    @JsonIgnore
    @SuppressWarnings("serial")
    private static List<String> statIdentifiersToSatisfy = new ArrayList<String>() {
        {
            add("accommodation_stat");
            add("clothes_stat");
            add("marital_stat");
            add("transport_stat");
            add("food_stat");
        }
    };

    @JsonProperty("statIdentifier")
    private String statIdentifier;
    @JsonProperty("identifier")
    private String identifier;
    @JsonProperty("currentCycle")
    private int currentCycle;
    @JsonProperty("renewedCycle")
    private int renewedCycle;

    /**
     * No-argument constructor for JSON deserialization.
     */
    public ModifierExperience() {}

    public ModifierExperience(Modifier modifier) {
        this.statIdentifier = modifier.getStatIdentifier();
        this.identifier = modifier.getIdentifier();
        this.currentCycle = 0;
        this.renewedCycle = 0;
    }

    public ModifierExperience(String statIdentifier, String identifier, int currentCycle) {
        this.statIdentifier = statIdentifier;
        this.identifier = identifier;
        // renewedCycle keeps its default of 0.
        this.currentCycle = currentCycle;
    }

    public void incrementCycle() {
        currentCycle += 1;
        renewedCycle += 1;
    }

    public void cleanRenewedCycle() {
        renewedCycle = 0;
    }

    public boolean isCompleted(Context context) {
        Modifier modifier = getModifier(context);
        // Completed once currentCycle reaches the modifier's cycleCount, so a cycleCount of 0
        // counts as completed from the start.
        return currentCycle >= modifier.getCycleCount();
    }

    public Modifier getModifier(Context context) {
        return LifeEngine.getSharedEngine(context).getModifierWithIdentifier(identifier, statIdentifier);
    }

    public double getValue(Context context) {
        Modifier modifier = getModifier(context);
        // An identifier the engine does not know yields 0.
        return modifier != null ? modifier.getValue(context) : 0.0f;
    }

    public int getValueInt(Context context) {
        return (int) getValue(context);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getStatIdentifier() {
        return statIdentifier;
    }

    public int getCurrentCycle() {
        return currentCycle;
    }

    public void setCurrentCycle(int currentCycle) {
        this.currentCycle = currentCycle;
    }

    public int getRenewedCycle() {
        return renewedCycle;
    }

    /**
     * With onlyWhere the format takes one argument, the accusative list; otherwise it takes two,
     * genitive first then accusative. Each list falls back to a fixed string resource when every
     * listed requirement is met. For example, unmet clothes and food give the accusative strings
     * for clothes_stat and food_stat joined by a comma.
     */
    public String notSatisfiedRequirements(Context context, String format, boolean onlyWhere) {
        // The linked modifier must be a GainerModifier, or the cast throws.
        GainerModifier modifier = (GainerModifier) getModifier(context);
        List<String> statIdentifiers = modifier.notSatisfiedStatIdentifiers(context, statIdentifiersToSatisfy);

        List<String> localizedStatList1 = new ArrayList<>();
        List<String> localizedStatList2 = new ArrayList<>();

        for (String statIdentifier : statIdentifiers) {
            // Genitive names are only built when they will be used.
            if (!onlyWhere) {
                localizedStatList1.add(ResourceHelper.getLocalizedString(context, String.format("job_stat_end_format_genitive_%s", statIdentifier)));
            }
            localizedStatList2.add(ResourceHelper.getLocalizedString(context, String.format("job_stat_end_format_accusative_%s", statIdentifier)));
        }

        String accusative = context.getString(R.string.job_stat_end_format_accusative);
        if (localizedStatList2.size() > 0) {
            accusative = TextUtils.join(", ", localizedStatList2);
        }

        if (onlyWhere) {
            return String.format(format, accusative);
        }

        String genitive = context.getString(R.string.job_stat_end_format_genitive);
        if (localizedStatList1.size() > 0) {
            genitive = TextUtils.join(", ", localizedStatList1);
        }

        return String.format(format, genitive, accusative);
    }
}
