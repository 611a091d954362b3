/*
 * Measures as an ordinary LinearLayout, then reports both dimensions as the one side
 * SquaredViewHelper chooses from the measured height and width. For example, 200 wide by 350 high
 * with constraint 0 gives 200 by 200.
 */
package com.selrono.uielements.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.selrono.savantelements.R

class SquaredLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, style: Int = 0) : LinearLayout(context, attrs, style) {

    private var constraint: Int = 2

    init {
        // Read only when attributes are given; the default of 2 selects the smaller side.
        attrs?.let {
            with(context.obtainStyledAttributes(it, R.styleable.SquaredLayout)) {
                constraint = getInt(R.styleable.SquaredLayout_constraint, constraint)
                recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        SquaredViewHelper.getDimension(measuredHeight, measuredWidth, constraint).let {
            setMeasuredDimension(it, it)
        }
    }
}
