/*
 * Holds a player's name, birth date, age offset, planned spend, stats and achievement set, and
 * applies game actions to those stats. Stats are found by exact identifier through
 * statWithIdentifier, which returns null for unknown ones, so helpers that update or read a named
 * stat need it to exist. applyModifier snapshots the job stat before changing any stats. It then
 * compares afterwards to log job changes and level gains to analytics and to the session log. The
 * identifiers relied on are age_stat, money_stat and job_stat.
 */
package com.zalmerio.zero2hero.engine.session;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.engine.GameData;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.event.Event;
import com.zalmerio.zero2hero.engine.model.modifier.DisposableModifier;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.engine.model.modifier.ModifierExperience;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.manager.analytics.Analytics;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Character {
    @JsonProperty("name")
    private String name;
    @JsonProperty("birthDateTimestamp")
    private Long birthDateTimestamp;
    @JsonProperty("birthDateString")
    private String birthDateString;
    @JsonProperty("ageOffset")
    private Integer ageOffset;
    @JsonProperty("plannedSpend")
    private Double plannedSpend;
    @JsonProperty("stats")
    private List<Stat> stats;
    @JsonProperty("achievementIdentifiers")
    private Set<String> achievementIdentifiers;

    public Character() {

    }

    /**
     * ageOffset is set only when a stat named age_stat (in any case) exists, truncated to int;
     * otherwise it stays null.
     */
    public Character(String inName, List<Stat> inStats, Long birthTimeStamp) {
        name = inName;
        birthDateTimestamp = birthTimeStamp;
        birthDateString = FormatHelper.dayMonthDateFormatter().format(birthTimeStamp);
        plannedSpend = 0.0;
        Stat ageStat = null;
        for (Stat stat : inStats) {
            if (stat.getIdentifier().equalsIgnoreCase("age_stat")) {
                ageStat = stat;
                break;
            }
        }
        if (ageStat != null) ageOffset = (int) ageStat.getInstantValue();

        // Orders stats by their position in GameData's sorted identifiers; an identifier missing
        // from that list gets index -1 and sorts to the front. The sort reorders the caller's
        // list, and that same list becomes stats.
        final List<String> sorted = GameData.getSortedStatIdentifiers();
        Collections.sort(inStats, (s1, s2) -> Integer.compare(sorted.indexOf(s1.getIdentifier()), sorted.indexOf(s2.getIdentifier())));

        stats = inStats;
        achievementIdentifiers = new HashSet<>();
    }

    public Set<String> getAchievementIdentifiers() {
        return achievementIdentifiers;
    }

    /**
     * Throws if no stat has this identifier, since statWithIdentifier returns null.
     */
    private void updateStatWithIdentifier(Context context, String identifier, Double value) {
        Stat stat = statWithIdentifier(identifier);
        stat.updateValue(context, value);
    }

    /**
     * Before the modifier is applied, this captures the old job level, the job identifier (extra
     * experience preferred over main) and the income earned in the current cycles. Applying the
     * modifier can replace the job experiences that are compared afterwards.
     */
    public void applyModifier(Context context, Modifier modifier, String statIdentifier, boolean isNew) {
        boolean disposable = modifier instanceof DisposableModifier;
        int oldLevel = getJobLevel(context);
        Stat jobStat = statWithIdentifier("job_stat");
        String oldIdentifier = null;
        double summaryIncome = 0.0;
        if (jobStat != null) {
            ModifierExperience experience = jobStat.getExtraExperience();
            if (experience != null) {
                oldIdentifier = experience.getIdentifier();
                // Earned income is cycles times per-cycle income: 3 cycles at 200 add 600 to
                // summaryIncome.
                double prevIncome = jobStat.getExtraExperience().getCurrentCycle() * jobStat.getExtraExperience().getModifier(context).getIncome();
                summaryIncome += prevIncome;
            }
            experience = jobStat.getExperience();
            if (experience != null) {
                if (oldIdentifier == null)
                    oldIdentifier = experience.getIdentifier();

                double prevIncome = jobStat.getExperience().getCurrentCycle() * jobStat.getExperience().getModifier(context).getIncome();
                summaryIncome += prevIncome;
            }
        }
        // Disposable modifiers change the stat once and charge their cost to money_stat. Other
        // modifiers are attached to the stat, which must exist.
        if (disposable) {
            updateStatWithIdentifier(context, statIdentifier, modifier.getValue(context));
            updateStatWithIdentifier(context, "money_stat", -modifier.getCost());
        } else {
            Stat stat = statWithIdentifier(statIdentifier);
            stat.addModifier(context, modifier, isNew);
        }

        Analytics.logApplyModifierAfterTutorial(context, modifier.getStatIdentifier(), modifier.getIdentifier(), modifier.getValue(context));

        // log job statistics when the job has changed
        jobStat = statWithIdentifier("job_stat");
        if (jobStat != null && oldIdentifier != null) {
            String newIdentifier = null;
            ModifierExperience experience = jobStat.getExtraExperience();
            if (experience != null) {
                newIdentifier = jobStat.getExtraExperience().getIdentifier();
            }
            if (newIdentifier == null && jobStat.getExperience() != null) {
                newIdentifier = jobStat.getExperience().getIdentifier();
            }
            // A missing new identifier makes equalsIgnoreCase false, so losing a job counts as a
            // change. Each change bumps the session's job index, and only indexes 1 to 6 are
            // logged, passed as 0 to 5.
            if (!oldIdentifier.equalsIgnoreCase(newIdentifier)) {
                SessionSettings sessionSettings = LifeEngine.getSharedEngine(context).getSession().getSettings();
                int index = sessionSettings.incrementJobAnalyticsIndex();
                if (index < 7) {
                    Analytics.logJobStatistics(context, index - 1, summaryIncome);
                }
            }
        }

        // check level completed
        int level = getJobLevel(context);
        // Level 1 is never reported as completed; only a rise to 2 or above is.
        if (level > oldLevel && level > 1)
            Analytics.logEvent(context, Analytics.AnalyticsEvent.JOB_LEVEL_COMPLETED);

        LifeEngine.getSharedEngine(context).getSession().logMessage(modifier.getIdentifier(), disposable ? "APPLIED" : "ADDED");
    }

    public void applyEvent(Context context, Event event) {
        updateStatWithIdentifier(context, "money_stat", event.getValue(context));
    }

    /**
     * Exact, case-sensitive match, unlike the constructor's age lookup. Returns the first match,
     * or logs and returns null.
     */
    Stat statWithIdentifier(String identifier) {
        for (Stat stat : stats) {
            if (stat.getIdentifier().equals(identifier))
                return stat;
        }

        Log.i("CharacterModel", "There's no stat with identifier " + identifier);
        return null;
    }

    public void incrementAgeStat(Context context) {
        updateStatWithIdentifier(context, "age_stat", 1.0);
    }

    public void incrementAgeStat(Context context, Integer years) {

        updateStatWithIdentifier(context, "age_stat", (double) years);

    }

    /**
     * Rebuilt from zero on each call as the sum of every stat's modifierCycleCost, so repeated
     * calls don't accumulate.
     */
    public void updatePlannedSpend(Context context) {
        plannedSpend = 0.0;

        for (Stat stat : stats) {
            plannedSpend += stat.modifierCycleCost(context);
        }

        Log.i("Character", String.format("Planned spend %f", plannedSpend));
    }

    public Long getBirthDateTimestamp() {
        return birthDateTimestamp;
    }

    public Integer getAgeOffset() {
        return ageOffset;
    }

    public void setAgeOffset(Integer ageOffset) {
        this.ageOffset = ageOffset;
    }

    public String birthDayAndMonth() {
        return birthDateString;
    }

    /**
     * Truncates the age stat's instant value; throws if age_stat is absent.
     */
    public Integer age() {
        return (int) statWithIdentifier("age_stat").getInstantValue();
    }

    public String age(Context context) {
        return String.valueOf(statWithIdentifier("age_stat").getValue(context));
    }

    public String money(Context context) {
        return String.format("%s", FormatHelper.money(statWithIdentifier("money_stat").getValue(context)));
    }

    /**
     * Per-cycle income of the current plus extra job experience. Unlike getJobLevel, this needs
     * job_stat to exist.
     */
    public double income(Context context) {
        Stat stat = statWithIdentifier("job_stat");
        double income = 0.0;
        ModifierExperience experience = stat.getExperience();
        if (experience != null) {
            income += stat.getExperience().getModifier(context).getIncome();
        }
        experience = stat.getExtraExperience();
        if (experience != null) {
            income += stat.getExtraExperience().getModifier(context).getIncome();
        }
        return income;
    }

    public Double getPlannedSpend() {
        return plannedSpend;
    }

    public String getName() {
        return name;
    }

    public List<Stat> getStats() {
        return stats;
    }

    /**
     * Returns 0 when there is no job_stat, which applyModifier uses as the baseline level.
     */
    public int getJobLevel(Context context) {
        Stat stat = statWithIdentifier("job_stat");
        if (stat == null) {
            return 0;
        }

        return stat.getValueInt(context);
    }

    public void changeName(String inName) {
        name = inName;
    }

}
