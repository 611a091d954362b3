/*
 * Declares the list screen a RecyclerPresenter drives: it shows or hides the empty view, sets its
 * message by resource id or text, and receives adapter change notifications for single positions,
 * ranges or moves.
 */
package com.selrono.elements.presenters.recycler

import com.selrono.elements.presenters.ToolBarFragmentView

interface RecyclerFragmentView : ToolBarFragmentView {
    fun setEmptyViewVisibility(visibility: Boolean)
    fun setEmptyViewMessage(id: Int)
    fun setEmptyViewMessage(message: String)
    fun notifyDataSetChanged()
    fun notifyItemChanged(id: Int)
    fun notifyItemRangeChanged(id: Int, count: Int)
    fun notifyItemInserted(id: Int)
    fun notifyItemRemoved(id: Int)
    fun notifyItemMoved(id1: Int, id2: Int)
    fun disableItemUpdateAnimations()
}
