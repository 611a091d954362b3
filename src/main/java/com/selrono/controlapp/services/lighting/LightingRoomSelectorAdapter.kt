/*
 * Feeds a room selector list made of zone group title rows and room rows that can be checked. A
 * row whose model is null is treated as a group title. Tapping a room row reports its Room to the
 * listener. Flipping a room's switch inverts the stored status, redraws the row and reports the
 * new value. addAll replaces the whole list. toggleRoom updates one room by title without calling
 * the listener.
 */
package com.selrono.controlapp.services.lighting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.rooms.RoomItem
import com.selrono.controlapp.view.listitems.HeaderListItemView
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import com.selrono.core.data.room.Room
import com.selrono.elements.adapters.ClickHolder
import com.selrono.elements.adapters.SavantRecyclerAdapter
import com.selrono.elements.presenters.recycler.MenuItem

class LightingRoomSelectorAdapter : SavantRecyclerAdapter<LightingRoomSelectorAdapter.RoomSelectorViewHolder>() {

    /**
     * When this is null, taps do nothing and switch changes only update the stored status.
     */
    var mListener: RoomSelectorListener? = null
    /**
     * The inner view holders read and write this list directly, so it is shared state.
     */
    var mItems: MutableList<LightingRoomMenuItem> = mutableListOf()

    interface RoomSelectorListener {
        fun onRoomClicked(room: Room)
        fun onRoomStatusChanged(room: Room, newStatus: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomSelectorViewHolder {
        val viewHolder: RoomSelectorViewHolder
        // Any view type other than TYPE_ROOM_ITEM gets a title row.
        if (viewType == LightingRoomMenuItem.TYPE_ROOM_ITEM) {
            // This cast assumes the layout's root is a SelectableTextListItemView. Any other root
            // throws a ClassCastException.
            val view =  LayoutInflater.from(parent.context).inflate(R.layout.view_room_selector_row_item, parent, false) as SelectableTextListItemView
            viewHolder = RoomViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_zone_group_title_row_item, parent, false)
            viewHolder = ZoneGroupTitleViewHolder(view)
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: RoomSelectorViewHolder, position: Int) {
        // The holder's current adapter position is used, not the position argument.
        val item = mItems[holder.adapterPosition]

        item.model?.let {
            // A room row whose status is null throws here.
            holder.setRoomItem(it.status ?: throw NullPointerException(), item.title)
        } ?: holder.setGroupTitleItem(item.title) // If model object is null, it's a group title.
    }

    override fun onHolderClicked(holder: RecyclerView.ViewHolder) {
        super.onHolderClicked(holder)

        // getOrNull returns null for NO_POSITION (-1). Title rows have no model. Either way, no
        // callback is made.
        mListener?.let { item ->
            mItems.getOrNull(holder.adapterPosition)
                    ?.model?.room?.let {
                item.onRoomClicked(it)
            }
        }
    }

    override fun getItemCount() = mItems.size

    override fun getItemViewType(position: Int): Int {
        return mItems[position].type
    }

    fun setStatusListener(listener: RoomSelectorListener) {
        this.mListener = listener
    }

    /**
     * The given items are copied into mItems, so later changes to the caller's list are not seen.
     */
    fun addAll(rooms: MutableList<LightingRoomMenuItem>) {
        mItems.clear()
        mItems.addAll(rooms)

        notifyDataSetChanged()
    }

    fun clear() {
        mItems.clear()

        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, not a copy.
     */
    fun getItems() = mItems

    fun toggleRoom(item: LightingRoomMenuItem, status: Boolean) {
        // The match is by title, so with duplicate titles only the first is updated. A title row
        // has no model, so it is only redrawn.
        val index = mItems.indexOfFirst { it.title == item.title }

        if (index != -1) {
            mItems[index].model?.let {
                it.status = status
            }

            notifyItemChanged(index)
        }
    }

    /**
     * Both subclasses implement both setters, and each ignores the one that does not fit its row
     * kind.
     */
    abstract inner class RoomSelectorViewHolder(itemView: View) : ClickHolder(itemView) {
        internal abstract fun setRoomItem(isSelected: Boolean, title: String)
        internal abstract fun setGroupTitleItem(title: String)
    }

    inner class RoomViewHolder(itemView: SelectableTextListItemView) : RoomSelectorViewHolder(itemView) {

        /**
         * These settings are applied once per holder, not on every bind.
         */
        init {
            itemView.setIconColorRes(R.color.color03shade03)
            itemView.setRightIcon(R.drawable.ic_list_item_more_40)
            itemView.setRightIconVisible(true)
            itemView.setOnButtonChangedListener(object : SelectableListItemView.OnStateChangedListener {
                override fun onButtonStateChanged(button: CompoundButton?, isChecked: Boolean) {
                    val pos = adapterPosition

                    if (pos != RecyclerView.NO_POSITION) {
                        mItems[pos].model?.let {
                            // The stored status is inverted instead of copying isChecked. For
                            // example, false becomes true, the row is rebound, and the listener
                            // receives true.
                            it.status = !it.status!!

                            notifyItemChanged(pos)

                            mListener?.let { item ->
                                item.onRoomStatusChanged(it.room, it.status!!)
                            }
                        }
                    }
                }
            })
        }

        override fun setRoomItem(isSelected: Boolean, title: String) {
            with (itemView as SelectableTextListItemView) {
                setTitle(title)
                setChecked(isSelected)
                setDividerEnabled(false)
            }
        }

        override fun setGroupTitleItem(title: String) { /* NO-OP */ }
    }

    inner class ZoneGroupTitleViewHolder(itemView: View) : RoomSelectorViewHolder(itemView) {

        override fun setRoomItem(isSelected: Boolean, title: String) { /* NO-OP */ }
        override fun setGroupTitleItem(title: String) {
            // The view id comes from a different R class than the layout this holder inflates.
            itemView.findViewById<HeaderListItemView>(com.selrono.controlapp.pro.R.id.zone_group_name).setLabel(title)
        }
    }

    /**
     * The title-only constructor takes its title from the model. The group constructor keeps the
     * model as well but is typed as a title.
     */
    class LightingRoomMenuItem : MenuItem<RoomItem> {
        constructor(model: RoomItem?) : super(model?.title, model) {
            type = TYPE_ROOM_ITEM
        }

        constructor(model: RoomItem?, groupTitle: String) : super(groupTitle, model) {
            type = TYPE_GROUP_TITLE
        }

        val type: Int

        companion object {
            /**
             * getItemViewType returns these values, and onCreateViewHolder uses them to choose the
             * holder class.
             */
            const val TYPE_GROUP_TITLE = 0
            const val TYPE_ROOM_ITEM = 1
        }
    }
}
