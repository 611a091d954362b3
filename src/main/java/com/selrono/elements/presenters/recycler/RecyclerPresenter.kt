/*
 * Base for presenters that back a list: rows come from createMenuList, and holder clicks are
 * turned into a row lookup plus overridable item hooks. menuList is fetched again in onCreate and
 * in every notifyDataSetChanged, so subclasses can return either a fresh list or one they keep and
 * edit. All view calls go through executeOnView.
 */
package com.selrono.elements.presenters.recycler

import android.os.Bundle
import com.selrono.elements.presenters.ToolbarFragmentPresenter

abstract class RecyclerPresenter<M : MenuItem<*>, VH : ClickHolderView, V : RecyclerFragmentView> : ToolbarFragmentPresenter<V>() {
    /**
     * Only subclasses can replace it; the item count and click lookups read whatever list it holds
     * at that moment.
     */
    var menuList = arrayListOf<M>()
        protected set

    override fun onCreate(state: Bundle?, isFirstCreate: Boolean) {
        super.onCreate(state, isFirstCreate)
        menuList = createMenuList()
    }

    protected abstract fun createMenuList(): ArrayList<M>

    /**
     * By default every row uses the single view type 0.
     */
    open fun getItemViewType(position: Int): Int {
        return 0
    }

    abstract fun onBindViewHolder(vh: VH, position: Int)

    open fun onViewRecycled(holder: VH) {}

    /**
     * The holder's adapter position indexes menuList directly, so it has to be a valid index into
     * the current list.
     */
    fun performHolderClick(holder: VH) {
        val position = holder.getAdapterPosition()
        onItemClicked(menuList[position], holder, position)
    }

    open fun onItemClicked(item: M, holder: VH ,position: Int) {

    }

    fun performLongHolderClick(holder: VH): Boolean {
        val position = holder.getAdapterPosition()
        return onItemLongClicked(menuList[position], holder, position)
    }
    /**
     * The default false leaves the long click unhandled.
     */
    open fun onItemLongClicked(item: M, holder: VH ,position: Int): Boolean {
        return false
    }

    fun setEmptyViewMessage(message: String) {
        executeOnView { it.setEmptyViewMessage(message) }
    }

    fun setEmptyViewMessage(id: Int) {
        executeOnView { it.setEmptyViewMessage(id) }
    }

    open fun onPositiveButtonClick() {}
    open fun onNegativeButtonClick() {}

    fun getItemCount(): Int {
        return menuList.size
    }

    /**
     * The list is fetched again first so the empty-view check sees current rows; for example, zero
     * rows shows the empty view before the adapter refresh.
     */
    fun notifyDataSetChanged() {
        menuList = createMenuList()
        executeOnView { view -> view.setEmptyViewVisibility(menuList.isEmpty()) }
        executeOnView { it.notifyDataSetChanged() }
    }
    fun notifyItemChanged(index: Int) {
        executeOnView { it.notifyItemChanged(index) }
    }
    fun notifyItemRangeChanged(index: Int, count: Int) {
        executeOnView { it.notifyItemRangeChanged(index, count) }
    }
    fun notifyItemInserted(index: Int) {
        executeOnView { it.notifyItemInserted(index) }
    }
    fun notifyItemMoved(old: Int, new: Int) {
        executeOnView { it.notifyItemMoved(old, new) }
    }
    fun notifyItemRemoved(index: Int) {
        executeOnView { it.notifyItemRemoved(index) }
    }

    fun disableItemUpdateAnimations() {
        executeOnView { it.disableItemUpdateAnimations() }
    }
}
