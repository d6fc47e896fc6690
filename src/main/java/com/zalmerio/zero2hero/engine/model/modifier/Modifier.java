/*
 * Base class for modifiers mapped from JSON, holding identifier, stat, costs, income, cycle count,
 * value, cooldown and donate flag. Each numeric or boolean getter replaces a missing field with
 * zero or false and writes that default back, so later reads see the stored default. Subclasses
 * implement ModifierInterface's availability checks and override getRequirements and
 * getRequiredCycles, which return null here.
 */
package com.zalmerio.zero2hero.engine.model.modifier;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.util.ResourceHelper;

import java.util.Map;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Modifier implements ModifierInterface {
    @JsonProperty("identifier")
    protected String identifier;
    @JsonProperty("final_usage_description_key")
    private String descriptionKey;
    @JsonProperty("stat_identifier")
    protected String statIdentifier;
    @JsonProperty("cycle_cost")
    private Double cycleCost;
    @JsonProperty("income")
    protected Double income;
    @JsonProperty("cycle_count")
    protected Integer cycleCount;
    @JsonProperty("value")
    protected Double value;
    @JsonProperty("cost")
    private Double cost;
    @JsonProperty("cooldown")
    private Integer coolDown;
    /**
     * Defaults to false at construction; getDonate still guards against an explicit JSON null.
     */
    @JsonProperty("is_donate")
    private Boolean isDonate = false;

    public String getIdentifier() {
        return identifier;
    }

    public String getStatIdentifier() {
        return statIdentifier;
    }

    public double getValue(Context context) {
        if (value == null) value = 0.0d;
        return value;
    }

    /**
     * Calls the possibly overridden getValue and truncates toward zero, so 2.9 becomes 2 and -2.9
     * becomes -2.
     */
    public int getValueInt(Context context) {
        return (int) getValue(context);
    }

    public double getCost() {
        if (cost == null) cost = 0.0d;
        return cost;
    }

    public String getFinalUsageDescriptionKey() {
        return descriptionKey;
    }

    public double getCycleCost() {
        if (cycleCost == null) cycleCost = 0.0d;
        return cycleCost;
    }

    public double getIncome() {
        if (income == null) income = 0.0d;
        return income;
    }

    public int getCycleCount() {
        if (cycleCount == null) cycleCount = 0;
        return cycleCount;
    }

    public int getCoolDown() {
        if (coolDown == null) coolDown = 0;
        return coolDown;
    }

    @JsonIgnore
    public String getTitle(Context context) {
        return ResourceHelper.getLocalizedString(context, identifier);
    }

    /**
     * Returning null means there are no requirement maps; callers must handle null for modifier
     * types that do not override these.
     */
    public Map<String, Integer> getRequiredCycles() {
        return null;
    }

    public Map<String, Double> getRequirements() {
        return null;
    }

    public boolean getDonate() {
        if (isDonate == null) isDonate = false;
        return isDonate;
    }
}
