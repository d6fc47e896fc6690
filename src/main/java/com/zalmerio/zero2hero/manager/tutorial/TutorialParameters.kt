/*
 * Mutable settings for one tutorial display; setTutorialFocus replaces any focus list with a
 * one-item list.
 */
package com.zalmerio.zero2hero.manager.tutorial

class TutorialParameters {
    var focuses: List<TutorialFocus>? = null
    var completionBlock: Runnable? = null
    var isFillBorder = false
    var isHighlightOnly = false
    fun setTutorialFocus(tutorialFocus: TutorialFocus) {
        focuses = listOf(tutorialFocus)
    }
}
