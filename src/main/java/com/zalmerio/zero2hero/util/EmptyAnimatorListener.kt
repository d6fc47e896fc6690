/*
 * No-op Animator.AnimatorListener for subclassing, so listeners override only the callbacks they
 * need.
 */
package com.zalmerio.zero2hero.util

import android.animation.Animator

open class EmptyAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = Unit
    override fun onAnimationEnd(animation: Animator) = Unit
    override fun onAnimationCancel(animation: Animator) = Unit
    override fun onAnimationRepeat(animation: Animator) = Unit
}
