/*
 * Supplies row views for the service picker list: onCreateViewHolder inflates the row layout and
 * wraps it in a ViewHolder, which bindView later fills. bindView only changes the row when the
 * inflated view is a MultiTextListItemView, and leaves it untouched otherwise.
 */
package com.selrono.controlapp.notifications.fragments.service

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selrono.controlapp.R
import com.selrono.controlapp.common.RecyclerAdapter
import com.selrono.controlapp.view.listitems.MultiTextListItemView
import com.selrono.elements.adapters.ClickHolder

class NotificationServicePickerAdapter : RecyclerAdapter<NotificationServicePickerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.listview_item_notification_service_picker, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : ClickHolder(itemView) {
        fun bindView(title: String, isLast: Boolean) {
            val view = itemView as? MultiTextListItemView
            if (view != null) {
                view.setTitle(title)
                // The divider is turned off for the final row, so the list does not end with a
                // separator line.
                view.setDividerEnabled(!isLast)
            }
        }
    }
}
