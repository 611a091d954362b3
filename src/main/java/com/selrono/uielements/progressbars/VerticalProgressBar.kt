package com.selrono.uielements.progressbars

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A seek bar standing upright: minimum at the bottom, maximum at the top. It is laid out and drawn
 * as a horizontal bar turned by -90 degrees, so subclasses drawing after super.onDraw work in the
 * bar's horizontal coordinates.
 */
open class VerticalProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatSeekBar(context, attrs, if (defStyle == 0) androidx.appcompat.R.attr.seekBarStyle else defStyle) {

    private var changeListener: SeekBar.OnSeekBarChangeListener? = null

    override fun setOnSeekBarChangeListener(listener: SeekBar.OnSeekBarChangeListener?) {
        changeListener = listener
        super.setOnSeekBarChangeListener(listener)
    }

    /**
     * Sets the progress and reports it to the change listener once, with [fromUser] as given
     * (setProgress alone would report it as not from the user).
     */
    fun setCustomProgress(progress: Int, fromUser: Boolean) {
        val listener = changeListener
        super.setOnSeekBarChangeListener(null)
        this.progress = progress
        super.setOnSeekBarChangeListener(listener)
        updateThumb()
        listener?.onProgressChanged(this, this.progress, fromUser)
    }

    /**
     * Moves the thumb to the current progress; it is placed from the swapped size.
     */
    fun updateThumb() {
        onSizeChanged(width, height, 0, 0)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(c: Canvas) {
        c.rotate(-90f)
        c.translate(-height.toFloat(), 0f)
        super.onDraw(c)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                isPressed = true
                changeListener?.onStartTrackingTouch(this)
                updateProgress(event)
            }
            MotionEvent.ACTION_MOVE -> updateProgress(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (event.action == MotionEvent.ACTION_UP) updateProgress(event)
                isPressed = false
                changeListener?.onStopTrackingTouch(this)
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return true
    }

    private fun updateProgress(event: MotionEvent) {
        val trackHeight = height - paddingTop - paddingBottom
        if (trackHeight <= 0) return
        val fraction = 1f - ((event.y - paddingTop) / trackHeight).coerceIn(0f, 1f)
        // A finger's move is the user's, and is reported so (setProgress alone would report it as not from the user);
        // setCustomProgress also moves the thumb, which is placed from the (swapped) size.
        setCustomProgress(Math.round(fraction * max), true)
    }
}
