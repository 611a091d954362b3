package com.selrono.uielements.views

import kotlin.math.min

class SquaredViewHelper {
    companion object {

        // constraint 0 squares to the width, 1 to the height, anything else to the smaller side
        @JvmStatic
        fun getDimension(height: Int, width: Int, constraint: Int): Int {
            // With height 300 and width 200, 0 gives 200, 1 gives 300, 2 gives 200.
            return when (constraint) {
                0 -> width
                1 -> height
                else -> min(height, width)
            }
        }
    }
}
