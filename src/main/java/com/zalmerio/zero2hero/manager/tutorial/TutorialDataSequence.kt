/*
 * Jackson model for one tutorial sequence: an id, an expression string and its steps, all empty
 * when the key is absent.
 */
package com.zalmerio.zero2hero.manager.tutorial

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class TutorialDataSequence {
    @JsonProperty("id")
    var id = ""

    @JsonProperty("expression")
    var expression = ""

    @JsonProperty("steps")
    var steps = arrayListOf<TutorialDataStep>()
}
