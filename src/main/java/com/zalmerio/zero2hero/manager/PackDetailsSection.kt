/*
 * One detail section: an icon id, label ids and an optional salary reference string.
 */
package com.zalmerio.zero2hero.manager

data class PackDetailsSection(
        var sectionIcon: Int = 0,
        var labels: ArrayList<Int>,
        var salaryReference: String? = null) {
    constructor(sectionIcon: Int, labels: ArrayList<Int>) : this(sectionIcon, labels, null)
    /**
     * Wraps one label in a one-element list.
     */
    constructor(sectionIcon: Int, label: Int) : this(sectionIcon, arrayListOf(label), null)
}
