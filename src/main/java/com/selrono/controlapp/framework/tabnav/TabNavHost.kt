package com.selrono.controlapp.framework.tabnav

import androidx.annotation.IdRes
import com.selrono.controlapp.framework.nav.Screen

/**
 * TabHostFragment.getTabNav returns its current TabRootFragment as this type.
 */
interface TabNavHost {

    fun setTab(@IdRes id: Int)

    fun goBack(backStackTag: String? = null): Boolean

    fun pushScreen(screen: Screen)

    val currentTab: TabRootItem

    /**
     * Gets the [TabRootItem] this nav host is currently in.
     *
     * NOTE: Do not keep this object via dependency injection, instead disaptch a call to it when actually needed.
     */
    val tabRootItem: TabRootItem
}
