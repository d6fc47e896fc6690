/*
 * Jackson-mapped description of a booster, read from JSON with unknown keys ignored. Every
 * property has a private setter, so values come only from deserialization or the defaults shown.
 * infoDetails holds per-stat modifier lists as nested items.
 */
package com.zalmerio.zero2hero.engine.model.boosters

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.zalmerio.zero2hero.manager.PackType

@JsonIgnoreProperties(ignoreUnknown = true)
class Booster {
    @JsonProperty("applicable_stats")
    var applicableStats = hashMapOf<String, String>()
        private set

    /**
     * Derived on each read by using the raw "type" integer as an ordinal into PackType.values().
     * For example, raw 0 gives the first constant, and a value outside the enum's range throws
     * when read.
     */
    val type: PackType
        get() = PackType.values()[_rawType]

    @JsonProperty("boundary_modifier")
    var boundaryModifier: String? = null
        private set

    @JsonProperty("duration")
    var duration: Long = 0
        private set
    @JsonProperty("related_products")
    var relatedProducts: Array<String>? = null
        private set
    @JsonProperty("trigger_modifier")
    var triggerModifier = ""
        private set
    @JsonProperty("trigger_modifier_cycles")
    var triggerModifierCycles = 2
        private set
    @JsonProperty("info_details")
    var infoDetails = emptyArray<BoosterDetailItem>()
        private set

    @JsonProperty("type")
    private var _rawType: Int = 0

    @JsonIgnoreProperties(ignoreUnknown = true)
    class BoosterDetailItem {
        @JsonProperty("stat")
        var stat: String = ""
            private set

        @JsonProperty("modifiers")
        var modifiers: Array<String> = emptyArray()
            private set
    }
}
