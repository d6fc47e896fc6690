/*
 * Jackson root object for tutorial JSON, holding the list of sequences and ignoring unknown keys.
 */
package com.zalmerio.zero2hero.manager.tutorial

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class TutorialData {
    @JsonProperty("sequences")
    var sequences = arrayListOf<TutorialDataSequence>()
}
