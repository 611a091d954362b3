package com.selrono.controlapp.view

import android.util.Size
import java.lang.Long.signum

/**
 * Orders camera sizes by pixel count. The product is taken as a long so large sizes cannot
 * overflow.
 */
class CompareSizesByArea : Comparator<Size> {
    override fun compare(lhs: Size, rhs: Size): Int {
        return signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)
    }
}
