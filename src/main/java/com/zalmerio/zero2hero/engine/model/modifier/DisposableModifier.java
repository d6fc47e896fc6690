/*
 * Defines a one-off modifier whose value comes from the first of its DependentValue entries whose
 * clause holds. It reports itself as never available, current, visited or completed, and has no
 * product; its one real check is whether the session's money covers its cost.
 */
package com.zalmerio.zero2hero.engine.model.modifier;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.inapp.Product;
import com.zalmerio.zero2hero.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DisposableModifier extends Modifier {
    @JsonProperty("modifiers")
    private List<DependentValue> modifiers = new ArrayList<>();

    @Override
    public double getValue(Context context) {
        // Fallback order: first satisfied entry, then the base value, then the last entry's value
        // even though its clause failed, then 0. For example, with no satisfied entry and value
        // null, the last entry decides.
        for (DependentValue modifier : modifiers) {
            if (modifier.isSatisfy(context)) {
                return modifier.getValue(context);
            }
        }

        if (value != null) {
            return value;
        }

        if (!modifiers.isEmpty()) {
            return modifiers.get(modifiers.size() - 1).getValue(context);
        }

        return 0;
    }

    @Override
    public boolean isAvailable(Context context) {
        return false;
    }

    @Override
    public boolean alreadyBeen(Context context) {
        return false;
    }

    @Override
    public boolean isAvailableWithDefaults(Context context) {
        Session session = LifeEngine.getSharedEngine(context).getSession();
        // Without an active session the modifier is treated as unaffordable.
        if (session == null) return false;

        return session.getStat("money_stat").getValue(context) >= getCost();
    }

    @Override
    public Product productModel(Context context) {
        return null;
    }

    @Override
    public boolean isStatSatisfied(Context context, String statName) {
        return false;
    }

    @Override
    public boolean isCurrent(Context context) {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return ResourceHelper.getLocalizedString(context, identifier);
    }

    public String extraDescription(Context context) {
        // Uses the same first-satisfied rule as getValue, so the description matches the value;
        // with none satisfied it shows the fixed text.
        for (DependentValue modifier : modifiers) {
            if (modifier.isSatisfy(context)) {
                return modifier.getExtraValue().toString();
            }
        }

        return "+0%";
    }

    @Override
    public boolean alreadyCompleted(Context context) {
        return false;
    }
}
