/*
 * Backs a list of rooms in which each row shows the room's title, an on/off toggle and a more
 * icon, and reports taps and toggle changes to a single RoomSelectorListener. The adapter owns its
 * RoomItem list: addAll and clear replace its contents, toggleRoom updates one entry from outside,
 * and a row toggle updates the entry before the listener is told. In shades mode the toggle reads
 * open/closed, gets a minimum width, and is shown only for rooms with variable shades.
 */
package com.selrono.controlapp.services.lighting;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.core.data.room.Room;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RoomSelectorAdapter extends SavantRecyclerAdapter<RoomSelectorAdapter.ViewHolder> {

    /**
     * Set only through the constructor; true switches rows to the shades presentation.
     */
    private boolean isShades;
    private List<RoomItem> mItems = new ArrayList<>();
    private RoomSelectorListener mListener;

    public interface RoomSelectorListener {
        void onRoomClicked(Room room);
        void onRoomStatusChanged(Room room, boolean status);
    }

    public RoomSelectorAdapter() {}

    public RoomSelectorAdapter(boolean isShades) {
        this.isShades = isShades;
    }

    public void setStatusListener(RoomSelectorListener listener) {
        mListener = listener;
    }

    /**
     * Replaces rather than appends, and the whole list is redrawn.
     */
    public void addAll(List<RoomItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes made by callers skip the change notifications.
     */
    public List<RoomItem> getItems() {
        return mItems;
    }

    public void toggleRoom(RoomItem item, boolean checked) {
        // Lookup goes through indexOf, so a match depends on RoomItem equality; an item not in the
        // list is ignored.
        int pos = mItems.indexOf(item);
        if (pos != -1) {
            mItems.get(pos).status = checked;
            notifyItemChanged(pos);
        }
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        super.onHolderClicked(holder);
        int pos = holder.getAdapterPosition();
        // A click that lands while the row is detached or being removed reports NO_POSITION and is
        // dropped.
        if (mListener != null && pos != RecyclerView.NO_POSITION) {
            mListener.onRoomClicked(mItems.get(pos).room);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectableTextListItemView view = (SelectableTextListItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_room_selector_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // isLast is true only for the final row, which then hides its divider.
        holder.bind(mItems.get(holder.getAdapterPosition()), position == (mItems.size() - 1));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends ClickHolder {
        public ViewHolder(SelectableTextListItemView itemView) {
            super(itemView);
            // Row styling is set once per holder, since holders are reused across rooms; bind sets
            // only the values that change per room.
            itemView.setIconColorRes(R.color.color03shade03);
            itemView.setRightIcon(R.drawable.ic_list_item_more_40);
            if (isShades) {
                ToggleButton toggleButton = (ToggleButton) itemView.getCompoundButton();
                toggleButton.setTextOn(itemView.getContext().getString(R.string.open));
                toggleButton.setTextOff(itemView.getContext().getString(R.string.closed));
                toggleButton.setMinWidth(
                        toggleButton.getResources().getDimensionPixelOffset(R.dimen.shades_min_toggle_width)
                );
            }
            itemView.setRightIconVisible(true);
            itemView.setOnButtonChangedListener(new SelectableListItemView.OnStateChangedListener() {
                @Override
                public void onButtonStateChanged(CompoundButton button, boolean checked) {
                    // The stored status is flipped and the row rebound before the listener hears
                    // the new value, so the listener and the adapter hold the same state.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        RoomItem item = mItems.get(pos);
                        item.status = !item.status;
                        notifyItemChanged(pos);
                        if (mListener != null) {
                            mListener.onRoomStatusChanged(item.room, item.status);
                        }
                    }
                }
            });
        }

        public void bind(RoomItem roomItem, boolean isLast) {
            SelectableTextListItemView view = (SelectableTextListItemView) itemView;
            view.setTitle(roomItem.title);
            view.setChecked(roomItem.status);
            view.setDividerEnabled(!isLast);
            // Outside shades mode the toggle visibility stays as the layout set it.
            if (isShades) {
                view.setCompoundButtonVisible(roomItem.room.hasVariableShades);
            }
        }
    }
}
