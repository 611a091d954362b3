/*
 * Feeds a list of room scope items that mixes section headers and selectable room rows, each drawn
 * by its own view holder. getItemViewType maps each item's class to a view type,
 * onCreateViewHolder inflates the layout for that type, and each holder's onBind fills it in from
 * the item. In room rows, a change to the selectable button goes to the view model as
 * toggleRoomLight with the bound item. A plain click on the row goes to the listener as
 * onRoomClicked with the item's room.
 */
package com.selrono.controlapp.dev.daylight.scope

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import com.selrono.controlapp.R
import com.selrono.controlapp.view.listitems.HeaderListItemView
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class LightingScopeSelectorAdapter(
    fragment: LightingScopeSelectorFragment,
    private val scopeViewModel: LightingScopeSelectorViewModel,
    private val listener: ScopeSelectorListener
) : MviListAdapter<RoomScopeListItem>(fragment) {

    companion object {
        /**
         * These negative values are the two view types. onCreateViewHolder throws for any other
         * value.
         */
        const val TYPE_HEADER = -1
        const val TYPE_ROOM = -2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out RoomScopeListItem> {
        return when(viewType) {
            TYPE_ROOM -> RoomScopeRoomViewHolder(parent.inflate(R.layout.view_room_selector_row_item))
            TYPE_HEADER -> RoomScopeHeaderViewHolder(parent.inflate(R.layout.view_zone_group_title_row_item))
            else -> {
                throw IllegalArgumentException("Unknown view holder type: $viewType")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so these two branches must cover every subclass of
        // RoomScopeListItem. Adding another subclass breaks compilation here until it is mapped.
        return when(val item = data[position]) {
            is RoomScopeHeaderListItem -> TYPE_HEADER
            is RoomScopeRoomListItem -> TYPE_ROOM
        }
    }

    inner class RoomScopeHeaderViewHolder(itemView: View) : MviListViewHolder<RoomScopeHeaderListItem>(itemView) {
        override fun onBind(item: RoomScopeHeaderListItem) {
            containerView.findViewById<HeaderListItemView>(R.id.zone_group_name).setLabel(item.title)
        }
    }
    
    inner class RoomScopeRoomViewHolder(itemView: View) : MviListViewHolder<RoomScopeRoomListItem>(itemView) {

        /**
         * Handlers are attached once per holder and read boundItem only when they fire. A recycled
         * holder therefore acts on the item it currently shows, and before the first bind the
         * handlers do nothing.
         */
        init {
            containerView.findViewById<SelectableTextListItemView>(R.id.roomSelectorRow).setOnButtonChangedListener(object : SelectableListItemView.OnStateChangedListener {
                override fun onButtonStateChanged(button: CompoundButton, isChecked: Boolean) {
                    boundItem?.let {
                        scopeViewModel.toggleRoomLight(it)
                    }
                }
            })
            containerView.findViewById<SelectableTextListItemView>(R.id.roomSelectorRow).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    boundItem?.let {
                        listener.onRoomClicked(it.room)
                    }
                }
            })
            // The icon colour, the trailing more icon and the disabled divider are the same for
            // every room, so they are set once here rather than on each bind.
            containerView.findViewById<SelectableTextListItemView>(R.id.roomSelectorRow).apply {
                setIconColorRes(R.color.color03shade03)
                setRightIcon(R.drawable.ic_list_item_more_40)
                setRightIconVisible(true)
                setDividerEnabled(false)
            }
        }

        override fun onBind(item: RoomScopeRoomListItem) {
            containerView.findViewById<SelectableTextListItemView>(R.id.roomSelectorRow).apply {
                setTitle(item.room.name)
                // The checked state comes from the item on every bind, so a recycled row never
                // keeps the previous room's selection.
                isChecked = item.selected
            }
        }
    }
}
