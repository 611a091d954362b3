/*
 * An animator listener with empty defaults for every callback except onAnimationEnd, so
 * implementers supply only the end handler.
 */
package com.selrono.controlapp.services.av.grid

import android.animation.Animator

interface EndAnimationListener : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}
}
