/*
 * Shows rooms as rows whose title and check state come from each RoomItem, and reports a tapped
 * room to a listener. The list is changed through clear, add and addAll, none of which notify the
 * RecyclerView, so callers must call notifyDataSetChanged afterwards.
 */
package com.selrono.controlapp.scenes.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SceneRoomPickerAdapter extends SavantRecyclerAdapter<SceneRoomPickerAdapter.RoomViewHolder> {

    /**
     * getItems returns this list directly, so callers see and can change the live list.
     */
    private List<RoomItem> mItems = new ArrayList<>();
    private RoomSelectionListener mRoomSelectionListener;

    public List<RoomItem> getItems() {
        return mItems;
    }

    public void clear() {
        mItems.clear();
    }

    public void add(RoomItem item) {
        mItems.add(item);
    }

    public void addAll(List<RoomItem> rooms) {
        mItems.addAll(rooms);
    }


    public void setRoomSelectionListener(RoomSelectionListener listener) {
        mRoomSelectionListener = listener;
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout's root must be a SelectableTextListItemView for this cast to work; the
        // same view is passed as both the row and the item view.
        SelectableTextListItemView view = (SelectableTextListItemView)LayoutInflater.from(parent.getContext()).inflate(R.layout.view_multi_choice_translucent_row_item, parent, false);
        return new RoomViewHolder(view, view);
    }

    @Override
    public void onBindViewHolder(RoomViewHolder holder, int position) {
        RoomItem item = mItems.get(position);
        holder.row.setTitle(item.title);
        holder.row.setChecked(item.status);
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        // The base click handling runs first, then the room at the holder's current position is
        // passed to the listener, if one is set.
        super.onHolderClicked(holder);

        if (mRoomSelectionListener != null) {
            mRoomSelectionListener.onRoomSelected(mItems.get(holder.getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public interface RoomSelectionListener {
        void onRoomSelected(RoomItem item);
    }

    public class RoomViewHolder extends ClickHolder {

        public SelectableTextListItemView row;

        public RoomViewHolder(SelectableTextListItemView row, View itemView) {
            super(row, itemView);
            this.row = row;
            // Each row shows a more icon and its switch is not clickable, so the check state only
            // mirrors item.status and a tap selects the room instead of toggling it.
            this.row.setRightIconVisible(true);
            this.row.setRightIcon(R.drawable.ic_list_item_more_40);
            this.row.setIconColorRes(R.color.color01shade05);
            this.row.setSwitchClickable(false);
        }
    }
}
