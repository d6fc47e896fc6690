/*
 * Jackson model for a tutorial block, an id with its steps; unknown JSON keys are skipped.
 */
package com.zalmerio.zero2hero.manager.tutorial

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class TutorialDataBlock {
    @JsonProperty("id")
    val id = ""

    @JsonProperty("steps")
    val steps = arrayListOf<TutorialDataStep>()
}
