/*
 * Shows security sensor items as list rows, each with a summary icon, a label and a status text.
 * The adapter inflates one view holder per row and hands it the click listener. On bind, the
 * holder fills its three views from the item. A tap on the ellipsis icon sends the bound item to
 * the listener. Rows are matched across updates by entity identity.
 */
package com.selrono.controlapp.dev.security.status

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.security.model.SensorSummary
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class SecurityStatusAdapter(
    fragment: Fragment,
    private val listener: OnSecurityStatusClickListener
) : MviListAdapter<SecuritySensorListItem>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out SecuritySensorListItem> {
        return SecurityStatusViewHolder(
            parent.inflate(R.layout.listview_item_security_status),
            listener
        )
    }

    class SecurityStatusViewHolder(itemView: View, val listener: OnSecurityStatusClickListener) : MviListViewHolder<SecuritySensorListItem>(itemView) {

        init {
            // Set once per holder, but the item is read at click time, so a recycled holder
            // reports its newly bound row and sends nothing while no item is bound.
            containerView.findViewById<ImageView>(R.id.ellipsisImageView).setOnClickListener {
                boundItem?.let(listener::onSecurityStatusClicked)
            }
        }

        override fun onBind(item: SecuritySensorListItem) {
            bindIcon(item)
            bindLabel(item)
            bindStatus(item)

        }

        private fun bindStatus(item: SecuritySensorListItem) {
            val view: TextView =containerView.findViewById(R.id.statusTextView)
            view.text = item.status.key
        }

        private fun bindLabel(item: SecuritySensorListItem) {
            val view: TextView = containerView.findViewById(R.id.labelTextView)
            view.text = item.label
        }

        private fun bindIcon(item: SecuritySensorListItem) {
            // This when has no else branch, so it names every SensorSummary value; a new value
            // needs its own icon here.
            val iconRes = when(item.summary) {
                SensorSummary.READY -> R.drawable.energy_production_circle_color03
                SensorSummary.TROUBLE -> R.drawable.energy_consumption_circle_color03
                SensorSummary.CRITICAL -> R.drawable.energy_consumption_circle_color01
                SensorSummary.UNKNOWN -> R.drawable.energy_consumption_circle_color06
            }
            containerView.findViewById<ImageView>(R.id.iconImageView).setImageResource(iconRes)
        }
    }

    // Items are the same row when they refer to the same entity instance
    override fun areItemsTheSame(oldItem: SecuritySensorListItem, newItem: SecuritySensorListItem): Boolean {
        // Identity, not equality: an item rebuilt with a new status but the same entity object
        // stays the same row.
        return oldItem.entity === newItem.entity
    }
}
