/*
 * Binds room rows for a device distribution list: each row shows the room name, a checkbox for the
 * item's active flag, and a strip of icons for the room's active services. Clicks reach the
 * listener for every room except the current one, which is also drawn disabled. The icon strip is
 * diffed against service identifiers tagged on existing icon views, so a rebind keeps icons that
 * are still active.
 */
package com.selrono.controlapp.distribution

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import com.selrono.controlapp.R
import com.selrono.controlapp.utilities.SavantUtils
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.listview_item_distribution.*

class DeviceDistributionAdapter(
    lifecycleOwner: LifecycleOwner,
    private val listener: OnDistributionClickListener
): MviListAdapter<DeviceDistributionListItem>(lifecycleOwner) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MviListViewHolder<out DeviceDistributionListItem> {
        return DistributionViewHolder(parent.inflate(R.layout.listview_item_distribution))
    }

    inner class DistributionViewHolder(itemView: View): MviListViewHolder<DeviceDistributionListItem>(itemView) {

        init {
            // The item is read at click time, so nothing happens before the first bind, and the
            // current room never reaches the listener.
            itemView.setOnClickListener {
                boundItem?.let { item ->
                    if (!item.isCurrentRoom) {
                        listener.onDistributionItemClicked(item)
                    }
                }
            }
        }

        override fun onBind(item: DeviceDistributionListItem) {
            titleTextView.text = item.room.name
            checkBox.isChecked = item.isActive
            // The current room stays visible but greyed out, which matches the click guard in
            // init.
            titleTextView.isEnabled = !item.isCurrentRoom
            checkBox.isEnabled = !item.isCurrentRoom
            updateRoomActiveServiceIcons(item)
        }

        private fun updateRoomActiveServiceIcons(item: DeviceDistributionListItem) {
            if (item.roomActiveServices.isNotEmpty()) {
                // Every child must carry a String tag, as the icons added below do, or the cast
                // throws; this sequence is lazy and re-reads the children each time it is used.
                val currentServiceIdentifiers = roomServiceIconsContainer.children.map { it.tag as String }
                val availableServiceIdentifiers = item.roomActiveServices.map { service -> service.identifier }
                val toRemove = currentServiceIdentifiers.minus(availableServiceIdentifiers)
                // Remove from the end so earlier indices stay valid
                roomServiceIconsContainer.children.mapIndexedNotNull { index, view ->
                    if (view.tag as String in toRemove) index else null
                }.toList().asReversed().forEach { index ->
                    roomServiceIconsContainer.removeViewAt(index)
                }
                // Example: icons tagged [a, b, c] and services [b, d] give toRemove [a, c],
                // removed at indices 2 then 0, leaving [b]; toAdd is then [d], appended to give
                // [b, d].
                val toAdd = availableServiceIdentifiers.minus(currentServiceIdentifiers)
                val params = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.row04),
                    resources.getDimensionPixelSize(R.dimen.row04)
                )
                params.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.row01), 0)

                // Walking the services in order keeps their order among the new icons, which go
                // after the icons kept from the previous bind.
                item.roomActiveServices.forEach { service ->
                    if (service.identifier in toAdd) {
                        val icon = ImageView(context).apply {
                            tag = service.identifier
                            setImageResource(SavantUtils.getIconResourceForService(context, service))
                            setColorFilter(ContextCompat.getColor(context, R.color.color01shade04), PorterDuff.Mode.MULTIPLY)
                        }

                        roomServiceIconsContainer.addView(icon, params)
                    }
                }
            }
            else {
                // With no active services the strip is cleared, dropping any icons left from a
                // previous bind.
                roomServiceIconsContainer.removeAllViews()
            }
        }
    }
}
