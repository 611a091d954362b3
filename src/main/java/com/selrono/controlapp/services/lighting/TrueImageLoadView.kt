/*
 * Declares what the lighting-load presenter can ask of its screen: the current tab name, which the
 * presenter's value sender matches against tab labels, setters for color, RGBW, warm glow and
 * brightness, image display, and toolbar control. Most of the members redeclare
 * ToolBarFragmentView's toolbar operations unchanged, so an implementation satisfies both
 * contracts.
 */
package com.selrono.controlapp.services.lighting

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import androidx.fragment.app.FragmentActivity

import com.selrono.elements.presenters.BaseFragmentActivityPresenter
import com.selrono.elements.presenters.PushRequest
import com.selrono.elements.presenters.ToolBarFragmentView

interface TrueImageLoadView : ToolBarFragmentView {

    /**
     * Read by the presenter on every send; only the exact strings it matches ("Tunable White",
     * "Warm Glow", "Custom 1", "Infinite Color", "Color Favorites") select a curve, and any other
     * value clears it.
     */
    val currentTab : String

    fun changeTrueImageColor(h: Float, s: Float, v: Float, updateSwatchColor: Boolean)
    /**
     * The immediate flag defaults to false in each setter that declares it.
     */
    fun setRGBWSlidersValue(r: Int, g: Int, b: Int, w: Int, immediate: Boolean = false)
    fun setColorPickerValue(h: Float, s: Float, v: Float, immediate: Boolean = false)
    fun setWarmGlowValue(kelvin: Int, immediate: Boolean = false)
    /**
     * The presenter passes true after a kelvin change, so the brightness shown follows the new
     * value at once.
     */
    fun setBrightness(brightnessValue: Float, immediate: Boolean = false)
    fun hideSwitcherAndColorFavsAdd(hide: Boolean)
    fun showBothRightItems(hide: Boolean)
    fun setProgressBarTint(h: Float, s: Float, p: Float)
    override fun showSurTitle(title: String)
    fun showButtonControl(show: Boolean, newTitle: String)
    fun switchToImageLayout()
    fun setImages(on: Bitmap, off: Bitmap)

    /**
     * May be null; the presenter hands it straight to MessageDialogFragment.newInstance.
     */
    override val fragmentActivity: FragmentActivity?

    override fun showTitle(titleText: String)

    override fun showTitle(titleText: Int)

    override fun showMarqueeText(titleText: String, titleTextColor: Int, subTitleText: String, subTitleTextColor: Int, show: Boolean)

    override fun showTitleWithIcon(titleText: Int, iconResource: Int, show: Boolean)

    override fun showCenterText(titleText: String, subTitleText: String, show: Boolean)

    override fun showCenterIcon(iconDrawable: Drawable, show: Boolean)

    override fun showCenterIcon(iconResource: Int, show: Boolean)

    override fun showLeftIcon(iconResource: Int, show: Boolean)

    override fun showRightIcon(iconResource: Int, show: Boolean)

    override fun showLeftIcon(iconDrawable: Drawable, show: Boolean)

    override fun showRightIcon(iconDrawable: Drawable, show: Boolean)

    override fun showLeftText(textResource: Int, show: Boolean)

    override fun showLeftText(leftText: String, show: Boolean)

    override fun showRightText(textResource: Int, show: Boolean)

    override fun showRightText(rightText: String, show: Boolean)

    override fun setToolbarIconMinWidth(tag: String, minWidth: Int)

    override fun setToolbarIconMinHeight(tag: String, minHeight: Int)

    override fun setToolbarIconMargins(tag: String, margins: Int)

    override fun showToolbarIcon(tag: String)

    override fun hideToolbarIcon(tag: String)

    override fun setToolbarBackgroundResource(tag: String, resource: Drawable)

    override fun setToolbarBackgroundResource(tag: String, resource: Int)

    override fun pushFragment(request: PushRequest, presenter: BaseFragmentActivityPresenter<*>?)

    override fun applyColorFilter(tag: String, color: Int)

    override fun clearColorFilter(tag: String)
}
