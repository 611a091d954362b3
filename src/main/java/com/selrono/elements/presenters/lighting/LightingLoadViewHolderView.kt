/*
 * Declares a lighting load row holder that gets its presenter, binds one item, and moves its slide
 * options by a percent.
 */
package com.selrono.elements.presenters.lighting

import com.selrono.elements.presenters.recycler.ClickHolderView

interface LightingLoadViewHolderView : ClickHolderView {
    fun setPresenter(lightingLoadsPresenter: LightingLoadsPresenter?)
    fun bind(item: LightingLoadsPresenter.LightingModelMenuItem)
    fun moveSlideOptions(percent: Float)
}
