/*
 * Inflates a single-select or multi-select row layout by view type. Each holder binds a title, a
 * divider and a checked state onto a SelectableTextListItemView.
 */
package com.selrono.controlapp.notifications.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selrono.controlapp.R
import com.selrono.controlapp.common.RecyclerAdapter
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import com.selrono.elements.adapters.ClickHolder

class NotificationSelectableListAdapter : RecyclerAdapter<NotificationSelectableListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getLayout(viewType), parent, false)
        return ViewHolder(view)
    }

    /**
     * Any view type other than multi-select falls back to the single-select layout.
     */
    private fun getLayout(viewType: Int) = when (viewType) {
        VIEW_TYPE_MULTI_SELECT -> R.layout.listview_item_notification_value_picker_multi
        else -> R.layout.listview_item_notification_value_picker_single
    }

    class ViewHolder(view: View) : ClickHolder(view) {

        init {
            // Assumes both layouts have a SelectableTextListItemView as their root, otherwise the
            // cast throws.
            val item = itemView as SelectableTextListItemView
            // The switch can't be tapped on its own, so the checked state changes only through
            // bindView after a row click.
            item.run { setSwitchClickable(false) }
        }

        fun bindView(title: String, isIncluded: Boolean, isFooter: Boolean) {
            (itemView as SelectableTextListItemView).run {
                setTitle(title)
                // The footer row, the last one, has no divider under it.
                setDividerEnabled(!isFooter)
                isChecked = isIncluded
            }
        }
    }

    companion object {

        /**
         * These must match the values returned by the presenter's getItemViewType.
         */
        const val VIEW_TYPE_SINGLE_SELECT = 0
        const val VIEW_TYPE_MULTI_SELECT = 1
    }
}
