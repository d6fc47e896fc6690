/*
 * Holds a stat identifier and an ordered list of DependentValue entries read from JSON, with
 * unknown keys ignored. The value and the localized description both come from the same choice:
 * the first entry whose isSatisfy returns true for the given context.
 */
package com.zalmerio.zero2hero.engine.model.multiplier;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.engine.model.modifier.DependentValue;
import com.zalmerio.zero2hero.util.ResourceHelper;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Multiplier {
    @JsonProperty("value")
    private Double value;
    @JsonProperty("stat_identifier")
    private String statIdentifier;
    @JsonProperty("image_name")
    private String imageName;
    @JsonProperty("description_key")
    private String descriptionKey;
    @JsonProperty("multipliers")
    private List<DependentValue> multipliers;


    public Double getValue(Context context) {
        DependentValue dependentValue = getCurrentDependency(context);
        if (dependentValue == null) {
            // When no entry is satisfied, the result is 0.0 rather than null.
            return 0.0;
        }
        return dependentValue.getValue(context);
    }

    /**
     * Entries are tried in list order, so earlier ones take priority. multipliers must be non-null
     * or the loop throws.
     */
    private DependentValue getCurrentDependency(Context context) {
        for (DependentValue dependentValue : multipliers) {
            if (dependentValue.isSatisfy(context)) {
                return dependentValue;
            }
        }

        return null;
    }

    public String localizedDescription(Context context) {
        DependentValue dependentValue = getCurrentDependency(context);
        String key;
        // A null match falls back to suffix 0; otherwise the suffix is the match's index, e.g. key
        // "bonus" with the third entry satisfied gives "bonus_2".
        if (multipliers.contains(dependentValue)) {
            key = String.format("%s_%s", descriptionKey, multipliers.indexOf(dependentValue));
        } else {
            key = String.format("%s_%s", descriptionKey, 0);
        }
        return ResourceHelper.getLocalizedString(context, key);
    }

    public String getStatIdentifier() {
        return statIdentifier;
    }
}
