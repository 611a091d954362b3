/*
 * Gives fragment presenters a set of toolbar commands, each passing its arguments unchanged to the
 * attached view through executeOnView, so the presenter never touches the toolbar widget itself.
 * Subclasses choose the concrete view type V, which must be a ToolBarFragmentView, and inherit the
 * rest of their behaviour from BaseFragmentPresenter. The class also implements the toolbar's
 * item-click listener with an empty default handler. It exposes a background flag that stays false
 * unless a subclass overrides it.
 */
package com.selrono.elements.presenters

import android.graphics.drawable.Drawable
import android.view.View
import com.selrono.uielements.SavantToolbar

abstract class ToolbarFragmentPresenter<V : ToolBarFragmentView> : BaseFragmentPresenter<V>(), SavantToolbar.OnToolbarItemClickedListener {
    companion object {
        /**
         * These toolbar element names are plain vals, not const, so Java callers reach them
         * through the Companion object.
         */
        val LEFT_ICON = "left_icon"
        val CENTER_ICON = "center_icon"
        val RIGHT_ICON = "right_icon"
        val TOOLBAR = "toolbar"
    }

    /**
     * Each Int overload takes a resource id and each Drawable overload an already built drawable.
     * The clickable flag is passed through, and the view decides what it changes.
     */
    fun showLeftIcon(resId: Int, clickable: Boolean) {
        executeOnView { view -> view.showLeftIcon(resId, clickable) }
    }

    fun showLeftIcon(icon: Drawable, clickable: Boolean) {
        executeOnView { view -> view.showLeftIcon(icon, clickable) }
    }

    fun showRightIcon(resId: Int, clickable: Boolean) {
        executeOnView { view -> view.showRightIcon(resId, clickable) }
    }

    fun showRightIcon(icon: Drawable, clickable: Boolean) {
        executeOnView { view -> view.showRightIcon(icon, clickable) }
    }

    fun showCenterIcon(resId: Int, clickable: Boolean) {
        executeOnView { view -> view.showCenterIcon(resId, clickable) }
    }

    fun showCenterIcon(icon: Drawable, clickable: Boolean) {
        executeOnView { view -> view.showCenterIcon(icon, clickable) }
    }

    /**
     * Here rightDrawable is an Int resource id, not a Drawable, unlike the icon overloads above.
     */
    fun showTitleWithIcon(textResId: Int, rightDrawable: Int, clickable: Boolean) {
        executeOnView { view -> view.showTitleWithIcon(textResId, rightDrawable, clickable) }
    }

    fun showTitle(textResId: Int) {
        executeOnView { view -> view.showTitle(textResId) }
    }

    /**
     * Display text for the title
     */
    fun showTitle(title: String) {
        executeOnView { view -> view.showTitle(title) }
    }

    fun showSurTitle(surTitle: String) {
        executeOnView { view -> view.showSurTitle(surTitle) }
    }

    fun showLeftText(textResId: Int, clickable: Boolean) {
        executeOnView { view -> view.showLeftText(textResId, clickable) }
    }

    fun showLeftText(text: String, clickable: Boolean) {
        executeOnView { view -> view.showLeftText(text, clickable) }
    }

    fun showRightText(textResId: Int, clickable: Boolean) {
        executeOnView { view -> view.showRightText(textResId, clickable) }
    }

    fun showRightText(text: String, clickable: Boolean) {
        executeOnView { view -> view.showRightText(text, clickable) }
    }

    fun showCenterText(title: String, subTitle: String, clickable: Boolean) {
        executeOnView { view -> view.showCenterText(title, subTitle, clickable) }
    }

    /**
     * The two length resources are forwarded beside their texts; how they limit the marquee is
     * left to the view.
     */
    fun showMarqueeText(title: String, titleLengthRes: Int, subTitle: String, subTitleLengthRes: Int, clickable: Boolean) {
        executeOnView { view -> view.showMarqueeText(title, titleLengthRes, subTitle, subTitleLengthRes, clickable) }
    }

    fun clearColorFilter(iconName: String) {
        // The named argument binds to the view method's iconName parameter.
        executeOnView { view -> view.clearColorFilter(iconName=iconName) }
    }

    fun applyColorFilter(iconName: String, color: Int) {
        executeOnView { view -> view.applyColorFilter(iconName, color) }
    }

    fun hideToolbarIcon(iconName: String) {
        executeOnView { view -> view.hideToolbarIcon(iconName) }
    }

    fun showToolbarIcon(iconName: String) {
        executeOnView { view -> view.showToolbarIcon(iconName) }
    }

    fun setToolbarBackgroundResource(resName: String, resId: Int) {
        // The named resId argument binds to the view method's resId parameter, while the overload
        // below binds drawable instead, so each call fills only one of the two.
        executeOnView { view -> view.setToolbarBackgroundResource(resName, resId = resId) }
    }

    fun setToolbarBackgroundResource(resName: String, drawable: Drawable) {
        executeOnView { view -> view.setToolbarBackgroundResource(resName, drawable = drawable) }
    }

    fun setToolbarIconMinWidth(iconName: String, minWidth: Int) {
        // Like minHeight and marginSides below, minWidth is passed as a named argument to the view
        // method of the same name.
        executeOnView { view -> view.setToolbarIconMinWidth(iconName, minWidth = minWidth) }
    }

    fun setToolbarIconMinHeight(iconName: String, minHeight: Int) {
        executeOnView { view -> view.setToolbarIconMinHeight(iconName, minHeight = minHeight) }
    }

    fun setToolbarIconMargins(iconName: String, marginSides: Int) {
        executeOnView { view -> view.setToolbarIconMargins(iconName, marginSides = marginSides) }
    }

    /**
     * Whether the background is the home image; false unless overridden.
     */
    open fun isBackgroundHomeImage(): Boolean {
        // This returns a fixed false, so a subclass has to override it to report true.
        return false
    }

    /**
     * By default, nothing will be done when onToolbarItemClicked is called.
     * @param view View clicked
     * @param buttonType Button Type
     */
    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
    }
}
