/*
 * Draws a vertical seek bar over VerticalProgressBar's own rendering. It adds a 90°-rotated hint
 * label beside the thumb, and stroked chevron arrows on each side of the thumb that show which
 * ways the value can still move. All overlay positions derive from thumb.bounds, and changing
 * hintText or thumbHidden invalidates the view so it redraws.
 */
package com.selrono.uielements.progressbars

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.selrono.savantelements.R
import com.selrono.style.text.SavantFont

class WarmGlowSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : VerticalProgressBar(context, attrs, defStyle) {
    private val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Half a chevron's height: 10px gives arrows 10px across and 20px tall.
     */
    private val arrowWidth = resources.getDimensionPixelSize(R.dimen.kelvin_bar_arrow_width).toFloat()
    private val textRect = Rect()
    private val upArrow = Path()
    private val downArrow = Path()
    var hintText = ""
        set(value) {
            field = value
            invalidate()
        }

    /**
     * When true, only the base bar is drawn, without the hint or the arrows.
     */
    var thumbHidden: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    private var thumbSize = resources.getDimensionPixelSize(R.dimen.kelvin_bar_thumb_size)

    init {
        textPaint.color = ContextCompat.getColor(context, R.color.color03shade02old)
        textPaint.textSize = resources.getDimensionPixelSize(R.dimen.kelvin_bar_text_size).toFloat()
        textPaint.typeface = SavantFont.regular
        textPaint.textAlign = Paint.Align.RIGHT

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.getDimensionPixelSize(R.dimen.kelvin_bar_arrow_stroke).toFloat()
        paint.color = ContextCompat.getColor(context, R.color.color02shade08)
    }

    @Synchronized override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Swaps the specs: the measured width takes the height spec's size, and the measured
        // height takes the width spec's size.
        setMeasuredDimension(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.getSize(widthMeasureSpec))
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)

        if(thumbHidden) return

        if(hintText.isNotEmpty()) {
            // Saving here confines the rotation to the label, so the arrows drawn afterwards use
            // the unrotated canvas.
            c.save()
            val cx = thumb.bounds.exactCenterX() + thumbSize / 2
            val cy = thumb.bounds.exactCenterY() + paddingTop - thumbSize
            c.rotate(90f, cx, cy)
            textPaint.getTextBounds(hintText, 0, hintText.length, textRect)
            c.drawText(hintText, cx, cy, textPaint)
            c.restore()
        }

        // The up chevron is drawn only below max. The open stroked path (0,0)→(w,w)→(0,2w) points
        // toward positive x, and subtracting arrowWidth centres its 2w height on the thumb centre
        // plus twice paddingStart.
        if(progress != max) {
            upArrow.reset()
            upArrow.lineTo(arrowWidth, arrowWidth)
            upArrow.lineTo(0F, arrowWidth * 2)
            val arrowX = thumb.bounds.exactCenterX() + paddingStart + arrowWidth/2
            val arrowY = thumb.bounds.exactCenterY() + (paddingStart * 2) - arrowWidth
            upArrow.offset(arrowX, arrowY)
            c.drawPath(upArrow, paint)
        }

        // The down chevron is drawn only above 0. It mirrors the up one with its tip at -w, and is
        // shifted left by a full thumb width so it sits opposite the up chevron.
        if(progress != 0) {
            downArrow.reset()
            downArrow.lineTo(-arrowWidth, arrowWidth)
            downArrow.lineTo(0F, arrowWidth * 2)
            val arrowX = thumb.bounds.exactCenterX() + paddingStart - thumb.bounds.width() - arrowWidth / 2
            val arrowY =
                thumb.bounds.exactCenterY() + (paddingStart * 2) - arrowWidth
            downArrow.offset(arrowX, arrowY)
            c.drawPath(downArrow, paint)
        }
    }
}
