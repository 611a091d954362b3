/*
 * Builds a vertical layout in code with two text views that share the Caption4 appearance, the
 * title in the regular font and the status in the light one. Callers fill them only through
 * setTitleText and setStatusText.
 */
package com.selrono.controlapp.view

import android.content.Context
import android.widget.LinearLayout
import com.selrono.controlapp.R
import com.selrono.style.text.SavantFont
import com.selrono.style.text.SavantFontTextView

/**
 * One page of a [ClimateItemViewSwitcher]: a title line over a status line.
 */
class ClimateServicePagerItemSubView(context: Context) : LinearLayout(context) {

    private val titleTextView = SavantFontTextView(context)
    private val statusTextView = SavantFontTextView(context)

    init {
        orientation = VERTICAL
        titleTextView.setTextAppearance(context, R.style.TextAppearance_Caption4)
        // The typeface is set after the appearance, so the weight chosen here wins over any
        // typeface the style carries.
        titleTextView.typeface = SavantFont.regular
        statusTextView.setTextAppearance(context, R.style.TextAppearance_Caption4)
        statusTextView.typeface = SavantFont.light
        addView(titleTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(statusTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setTitleText(text: String) {
        titleTextView.text = text
    }

    fun setStatusText(text: String) {
        statusTextView.text = text
    }
}
