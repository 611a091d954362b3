/*
 * Compound view with a left and a right image button around a line of text that lists modes, one
 * of them highlighted. Touching either button reports press and release to the listener, then
 * either one click on a quick release or a hold click every 200 ms while held, driven by a
 * runnable posted on this view. Touching the text steps to the next mode and recolors it, and the
 * highlighted index goes out with every callback. The text stays empty until setModeList is
 * called.
 */
package com.selrono.controlapp.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.selrono.controlapp.R
import com.selrono.style.text.SavantFontTextView

class ButtonTwoCommands @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Milliseconds before the first hold repeat and between later repeats.
         */
        private const val REPEAT_TIMER = 200L
    }

    // isHold is true only for repeats from a held button; isPressed is true on touch down and
    // false on up or cancel.
    interface ButtonTwoCommandsInterface {
        fun onButtonClicked(isLeft: Boolean, isHold: Boolean, index: Int)
        fun onButtonPressAndReleased(isLeft: Boolean, isPressed: Boolean, index: Int)
    }

    private var leftImageButton: ImageButton? = null
    private var rightImageButton: ImageButton? = null
    private var gothamTextView: SavantFontTextView? = null
    private var channelOrPage: SpannableString? = null
    private var modes: List<String> = mutableListOf()
    // Position of the highlighted entry in modes; it starts at 0 and is kept when setModeList
    // replaces the list.
    private var index: Int = 0

    // Shared by both buttons: a repeat runnable sets it, and every up or cancel clears it after
    // deciding whether the release counts as a click.
    private var isHolding = false

    init {
        val rootView = View.inflate(context, R.layout.layout_button_two_command, this)
        leftImageButton = rootView.findViewById(R.id.leftImageButton)
        rightImageButton = rootView.findViewById(R.id.rightImageButton)
        gothamTextView = rootView.findViewById(R.id.twoCommandTextView)
        setUpListener()
    }

    private var twoCommandsInterface: ButtonTwoCommandsInterface? = null

    private fun setUpListener() {
        setUpLeftImageClickListener()
        setUpRightImageClickListener()
        setChannelPageTouchListener()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setUpLeftImageClickListener() {
        leftImageButton?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // If the finger stays down for 200 ms, leftRunnable starts the hold
                        // repeats; an earlier release removes it before it runs.
                        postDelayed(leftRunnable, REPEAT_TIMER)
                        twoCommandsInterface?.onButtonPressAndReleased(isLeft = true, isPressed = true, index = index)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        twoCommandsInterface?.onButtonPressAndReleased(isLeft = true, isPressed = false, index = index)
                        // A release after any hold repeat sends no extra click, and a cancel never
                        // clicks, so only a short tap plays the click sound.
                        if (!isHolding && event?.action == MotionEvent.ACTION_UP) {
                            twoCommandsInterface?.onButtonClicked(isLeft = true, isHold = false, index = index)
                            leftImageButton?.playSoundEffect(SoundEffectConstants.CLICK)
                        }
                        // Stops the repeat chain, which otherwise reposts itself without end.
                        removeCallbacks(leftRunnable)
                        isHolding = false
                    }
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setUpRightImageClickListener() {
        rightImageButton?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        postDelayed(rightRunnable, REPEAT_TIMER)
                        twoCommandsInterface?.onButtonPressAndReleased(isLeft = false, isPressed = true, index = index)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        twoCommandsInterface?.onButtonPressAndReleased(isLeft = false, isPressed = false, index = index)
                        if (!isHolding && event?.action == MotionEvent.ACTION_UP) {
                            twoCommandsInterface?.onButtonClicked(isLeft = false, isHold = false, index = index)
                            rightImageButton?.playSoundEffect(SoundEffectConstants.CLICK)
                        }
                        removeCallbacks(rightRunnable)
                        isHolding = false
                    }
                }
                return false
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setChannelPageTouchListener() {
        gothamTextView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Moves to the next mode and wraps around: with three modes, index 2 goes back to
                // 0.
                if (index + 1 < modes.size) {
                    index += 1
                    highlightIndex(index)
                } else {
                    index = 0
                    highlightIndex(index)
                }
                gothamTextView?.text = channelOrPage
                return false
            }
        })
    }

    fun setModeList(modes: List<String>) {
        this.modes = modes
        // Joins the modes with " / ", so [CH, PG] gives "CH / PG", then colors the current index.
        val spannableModeConcat = StringBuilder()
        modes.forEachIndexed { i, text ->
            if (i != 0) {
                spannableModeConcat.append(" / ")
            }
            spannableModeConcat.append(text)
        }
        channelOrPage = SpannableString(spannableModeConcat.toString())
        highlightIndex(index)
        gothamTextView?.text = channelOrPage
    }

    private fun highlightIndex(index: Int) {
        val channelPageNumbers = channelOrPage.toString()

        modes.forEach { item ->
            val begin = channelPageNumbers.indexOf(item)
            val end = begin + item.length
            // The selected mode gets color01shade01 and every other mode gets color01shade02.
            if (modes.indexOf(item) == index) {
                channelOrPage?.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color01shade01)), begin, end, 0)
            } else {
                channelOrPage?.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color01shade02)), begin, end, 0)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Removing both runnables stops hold repeats that would keep firing after the view leaves
        // the window.
        super.onDetachedFromWindow()
        removeCallbacks(leftRunnable)
        removeCallbacks(rightRunnable)
    }

    private val leftRunnable = object : Runnable {
        override fun run() {
            // Marks the press as a hold so the later release sends no plain click, then reposts
            // itself every 200 ms until removed.
            isHolding = true
            twoCommandsInterface?.onButtonClicked(isLeft = true, isHold = true, index = index)
            postDelayed(this, REPEAT_TIMER)
        }
    }

    private val rightRunnable = object : Runnable {
        override fun run() {
            isHolding = true
            twoCommandsInterface?.onButtonClicked(isLeft = false, isHold = true, index = index)
            postDelayed(this, REPEAT_TIMER)
        }
    }

    fun setRightLeftImage(leftResId: Int, rightResId: Int) {
        leftImageButton?.setImageResource(leftResId)
        rightImageButton?.setImageResource(rightResId)
    }

    // Only one listener is kept; a new one replaces the old.
    fun setListener(listener: ButtonTwoCommandsInterface) {
        this.twoCommandsInterface = listener
    }
}
