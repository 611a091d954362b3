/*
 * Declares the lighting loads screen: an option dialog for a row, and switching the list layout
 * manager.
 */
package com.selrono.elements.presenters.lighting

import com.selrono.elements.presenters.recycler.RecyclerFragmentView

interface LightingLoadsFragmentView : RecyclerFragmentView {
    fun createDialog(favLoads: MutableList<String>, value: Int, position: Int)
    fun changeLayoutManager()
}
