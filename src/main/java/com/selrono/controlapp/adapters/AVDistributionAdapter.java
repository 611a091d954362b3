/*
 * Drives a RecyclerView of room rows, each showing a NowPlayingItem's room name, on/off state and
 * active service icon. The row for the adapter's current room is disabled. A toggle from the row's
 * switch or a click on the row goes to the single registered listener with the item and its
 * requested new state. setItems replaces the contents and refreshes every row, while setRoom only
 * changes which row the next bind disables.
 */
package com.selrono.controlapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.core.data.room.Room;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AVDistributionAdapter extends SavantRecyclerAdapter<AVDistributionAdapter.ViewHolder> {


    public interface OnDistributionStateChanged {
        void onDistributionStateChanged(NowPlayingItem nowPlayingItem, boolean newState);
    }

    private OnDistributionStateChanged mListener;
    /**
     * This list instance is never replaced: setItems clears it and copies into it, so getItems
     * hands out the live backing list.
     */
    private List<NowPlayingItem> mItems = new ArrayList<>();

    private Room mRoom;

    public AVDistributionAdapter(Room currentRoom) {
        mRoom = currentRoom;
    }

    public void setRoom(Room room) {
        mRoom = room;
    }

    public void setItems(List<NowPlayingItem> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setOnSwitchItemChangedListener(OnDistributionStateChanged listener) {
        this.mListener = listener;
    }


    @Override
    public AVDistributionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_av_distribution_row_item, parent, false);
        return new AVDistributionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AVDistributionAdapter.ViewHolder viewHolder, int position) {
        NowPlayingItem nowPlayingItem = mItems.get(position);
        // Every row except the last gets a divider; with three items, positions 0 and 1 show one
        // and position 2 does not.
        viewHolder.row.setDividerEnabled(position != mItems.size() - 1);
        viewHolder.row.setTitle(nowPlayingItem.room.name);
        viewHolder.row.setChecked(nowPlayingItem.status);
        viewHolder.row.setRightIcon(nowPlayingItem.activeServiceIcon);
        // The current room is matched with Room.equals, so its row can't be toggled from here.
        viewHolder.row.setEnabled(!nowPlayingItem.room.equals(mRoom));
    }

    public NowPlayingItem getRoomItem(int position) {
        return mItems.get(position);
    }

    public List<NowPlayingItem> getItems() {
        return mItems;
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends ClickHolder {
        SelectableTextListItemView row;

        public ViewHolder(View itemView) {
            super(itemView);
            row = (SelectableTextListItemView) itemView;
            row.setRightIconVisible(true);
            row.setIconSize(R.dimen.row04);
            row.setIconColorRes(R.color.color01shade04);
            row.setOnButtonChangedListener((button, isChecked) -> {
                if (mListener == null) {
                    return;
                }

                // The position is NO_POSITION while the adapter is mid-update, so the event is
                // dropped instead of indexing the list with -1.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                // This reports the switch's own checked state, not the item's stored status.
                mListener.onDistributionStateChanged(mItems.get(position), button.isChecked());
            });
        }
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        super.onHolderClicked(holder);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        NowPlayingItem item = mItems.get(position);
        ((ViewHolder) holder).row.setChecked(!item.status);
        if (mListener != null) {
            mListener.onDistributionStateChanged(item, !item.status);
        }
    }
}
