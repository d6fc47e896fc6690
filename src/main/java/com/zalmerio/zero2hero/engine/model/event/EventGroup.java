/*
 * Groups, per stat identifier, the positive and negative events read from JSON together with a
 * list of modifier levels.
 */
package com.zalmerio.zero2hero.engine.model.event;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class EventGroup {
    @JsonProperty("stat_identifier")
    public String statIdentifier;
    @JsonProperty("positive")
    public List<Event> positiveEvents;
    @JsonProperty("negative")
    public List<Event> negativeEvents;
    @JsonProperty("modifier_levels")
    public List<Double> modifierLevels;
}
