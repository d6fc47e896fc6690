/*
 * Jackson model for one tutorial step; absent keys keep the defaults of null index, not skippable,
 * empty id and pivot true.
 */
package com.zalmerio.zero2hero.manager.tutorial

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class TutorialDataStep {
    @JsonProperty("index")
    var index: String? = null

    @JsonProperty("skippable")
    var skippable = false

    @JsonProperty("id")
    var id = ""

    @JsonProperty("pivot")
    var pivot = true
}
