/*
 * Jackson-bound entry for one subject, read with unknown keys ignored: its identifier, a delay
 * that SubjectMultiplier treats as days, and the modifier identifiers checked on the main and
 * target stats.
 */
package com.zalmerio.zero2hero.engine.model.multiplier;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Subject {
    @JsonProperty("value")
    public Double value;
    @JsonProperty("identifier")
    public String identifier;
    @JsonProperty("delay")
    public Double delay;
    @JsonProperty("subject_modifier")
    public String subjectModifier;
    @JsonProperty("target_modifier")
    public String targetModifier;
}
