package com.selrono.controlapp.framework.tabnav

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.IdRes
import androidx.viewpager.widget.ViewPager

/**
 * The pager behind a [TabHostFragment]. Tabs are chosen by the bottom navigation item id.
 */
class TabNavViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * Shows the tab with the given menu item id; an id without a tab changes nothing.
     */
    fun setItem(@IdRes id: Int) {
        val position = (adapter as? TabNavAdapter)?.getTabPosition(id) ?: -1
        if (position != -1) {
            setCurrentItem(position, false)
        }
    }
}
