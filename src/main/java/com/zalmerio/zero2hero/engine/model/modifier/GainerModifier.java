/*
 * Describes a modifier unlocked by minimum stat values and by cycle counts recorded on its own
 * stat. The private isAvailable does the check in two modes: isAvailable skips the engine's
 * default stat modifiers and money, while isAvailableWithDefaults includes them. isStatSatisfied
 * applies the same rules to a single stat, and notSatisfiedStatIdentifiers lists the stats still
 * short of their requirement, which ModifierExperience uses to build its message. A listed money
 * requirement is added to the cost.
 */
package com.zalmerio.zero2hero.engine.model.modifier;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.inapp.Product;
import com.zalmerio.zero2hero.util.ResourceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class GainerModifier extends Modifier {
    @JsonProperty("requirements")
    private Map<String, Double> requirements = new HashMap<>();
    @JsonProperty("required_cycles")
    private Map<String, Integer> requiredCycles = new HashMap<>();

    @Override
    public boolean isAvailable(Context context) {
        return isAvailable(context, false);
    }

    @Override
    public boolean isAvailableWithDefaults(Context context) {
        return isAvailable(context, true);
    }

    /**
     * If true checks defaults includes
     */
    private boolean isAvailable(Context context, boolean checkDefaults) {
        Session session = LifeEngine.getSharedEngine(context).getSession();
        if (session == null) return false;

        // The key set is copied, so adding money_stat does not change the engine's map; with
        // checkDefaults false these keys are skipped, so money and default stats never block
        // isAvailable.
        Set<String> defaults = new HashSet<>(LifeEngine.getSharedEngine(context).getDefaultStatModifiers().keySet());
        defaults.add("money_stat");

        boolean available = true;
        for (String key : requirements.keySet()) {
            Stat stat = session.getStat(key);
            // A requirement on a stat the session lacks is ignored rather than failing the check.
            if (stat == null) continue;
            if (!checkDefaults && defaults.contains(key)) continue;

            double statValue = stat.getValue(context);
            double value = requirements.get(key);

            boolean satisfied = statValue >= value;

            // For education the numeric comparison is replaced: the stat must hold an experience
            // whose modifier value equals the required value exactly, and that experience must be
            // completed. A requirement of 3.0 with only an unfinished 3.0 experience fails even if
            // the stat value is 5.
            if (key.equals("education_stat")) {
                ModifierExperience modifierExperience = null;

                for (ModifierExperience experience : stat.getModifierExperiencesList()) {
                    if (experience.getValue(context) == value) {
                        modifierExperience = experience;
                        break;
                    }
                }

                if (modifierExperience != null) {
                    satisfied = modifierExperience.isCompleted(context);
                } else {
                    satisfied = false;
                }
            }

            // Every requirement is evaluated even after one fails; the result is their logical
            // AND.
            available = available && satisfied;
        }

        // Cycle requirements are all read from this modifier's own stat, not from a stat named by
        // the key; for a map entry k to 12, the stat's cycle count for k must be at least 12.
        for (String statName : requiredCycles.keySet()) {
            Stat stat = session.getStat(statIdentifier);
            if (stat == null) continue;

            int statCount = stat.getExperienceCycleCount(statName);
            int count = requiredCycles.get(statName);

            boolean complete = statCount >= count;

            available = available && complete;
        }

        return available;
    }

    @Override
    public boolean isStatSatisfied(Context context, String statName) {
        Session session = LifeEngine.getSharedEngine(context).getSession();
        if (session == null) return false;

        boolean satisfied = true;

        Stat stat = session.getStat(statName);
        // A stat missing from the session does not block, as in isAvailable.
        if (stat == null) return true;

        Double requirement = requirements.get(statName);
        if (requirement != null) {
            satisfied = stat.getValue(context) >= requirement;
        }

        // Unlike isAvailable, the numeric result is kept and combined with the
        // completed-experience check, so both must hold here.
        if (statName.equals("education_stat") && requirement != null) {
            ModifierExperience modifierExperience = null;
            for (ModifierExperience experience : stat.getModifierExperiencesList()) {
                if (experience.getValue(context) == requirement) {
                    modifierExperience = experience;
                    break;
                }
            }

            if (modifierExperience != null) {
                satisfied = satisfied && modifierExperience.isCompleted(context);
            } else {
                satisfied = false;
            }
        }

        // Cycle requirements only apply when asking about this modifier's own stat.
        if (statName.equals(statIdentifier)) {
            for (String oldJobIdentifier : requiredCycles.keySet()) {
                int todayJobCount = stat.getExperienceCycleCount(oldJobIdentifier);
                int jobRequirementCount = requiredCycles.get(oldJobIdentifier);

                satisfied = satisfied && todayJobCount >= jobRequirementCount;
            }
        }


        return satisfied;
    }

    @Override
    public boolean isCurrent(Context context) {
        Session session = LifeEngine.getSharedEngine(context).getSession();
        if (session == null) return false;

        // Here the extra experience is only considered when the main experience exists, because
        // the null check wraps both identifier comparisons.
        Stat stat = session.getStat(statIdentifier);
        return stat.getExperience() != null && (stat.getExperience().getIdentifier().equals(identifier)
                || stat.getExtraExperience() != null && stat.getExtraExperience().getIdentifier().equals(identifier));
    }

    @Override
    public boolean alreadyBeen(Context context) {
        return false;
    }

    @Override
    public boolean alreadyCompleted(Context context) {
        return false;
    }

    @Override
    public Product productModel(Context context) {
        return null;
    }

    @Override
    public String getTitle(Context context) {
        return ResourceHelper.getLocalizedString(context, identifier);
    }

    /**
     * Returns those of the given stat identifiers whose requirements are not met
     */
    List<String> notSatisfiedStatIdentifiers(Context context, List<String> identifiers) {
        Session session = LifeEngine.getSharedEngine(context).getSession();
        if (session == null) return Collections.emptyList();

        List<String> addingStatIdentifiers = new ArrayList<>();
        for (String identifier : identifiers) {
            // Only identifiers with a requirement are checked, and the result keeps the order of
            // the given list.
            if (requirements.get(identifier) == null) continue;

            double currentValue = session.getStat(identifier).getValue(context);
            double requiredValue = requirements.get(identifier);
            // The negated comparison also reports a stat whose value is NaN as unmet.
            if (!(currentValue >= requiredValue)) {
                addingStatIdentifiers.add(identifier);
            }
        }

        return addingStatIdentifiers;
    }

    @Override
    @JsonIgnore
    public Map<String, Integer> getRequiredCycles() {
        return requiredCycles;
    }

    @Override
    @JsonIgnore
    public Map<String, Double> getRequirements() {
        return requirements;
    }

    @Override
    public double getCost() {
        // When a money requirement is listed it is added to the base cost, e.g. cost 100 plus a
        // money_stat requirement of 50 gives 150.
        if (requiredCycles != null && requirements.get("money_stat") != null) {
            return super.getCost() + requirements.get("money_stat");
        }

        return super.getCost();
    }
}
