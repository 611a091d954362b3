/*
 * Seek bar that draws a text label near its thumb on every frame, after the standard drawing,
 * unless the thumb is marked hidden. The label sits at the thumb center shifted by thumbSize times
 * two factors. Its size, color, offsets and thumbSize start from resource defaults that XML
 * attributes may override in init. Setting hintText triggers a redraw.
 */
package com.selrono.uielements.progressbars

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.selrono.savantelements.R
import com.selrono.style.text.SavantFont

internal class SeekBarWithThumbHint @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatSeekBar(context, attrs, defStyle) {
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textRect = Rect()
    private var thumbSize = resources.getDimensionPixelSize(R.dimen.kelvin_bar_thumb_size)
    /**
     * Fractions of thumbSize; the 0.5 defaults shift the label half a thumb right and down from
     * the thumb center.
     */
    private var hintTextVerticalPaddingFactor = 0.5f
    private var hintTextHorizontalPaddingFactor = 0.5f
    private var hintTextColor: Int = 0
    private var hintTextSize = 0f
    private var thumbHidden = false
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
        hintTextColor = ContextCompat.getColor(context, R.color.color01shade02)
        hintTextSize = resources.getDimensionPixelSize(R.dimen.kelvin_bar_text_size).toFloat()

        // Without XML attributes the resource defaults above stay in effect, and each attribute
        // read falls back to the current value.
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.SeekBarWithThumbHint)
            hintTextHorizontalPaddingFactor = a.getFloat(R.styleable.SeekBarWithThumbHint_thumbHorizontalPaddingFactor, hintTextHorizontalPaddingFactor)
            hintTextVerticalPaddingFactor = a.getFloat(R.styleable.SeekBarWithThumbHint_thumbVerticalPaddingFactor, hintTextVerticalPaddingFactor)
            thumbSize = a.getDimensionPixelSize(R.styleable.SeekBarWithThumbHint_thumbSize, thumbSize)
            // The default is truncated by toInt and the pixel result is turned back into a Float,
            // so only whole pixel sizes come out.
            hintTextSize = a.getDimensionPixelSize(R.styleable.SeekBarWithThumbHint_hintTextSize, hintTextSize.toInt()).toFloat()
            hintTextColor = a.getColor(R.styleable.SeekBarWithThumbHint_hintTextColor, hintTextColor)

            a.recycle()
        }

        with(textPaint) {
            color = hintTextColor
            textSize = hintTextSize
            typeface = SavantFont.regular
            // Center alignment makes cx the middle of the text, while cy is its baseline.
            textAlign = Paint.Align.CENTER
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
            c.save()
            thumb.run {
                // With thumbSize 40 and both factors at 0.5, the label sits 20 px right of and 20
                // px below the thumb center.
                val cx = bounds.exactCenterX() + thumbSize * hintTextHorizontalPaddingFactor
                val cy = bounds.exactCenterY() + thumbSize * hintTextVerticalPaddingFactor
                textPaint.getTextBounds(hintText, 0, hintText.length, textRect)
                c.drawText(hintText, cx, cy, textPaint)
            }
            c.restore()
        }
    }
}
