/*
 * Picks which Subject applies from the modifiers currently held by two session stats and turns it
 * into a timed SubjectDescription. canUse and appropriateSubjectDescription run the same
 * selection. Call appropriateSubjectDescription only after canUse returns true, because it
 * dereferences the chosen subject without a null check. subjectForSubjectDescription maps a stored
 * description back to its Subject by identifier.
 */
package com.zalmerio.zero2hero.engine.model.multiplier;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.modifier.ModifierExperience;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubjectMultiplier {
    @JsonProperty("stat_identifier")
    private String statIdentifier;
    @JsonProperty("target_stat_identifier")
    private String targetStatIdentifier;
    @JsonProperty("multipliers")
    private List<Subject> subjectMultipliers;

    public boolean canUse(Context context) {
        return subjectForCurrentStatModifiers(context) != null;
    }

    public SubjectDescription appropriateSubjectDescription(Context context) {
        Subject currentSubject = subjectForCurrentStatModifiers(context);

        // The fire time adds delay.longValue() days, which drops any fraction: a delay of 1.5 adds
        // 86400 seconds, not 129600.
        SubjectDescription description = new SubjectDescription();
        description.subjectIdentifier = currentSubject.identifier;
        description.targetStatIdentifier = targetStatIdentifier;
        // delay is given in days, timestamps are in seconds
        description.fireTimestamp = LifeEngine.getSharedEngine(context).getSession().getTime().getTimestamp() + (currentSubject.delay.longValue() * 86400L);

        return description;
    }


    /**
     * Scans subjects in order and stops with null at the first one whose subject modifier the main
     * stat lacks. A subject whose target modifier is already completed is skipped. The first
     * uncompleted one is returned, unless the target stat's current or extra experience already is
     * that modifier, which also yields null. Both stats must exist.
     */
    private Subject subjectForCurrentStatModifiers(Context context) {

        Stat mainStat = LifeEngine.getSharedEngine(context).getSession().getStat(statIdentifier);
        Stat targetStat = LifeEngine.getSharedEngine(context).getSession().getStat(targetStatIdentifier);

        for (Subject subject : subjectMultipliers) {
            boolean mainStatApplied = mainStat.getModifierExperience(subject.subjectModifier) != null;

            boolean targetStatExpContainsModifier = targetStat.getExperience() != null
                    && targetStat.getExperience().getIdentifier().equals(subject.targetModifier);
            boolean extraTargetStatExpContainsModifier = targetStat.getExtraExperience() != null
                    && targetStat.getExtraExperience().getIdentifier().equals(subject.targetModifier);
            ModifierExperience experience = targetStat.getModifierExperience(subject.targetModifier);
            boolean purchased = experience != null && experience.getModifier(context) != null && experience.getModifier(context).alreadyCompleted(context);
            if (!mainStatApplied)
                return null;

            if (!purchased) {
                if (targetStatExpContainsModifier || extraTargetStatExpContainsModifier)
                    return null;
                else
                    return subject;
            }
        }

        return null;
    }

    /**
     * Linear match on identifier; returns null when none matches.
     */
    public Subject subjectForSubjectDescription(SubjectDescription description) {
        for (Subject subject : subjectMultipliers) {
            if (subject.identifier.equals(description.subjectIdentifier))
                return subject;
        }

        return null;
    }
}
