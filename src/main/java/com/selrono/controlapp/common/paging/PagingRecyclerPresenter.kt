/*
 * Base presenter for a paged recycler screen that turns view-holder clicks into position-aware
 * callbacks and forwards empty-view messages to the attached view. Subclasses supply the selected
 * items and string resources and override only the callbacks they need.
 */
package com.selrono.controlapp.common.paging

import androidx.annotation.StringRes

import com.selrono.elements.adapters.ClickHolder
import com.selrono.elements.presenters.ToolbarFragmentPresenter

abstract class PagingRecyclerPresenter<VH : ClickHolder, V : PagingRecyclerFragmentView> : ToolbarFragmentPresenter<V>() {

    abstract val selectedItems: Set<out Any?>

    @get:StringRes
    abstract val errorMessageStringRes: Int

    @get:StringRes
    abstract val emptyViewMessageStringRes: Int

    fun performHolderClick(holder: VH) {
        // Reads adapterPosition at click time so the position matches the holder's current place
        // in the adapter.
        onItemClicked(holder, holder.adapterPosition)
    }

    fun performLongHolderClick(holder: VH): Boolean {
        return onItemLongClicked(holder, holder.adapterPosition)
    }

    /**
     * No-op default methods, overridable by subclasses
     */
    open fun onRightButtonClick() {}
    open fun onCenterButtonClick() {}
    open fun onLeftButtonClick() {}
    open fun onItemClicked(holder: VH, position: Int) {}
    /**
     * Returns false unless overridden, and performLongHolderClick passes that value back
     * unchanged.
     */
    open fun onItemLongClicked(holder: VH, position: Int): Boolean = false
    open fun onDeleteButtonClick(holder: VH,
                                 position: Int,
                                 onCancelCallback: () -> Unit) {
    }

    open fun getItemViewType(position: Int) = 0

    open fun onItemRemoved(holder: VH) {}

    open fun onItemSelected(holder: VH) {}

    open fun onRecycleViewRefreshed(swipeToRefreshCallback: SwipeToRefreshCallback) {}

    /**
     * Handed to onRecycleViewRefreshed so the subclass can signal that refresh finished; a lambda
     * can stand in for it.
     */
    fun interface SwipeToRefreshCallback {
        fun onRefreshCompleted()
    }

    fun setEmptyViewMessage(message: String) = executeOnView { it.setEmptyViewMessage(message) }

    fun setEmptyViewMessage(@StringRes messageId: Int) = executeOnView { it.setEmptyViewMessage(messageId) }

}
