/*
 * Vertical bar that draws an optional hint label and two chevron arrows around the thumb after the
 * base class has drawn, unless thumbHidden is set. The up arrow appears while progress differs
 * from max, and the down arrow while progress differs from 0. Both setters call invalidate, so a
 * change shows on the next frame.
 */
package com.selrono.uielements.progressbars

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.selrono.savantelements.R
import com.selrono.style.text.SavantFont

internal class KelvinSeekBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : VerticalProgressBar(context, attrs, defStyle) {

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arrowWidth = resources.getDimensionPixelSize(R.dimen.kelvin_bar_arrow_width).toFloat()
    private val textRect = Rect()
    private val upArrow = Path()
    private val downArrow = Path()
    private var thumbSize = resources.getDimensionPixelSize(R.dimen.kelvin_bar_thumb_size)
    var thumbHidden = false
        set(value) {
            field = value
            invalidate()
        }

    var hintText: String = ""
        set(value) {
            field = value
            invalidate()
        }

    init {
        with(textPaint) {
            color = ContextCompat.getColor(context, R.color.color03shade02old)
            textSize = resources.getDimensionPixelSize(R.dimen.kelvin_bar_text_size).toFloat()
            typeface = SavantFont.regular
            textAlign = Paint.Align.RIGHT
        }

        with(paint) {
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimensionPixelSize(R.dimen.kelvin_bar_arrow_stroke).toFloat()
            color = ContextCompat.getColor(context, R.color.color02shade08)
        }

    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        if (thumbHidden) return

        if (hintText.isNotEmpty()) {
            // restore undoes the rotation, so the arrows below are drawn on the unrotated canvas.
            c.save()
            thumb.run {
                val cx = bounds.exactCenterX() + thumbSize
                val cy = bounds.exactCenterY() + paddingTop - thumbSize
                // Rotates 90 degrees about an anchor one thumbSize right of and above the thumb
                // center. Because the text is right-aligned, the label ends at that anchor.
                c.rotate(90f, cx, cy)
                textPaint.getTextBounds(hintText, 0, hintText.length, textRect)
                c.drawText(hintText, cx, cy, textPaint)
            }
            c.restore()
        }

        //Draw up arrow
        if (progress != max) {
            // Reset on every frame because offset moves the stored points and would otherwise add
            // up. The path runs from the origin to (w, w) and then to (0, 2w), a chevron two arrow
            // widths tall.
            upArrow.reset()
            upArrow.lineTo(arrowWidth, arrowWidth)
            upArrow.lineTo(0f, arrowWidth * 2)
            thumb.run {
                val x = paddingStart + bounds.exactCenterX() + arrowWidth / 2
                // Centers the chevron's 2w height within the thumb width. A 40 px thumb with w = 8
                // gives paddingTop + 12.
                val y = paddingTop + (bounds.width() - (arrowWidth * 2)) / 2
                upArrow.offset(x, y)
                c.drawPath(upArrow, paint)
            }
        }

        //Draw down arrow
        if (progress != 0) {
            downArrow.reset()
            downArrow.lineTo(-arrowWidth, arrowWidth)
            downArrow.lineTo(0f, arrowWidth * 2)
            thumb.run {
                // The chevron is mirrored and placed one thumb width plus half an arrow width left
                // of the thumb center.
                val x = paddingStart + bounds.exactCenterX() - bounds.width() - arrowWidth / 2
                val y = paddingTop + (bounds.width() - (arrowWidth * 2)) / 2
                downArrow.offset(x, y)
                c.drawPath(downArrow, paint)
            }
        }
    }
}
