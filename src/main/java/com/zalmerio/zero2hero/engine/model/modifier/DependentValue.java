/*
 * Holds one candidate value guarded by an optional boolean clause, both evaluated through
 * ExpressionParser, plus an opaque extra value used for display.
 */
package com.zalmerio.zero2hero.engine.model.modifier;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.engine.ExpressionParser;
import com.zalmerio.zero2hero.manager.AppManager;

@SuppressWarnings("unused")
public class DependentValue {
    @JsonProperty("value")
    private Double value;
    @JsonProperty("value_expression")
    private String valueExpression;
    @JsonProperty("clause")
    private String clause;
    @JsonProperty("extra_value")
    private Object extraValue;

    public double getValue(Context context) {
        // A fixed value takes precedence; the expression is evaluated only when the value field is
        // absent.
        return value != null ? value : ExpressionParser.parseDoubleValue(context, valueExpression);
    }

    public boolean isSatisfy(Context context) {
        boolean satisfy = false;
        // A missing clause counts as satisfied, while a clause that throws is logged through
        // AppManager and counts as not satisfied.
        try {
            if (clause != null) {
                satisfy = ExpressionParser.parseBoolValue(context, clause);
            } else {
                satisfy = true;
            }
        } catch (Exception e) {
            AppManager.recordError(e.getMessage());
        }

        return satisfy;
    }

    public Object getExtraValue() {
        return extraValue;
    }
}
