/*
 * Declares the toolbar operations a fragment view must offer on top of BaseFragmentView: a title
 * and sur-title, centre, left and right slots that show an icon (from a resource id or a Drawable)
 * or text, per-side sizing, margins, background and color filters, and a marquee message. Toolbar
 * sides and icons are chosen by String arguments, and most show calls take an animate flag.
 */
package com.selrono.elements.presenters

import android.graphics.drawable.Drawable

/**
 * Interface implemented by all fragments rendered within standard scrim toolbar.
 */
interface ToolBarFragmentView : BaseFragmentView {
    fun showSurTitle(surTitle: String)

    fun showTitle(titleResId: Int)
    fun showTitle(title: String)
    fun showTitleWithIcon(titleResId: Int, iconResId: Int, animate: Boolean)

    fun showCenterIcon(iconResId: Int, animate: Boolean)
    fun showCenterIcon(icon: Drawable, animate: Boolean)
    fun showCenterText(text: String, subText: String, animate: Boolean)

    /**
     * Unlike the other styling calls, which take a toolbar side, this one takes an icon name.
     */
    fun clearColorFilter(iconName: String)
    fun applyColorFilter(toolbarSide: String, color: Int)
    fun setToolbarIconMinWidth(toolBarSide: String, minWidth: Int)
    fun setToolbarIconMinHeight(toolBarSide: String, minHeight: Int)
    fun setToolbarIconMargins(toolBarSide: String, marginSides: Int)
    fun setToolbarBackgroundResource(toolBarSide: String, resId: Int)
    fun setToolbarBackgroundResource(toolBarSide: String, drawable: Drawable)

    fun showLeftIcon(iconResId: Int, animate: Boolean)
    fun showLeftIcon(icon: Drawable, animate: Boolean)
    fun showLeftText(textResId: Int, animate: Boolean)
    fun showLeftText(text: String, animate: Boolean)

    fun showRightIcon(iconResId: Int, animate: Boolean)
    fun showRightIcon(icon: Drawable, animate: Boolean)
    fun showRightText(textResId: Int, animate: Boolean)
    fun showRightText(text: String, animate: Boolean)

    fun showToolbarIcon(iconResId: String)
    fun hideToolbarIcon(toolBarSide: String)
    fun showMarqueeText(message: String, time: Int, separator: String, distance: Int, animate: Boolean)
}
