/*
 * Models one random event read from JSON, with its chance, optional condition, target stat and
 * value. isActive first draws a random number against the probability, and only evaluates the
 * requirement expression when that draw passes. The boolean and count getters turn a missing JSON
 * field into false or zero and store that default back into the field.
 */
package com.zalmerio.zero2hero.engine.model.event;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.engine.ExpressionParser;

import java.util.Random;

@SuppressWarnings({"MismatchedReadAndWriteOfArray", "FieldCanBeLocal"})
public class Event {
    @JsonProperty("description_key")
    private String descriptionKey;
    @JsonProperty("online_only")
    private Boolean onlineOnly;
    @JsonProperty("stat_identifier")
    private String statIdentifier;
    @JsonProperty("count")
    private Integer count;
    @JsonProperty("value_expression")
    private String valueExpression;
    @JsonProperty("positive")
    private Boolean positive;
    @JsonProperty("stopper")
    private Boolean stopper;
    @JsonProperty("probability")
    private Integer probability;
    @JsonProperty("requirement")
    private String requirement;
    @JsonProperty("ss_id")
    private Integer ssId;

    public boolean isActive(Context context) {
        Random rnd = new Random();

        // nextInt(99) + 1 yields 1 to 99; with probability 30 the draw passes for 1 to 29, so 29
        // of 99 outcomes.
        boolean active = rnd.nextInt(99) + 1 < probability;

        if (!active) {
            Log.d("RandomEvents", "Probability not passed");
            return false;
        }

        // Without a requirement the passed draw alone decides; with one, the expression's result
        // replaces it.
        if (requirement != null) {
            active = ExpressionParser.parseBoolValue(context, requirement);
        }
        return active;
    }

    public boolean getOnlineOnly() {
        if (onlineOnly == null) onlineOnly = false;
        return onlineOnly;
    }

    public boolean getStopper() {
        if (stopper == null) stopper = false;
        return stopper;
    }

    public String getStatIdentifier() {
        return statIdentifier;
    }

    public int getCount() {
        if (count == null) count = 0;
        return count;
    }

    public double getValue(Context context) {
        return ExpressionParser.parseDoubleValue(context, valueExpression);
    }

    public boolean getPositive() {
        if (positive == null) positive = false;
        return positive;
    }

    public void setPositive(boolean positive) {
        this.positive = positive;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }
}
