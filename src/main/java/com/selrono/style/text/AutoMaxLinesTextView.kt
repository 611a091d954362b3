/*
 * Text view that limits itself to as many whole lines as fit the offered height, with no limit
 * when the height is unspecified.
 */
package com.selrono.style.text

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class AutoMaxLinesTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : TextView(context, attrs, defStyleAttr){
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Set before super.onMeasure so the limit applies to this pass; integer division means 100
        // px at a 24 px line height gives 4 lines.
        maxLines = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
            else MeasureSpec.getSize(heightMeasureSpec) / lineHeight
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
