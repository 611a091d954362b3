/*
 * A contract for a host that switches dragging on or off, sets the drag view and reports its
 * SimpleSlideDownLayout slide state.
 */
package com.selrono.controlapp.framework

import android.view.View

import com.selrono.uielements.slidelayouts.SimpleSlideDownLayout

interface SlideDownHost {
    fun setDragEnabled(enabled: Boolean)
    fun setDragView(view: View)
    fun getDragState(): SimpleSlideDownLayout.SlideState
}
