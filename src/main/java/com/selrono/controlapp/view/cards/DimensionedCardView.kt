package com.selrono.controlapp.view.cards

import android.content.Context
import android.util.AttributeSet

import androidx.cardview.widget.CardView

import com.selrono.controlapp.R

class DimensionedCardView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.SavantCardViewStyle
) : CardView(context, attrs, defStyleAttr) {
    private var aspectRatio = DEFAULT_ASPECT_RATIO
    private var maxWidthPercentage = 100

    init {
        context.theme
                .obtainStyledAttributes(attrs, R.styleable.DimensionedCardView, defStyleAttr, 0).apply {
                    try {
                        aspectRatio = getFloat(R.styleable.DimensionedCardView_aspectRatio, aspectRatio)
                        maxWidthPercentage = getInt(R.styleable.DimensionedCardView_cardMaxWidthPercentage, maxWidthPercentage)
                    } finally {
                        recycle()
                    }
                }

        // Remove default padding for shadow
        preventCornerOverlap = false
        useCompatPadding = false
    }

    /**
     * aspectRatio is height over width. For example, with width 1000 at 100% and height 1100:
     * 1000x1375 is scaled by 0.8 to 800x1100. Both specs are forced to EXACTLY. An incoming height
     * size of 0 gives a scale of 0 unless the height mode is UNSPECIFIED, which never scales.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredWidth = MeasureSpec.getSize(widthMeasureSpec) * maxWidthPercentage / 100f
        val desiredHeight = desiredWidth * aspectRatio

        val scale = if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED &&
                desiredHeight > MeasureSpec.getSize(heightMeasureSpec)) {
            MeasureSpec.getSize(heightMeasureSpec) / desiredHeight
        } else 1f

        super.onMeasure(
                MeasureSpec.makeMeasureSpec((desiredWidth * scale).toInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((desiredHeight * scale).toInt(), MeasureSpec.EXACTLY))
    }

    companion object {
        private const val DEFAULT_ASPECT_RATIO = 1.375f
    }
}
