/*
 * Shows each room of a capture model as a selectable row with a switch and an overflow icon, and
 * toggles the room's status when a row is clicked. The model must be set with setModel before the
 * RecyclerView asks for counts or binds rows, because getItemCount and onBindViewHolder read it
 * without a null check. A row click flips RoomItem.status in place and reports it through the
 * SelectionListener. An overflow icon click reports the room without changing it. The count comes
 * from mRoomToServices, while rows are read from mRoomItems by position, so the two collections
 * are expected to line up.
 */
package com.selrono.controlapp.scenes.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.scenes.models.CaptureRoomModel;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

public class SceneCaptureListAdapter extends SavantRecyclerAdapter<SceneCaptureListAdapter.CaptureItemViewHolder> {

    private CaptureRoomModel mCaptureRoomModel;
    private SelectionListener mSelectionListener;

    /**
     * Callbacks to the hosting screen. The room passed is the same object held in the model's
     * list, so a listener sees its current status and can change it directly.
     */
    public interface SelectionListener {
        void onRoomStatusChanged(RoomItem item, boolean isSelected);

        void onOverflowButtonPressed(RoomItem item);
    }

    public void setModel(CaptureRoomModel captureModel) {
        mCaptureRoomModel = captureModel;
    }

    public void setSelectionListener(SelectionListener listener) {
        mSelectionListener = listener;
    }

    @Override
    public CaptureItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_choice_item, parent, false);

        SelectableTextListItemView item = (SelectableTextListItemView) itemLayoutView;
        item.setIconColorRes(R.color.color03shade03);
        // The switch takes no taps of its own, so every tap goes through the row and
        // onHolderClicked keeps the status and the switch in step.
        item.setSwitchClickable(false);

        item.setRightIcon(R.drawable.ic_list_item_more_40);
        item.setRightIconClickable(true);
        return new CaptureItemViewHolder(item, itemLayoutView);
    }

    @Override
    public void onBindViewHolder(CaptureItemViewHolder holder, int position) {
        RoomItem item = mCaptureRoomModel.mRoomItems.get(position);
        holder.row.setTitle(item.title);
        holder.row.setChecked(item.status);
        // The overflow icon shows only for selected rooms, so a room's services can be opened only
        // after the room is checked.
        holder.row.setRightIconVisible(item.status);
    }

    public class CaptureItemViewHolder extends ClickHolder {

        public SelectableTextListItemView row;

        public CaptureItemViewHolder(SelectableTextListItemView item, View itemLayoutView) {
            super(item, itemLayoutView);
            row = item;
            row.getRightIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectionListener != null) {
                        // The position is read when the click happens rather than captured at bind
                        // time, so it stays correct after items move. NO_POSITION is skipped while
                        // the holder is detached or waiting for layout.
                        int adapterIndex = getAdapterPosition();
                        if (adapterIndex != RecyclerView.NO_POSITION) {
                            mSelectionListener.onOverflowButtonPressed(mCaptureRoomModel.mRoomItems.get(adapterIndex));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        super.onHolderClicked(holder);
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            RoomItem item = mCaptureRoomModel.mRoomItems.get(holder.getAdapterPosition());
            // Flips the stored status, then updates the visible switch and icon directly instead
            // of rebinding. For example, a room with status false becomes true and its overflow
            // icon appears.
            boolean isChecked = !item.status;
            item.status = isChecked;
            ((SelectableTextListItemView) holder.itemView).setChecked(item.status);
            ((SelectableTextListItemView) holder.itemView).setRightIconVisible(item.status);
            if (mSelectionListener != null) {
                mSelectionListener.onRoomStatusChanged(item, isChecked);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCaptureRoomModel.mRoomToServices.size();
    }
}
