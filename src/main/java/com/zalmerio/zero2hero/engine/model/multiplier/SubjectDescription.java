/*
 * Serializable record naming a scheduled subject, its target stat and the session time, in
 * seconds, at which it fires.
 */
package com.zalmerio.zero2hero.engine.model.multiplier;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SubjectDescription {
    @JsonProperty("subjectIdentifier")
    public String subjectIdentifier;
    @JsonProperty("targetStatIdentifier")
    public String targetStatIdentifier;
    @JsonProperty("fireTimestamp")
    public Long fireTimestamp;
}
