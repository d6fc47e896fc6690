/*
 * Describes a regular purchasable modifier with stat requirements and required cycle counts on its
 * stat. Plain isAvailable is always false, so availability comes only from
 * isAvailableWithDefaults, which first checks that money covers the cycle cost and then every
 * requirement. The session's stat experiences decide whether the modifier is current, already
 * tried or completed, and productModel links it to an in-app product by identifier.
 */
package com.zalmerio.zero2hero.engine.model.modifier;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.GameManager;
import com.zalmerio.zero2hero.manager.inapp.Product;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class StandardModifier extends Modifier {
    @JsonProperty("requirements")
    private Map<String, Double> requirements = new HashMap<>();
    @JsonProperty("required_cycles")
    private Map<String, Integer> requiredCycles = new HashMap<>();

    @Override
    public boolean isAvailable(Context context) {
        return false;
    }

    @Override
    public boolean isAvailableWithDefaults(Context context) {
        Session session = LifeEngine.getSharedEngine(context).getSession();
        if (session == null) return false;

        double cycleCost = getCycleCost();
        boolean available = true;

        // Switching transport also charges the one-time cost, reduced by a percentage of the owned
        // transport's cost: cycle cost 10, cost 1000, owned cost 500 at 40 percent gives 10 + 1000
        // - 200 = 810.
        if (statIdentifier.equals("transport_stat")) {
            cycleCost += getCost();

            ModifierExperience experience = session.getStat("transport_stat").getExperience();

            if (experience != null) {
                cycleCost -= experience.getModifier(context).getCost() * GameManager.getSharedManager().getTransportSalesPercent() / 100.0;
            }
        }

        // Money is checked before requirements, so an unaffordable modifier returns at once.
        if (session.getStat("money_stat").getValue(context) < cycleCost) {
            return false;
        }

        // Unlike GainerModifier, default stats and money are not skipped here, and each
        // requirement stat is expected to exist in the session.
        for (String key : requirements.keySet()) {
            double statValue = session.getStat(key).getValue(context);
            double value = requirements.get(key);
            boolean satisfied = statValue >= value;
            available = available && satisfied;
        }

        for (String statName : requiredCycles.keySet()) {
            // As in GainerModifier, cycle counts are all read from this modifier's own stat, keyed
            // by each map key.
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

        // Stats without a requirement are satisfied unless the cycle rule below applies.
        Double requirement = requirements.get(statName);
        if (requirement != null) {
            satisfied = stat.getValue(context) >= requirement;
        }

        // Required cycles only affect the answer for this modifier's own stat; e.g. an entry k to
        // 3 with a recorded count of 2 for k makes it false.
        if (statName.equals(statIdentifier)) {
            for (String oldJobIdentifier : requiredCycles.keySet()) {
                int todayJobCount = stat.getExperienceCycleCount(oldJobIdentifier);
                int jobRequirementCount = requiredCycles.get(oldJobIdentifier);

                satisfied = satisfied && (todayJobCount >= jobRequirementCount);
            }
        }

        return satisfied;
    }

    @Override
    public boolean isCurrent(Context context) {
        Session session = LifeEngine.getSharedEngine(context).getSession();
        if (session == null) {
            return false;
        }

        // True when either the main or the extra experience on this stat carries this modifier's
        // identifier.
        Stat stat = session.getStat(statIdentifier);
        return stat.getExperience() != null && stat.getExperience().getIdentifier().equals(identifier)
                || stat.getExtraExperience() != null && stat.getExtraExperience().getIdentifier().equals(identifier);
    }

    @Override
    public boolean alreadyBeen(Context context) {
        Session session = LifeEngine.getSharedEngine(context).getSession();
        if (session == null) return false;

        // Any recorded experience counts, finished or not; alreadyCompleted additionally requires
        // it to reach its cycle count.
        return session.getStat(statIdentifier).getModifierExperience(identifier) != null;
    }

    @Override
    public boolean alreadyCompleted(Context context) {
        Session session = LifeEngine.getSharedEngine(context).getSession();
        if (session == null) return false;

        ModifierExperience experience = session.getStat(statIdentifier).getModifierExperience(identifier);
        return experience != null && experience.isCompleted(context);
    }

    @Override
    public Product productModel(Context context) {
        // Returns the first product whose timing identifier equals this modifier's identifier, or
        // null when none matches.
        for (Product p: PurchaseManager.getSharedManager(context).getModifierProducts()) {
            if (p.getTimingIdentifier().equals(identifier)) {
                return p;
            }
        }

        return null;
    }

    @Override
    public String getTitle(Context context) {
        return ResourceHelper.getLocalizedString(context, identifier);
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
}
