/*
 * Defines the view contract for a fragment that shows a paged recycler list with an empty-state
 * view and a toolbar. It keeps abstract members for empty-view text, item spacing, visibility and
 * fragment pushing. Every toolbar method it overrides gets an empty body, so an implementer only
 * writes the toolbar calls it actually renders.
 */
package com.selrono.controlapp.common.paging

import android.graphics.drawable.Drawable

import androidx.fragment.app.FragmentActivity

import com.selrono.elements.presenters.BaseFragmentActivityPresenter
import com.selrono.elements.presenters.PushRequest
import com.selrono.elements.presenters.ToolBarFragmentView

interface PagingRecyclerFragmentView : ToolBarFragmentView {
    /**
     * Declared nullable, so callers must handle a missing activity.
     */
    override val fragmentActivity: FragmentActivity?
    fun setEmptyViewMessage(messageId: Int)
    /**
     * Literal-text counterpart of the resource-id overload above.
     */
    fun setEmptyViewMessage(message: String)
    /**
     * Takes a resource id describing the vertical gap added between list items.
     */
    fun addVerticalSpaceBetweenItems(resourceId: Int)
    fun setEmptyViewVisibility(visible: Boolean)
    /**
     * Toggles both right-side toolbar items together with one flag.
     */
    fun showBothRightItems(visible: Boolean)
    override fun pushFragment(request: PushRequest, presenter: BaseFragmentActivityPresenter<*>?)
    /**
     * From here down each toolbar override is a no-op default, so toolbar calls made through this
     * interface do nothing unless the implementer overrides them.
     */
    override fun showToolbarIcon(tag: String) {
    }

    override fun hideToolbarIcon(tag: String) {
    }

    override fun showTitleWithIcon(titleResourceId: Int, iconResourceId: Int, visible: Boolean) {
    }

    override fun showMarqueeText(text: String, color: Int, subText: String, subColor: Int, visible: Boolean) {
    }

    override fun showLeftText(resourceId: Int, visible: Boolean) {
    }

    override fun showLeftIcon(resourceId: Int, visible: Boolean) {
    }

    override fun showLeftText(text: String, visible: Boolean) {
    }

    override fun showLeftIcon(drawable: Drawable, visible: Boolean) {
    }

    override fun showRightText(resourceId: Int, visible: Boolean) {
    }

    override fun showRightIcon(resourceId: Int, visible: Boolean) {
    }

    override fun showRightText(text: String, visible: Boolean) {
    }

    override fun showRightIcon(drawable: Drawable, visible: Boolean) {
    }

    override fun showCenterText(text: String, subText: String, visible: Boolean) {
    }

    override fun showCenterIcon(resourceId: Int, visible: Boolean) {
    }

    override fun showCenterIcon(resourceDrawable: Drawable, visible: Boolean) {
    }

    override fun applyColorFilter(tag: String, color: Int) {
    }

    override fun clearColorFilter(tag: String) {
    }

    override fun setToolbarIconMargins(tag: String, margin: Int) {
    }

    override fun setToolbarIconMinWidth(tag: String, minWidth: Int) {
    }

    override fun setToolbarIconMinHeight(tag: String, minWidth: Int) {
    }

    override fun setToolbarBackgroundResource(tag: String, resourceId: Int) {
    }

    override fun setToolbarBackgroundResource(tag: String, drawable: Drawable) {
    }

    override fun showSurTitle(surTitle: String) {

    }

    override fun showTitle(text: String) {
    }

    override fun showTitle(resourceId: Int) {
    }
}
