/*
 * A compound view with an up arrow, a down arrow, an optional label and optional info text, whose
 * arrows run caller-supplied actions once per tap or repeatedly while held. On press, each arrow's
 * touch listener posts a self-reposting runnable. On its first tick the runnable starts a ripple
 * on the shared animation view from the matching edge, and every tick runs the action. A release
 * before the first tick runs the action once instead. Both arrows share the isHolding flag, which
 * every release or cancel resets, and detaching from the window cancels pending repeats and stops
 * the animations.
 */
package com.selrono.controlapp.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.selrono.controlapp.R
import com.selrono.uielements.gesturepad.HadoukenView

import kotlinx.android.synthetic.main.layout_up_down_buttons.view.*

class UpDownLabelButtons @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    // Runs before the property initializers declared below it, so it only registers listeners; the
    // lambdas and runnables read those properties later, when touches arrive.
    init {
        inflate(context, R.layout.layout_up_down_buttons, this) as FrameLayout
        setupHadouken()
        setupListeners()
    }

    // True once a repeat tick has fired for the current press; a release uses it to decide whether
    // the single tap action still has to run.
    private var isHolding: Boolean = false
    private var upAction : () -> Unit = { }
    private var downAction : () -> Unit = { }
    fun setInfoText(info: String?) {
        infoTextView.text = info
        // Null or empty text hides the view with GONE, so it takes no layout space.
        infoTextView.visibility = if (info.isNullOrEmpty()) GONE else VISIBLE
    }

    fun setLabel(label: String?) {
        labelTextView.text = label
        labelTextView.visibility = if (label.isNullOrEmpty()) GONE else VISIBLE
    }

    fun setUpDownImages(@DrawableRes upImageSrc: Int, @DrawableRes downImageSrc: Int) {
        upArrowButton.setImageResource(upImageSrc)
        downArrowButton.setImageResource(downImageSrc)
    }

    fun setUpListener(upAction: () -> Unit) {
        this.upAction = upAction
    }

    fun setDownListener(downAction: () -> Unit) {
        this.downAction = downAction
    }

    private fun setupHadouken() {
        swipeAnimationView.setColors(
                ContextCompat.getColor(swipeAnimationView.context, R.color.color01shade06),
                ContextCompat.getColor(swipeAnimationView.context, R.color.color01shade03)
                )

        swipeAnimationView.alpha = 0.25f
        swipeAnimationView.setOuterCirclePercent(0.0f)
        swipeAnimationView.setDuration(600L)
        swipeAnimationView.setUniformAnimationSpeed(true)
        swipeAnimationView.setCenterStartingRadius(swipeAnimationView.resources.getDimensionPixelSize(R.dimen.gesture_pad_center_animation_starting_radius))
    }

    private val upRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!isHolding) {
                startUpwardRippleAnimation()
            }
            isHolding = true

            upAction.invoke()
            // Reposts itself, so a held press fires the action every 200 ms: a 500 ms hold gives
            // ticks at 200 and 400, so two actions and one ripple.
            postDelayed(this, REPEAT_TIMER)
        }
    }

    private val downRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!isHolding) {
                startDownwardRippleAnimation()
            }
            isHolding = true

            downAction.invoke()
            postDelayed(this, REPEAT_TIMER)
        }
    }

    private fun setupListeners() {

        this.downArrowButton.setOnTouchListener { _: View, motionEvent: MotionEvent ->
            when (motionEvent.actionMasked) {
                // The first action is delayed by REPEAT_TIMER so that a quick tap can be told
                // apart from a hold.
                MotionEvent.ACTION_DOWN -> postDelayed(downRunnable, REPEAT_TIMER)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Only a real release before the first tick counts as a tap; a cancel, or a
                    // release after repeats began, runs no extra action. Released at 100 ms, the
                    // action runs once here.
                    if (!isHolding && motionEvent.actionMasked == MotionEvent.ACTION_UP) {
                        startDownwardRippleAnimation()
                        downAction.invoke()
                    }

                    // Stops further ticks and clears the flag, so the next press starts as a fresh
                    // tap.
                    removeCallbacks(downRunnable)
                    isHolding = false
                }
            }
            // Returning false leaves the event to the button's own touch handling, such as its
            // pressed state.
            false
        }

        this.upArrowButton.setOnTouchListener { _: View, motionEvent: MotionEvent ->
            when (motionEvent.actionMasked) {
                MotionEvent.ACTION_DOWN -> postDelayed(upRunnable, REPEAT_TIMER)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (!isHolding && motionEvent.actionMasked == MotionEvent.ACTION_UP) {
                        startUpwardRippleAnimation()
                        upAction.invoke()
                    }

                    removeCallbacks(upRunnable)
                    isHolding = false
                }
            }
            false
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Cancels any pending repeat, so no tick runs after the view leaves the window.
        this.removeCallbacks(upRunnable)
        this.removeCallbacks(downRunnable)

        stopRippleAnimation()
    }

    private fun startUpwardRippleAnimation() {
        // Upward motion starts the ripple at the bottom edge, and downward motion starts it at the
        // top.
        swipeAnimationView.startAnimation(HadoukenView.OriginPosition.BOTTOM)
    }

    private fun startDownwardRippleAnimation() {
        swipeAnimationView.startAnimation(HadoukenView.OriginPosition.TOP)
    }

    private fun stopRippleAnimation() {
        swipeAnimationView.stopAllAnimations()
    }

    companion object {
        private const val REPEAT_TIMER: Long = 200L
    }
}
