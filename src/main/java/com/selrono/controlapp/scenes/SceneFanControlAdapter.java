/*
 * Drives a RecyclerView list of fan entities for one room in a scene, each row holding a
 * four-option speed radio group. A row tap flips showExpanded, checks the row and animates its
 * options open or shut, then sets the shared RoomItem's status to whether any row is expanded.
 * Pressing an option stores its index, 0 to 3, as the item's mode, and binding restores that
 * option from mode. setCreateFanServiceItems must run first to load the room's entities and choose
 * the RoomItem, and getItems hands back the live list holding the chosen modes.
 */
package com.selrono.controlapp.scenes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.scenes.models.CreateFanServiceItem;
import com.selrono.controlapp.services.fans.data.FanEntityItem;
import com.selrono.controlapp.view.listitems.SceneFanRadioGroupListItemView;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SceneFanControlAdapter extends SavantRecyclerAdapter<SceneFanControlAdapter.FanViewHolder> {
    /**
     * Holds references to the service item's entity objects, so mode and showExpanded changes made
     * here are visible through them.
     */
    private List<FanEntityItem> mItems = new ArrayList<>();
    /**
     * Null until setCreateFanServiceItems runs, so that call must come before any click or
     * checked-state change.
     */
    private RoomItem mRoomItem;

    public void clear() {
        mItems.clear();
    }

    public void add(FanEntityItem fanEntityItem) {
        mItems.add(fanEntityItem);
    }

    public void setCreateFanServiceItems(CreateFanServiceItem createFanServiceItem, String roomName) {
        // Appends to the current list, so call clear() first to reload; a room with no map entry
        // adds nothing.
        List<FanEntityItem> roomDevices = createFanServiceItem.mRoomToEntities.get(roomName);
        if (roomDevices != null) {
            mItems.addAll(roomDevices);
        }

        //Also make a room item so we can set the room status
        RoomItem mockItem = new RoomItem(roomName);
        // indexOf uses RoomItem.equals, so a match depends on equals treating a same-named item as
        // equal; otherwise the new item below is used.
        final int roomItemIndex = createFanServiceItem.mRooms.indexOf(mockItem);

        if (roomItemIndex != -1) {
            mRoomItem = createFanServiceItem.mRooms.get(roomItemIndex);
        }

        //Backup room item
        if (mRoomItem == null) {
            mRoomItem = mockItem;
        }
    }

    /**
     * Stops at the first expanded fan; an empty list yields false.
     */
    private boolean atLeastOneActive() {
        for (FanEntityItem entityItem : mItems) {
            if (entityItem.showExpanded) {
                return true;
            }
        }
        return false;
    }

    @Override
    public FanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SceneFanRadioGroupListItemView view = (SceneFanRadioGroupListItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_scene_fan_control, parent, false);
        return new FanViewHolder(view, view);
    }

    @Override
    public void onBindViewHolder(FanViewHolder holder, int position) {
        final FanEntityItem item = mItems.get(position);
        // mode picks the option by index, matching the labels set for indices 0 to 3 in the
        // holder.
        holder.row.setOptionCheckedFromNumber(item.mode);
        holder.row.setItemTitle(item.entity.label);
        holder.row.setChecked(item.showExpanded);
        // No animation while binding, so recycled rows show the item's state at once.
        holder.row.setSliderMode(item.showExpanded, false);
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        super.onHolderClicked(holder);

        final FanEntityItem entityItem = mItems.get(holder.getAdapterPosition());

        //Update state
        entityItem.showExpanded = !entityItem.showExpanded;

        // Status is recomputed after the flip, e.g. expanding one fan among collapsed ones sets it
        // true.
        mRoomItem.status = atLeastOneActive();
        ((FanViewHolder)holder).toggleSlider(entityItem);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public List<FanEntityItem> getItems() {
        return mItems;
    }

    public class FanViewHolder extends ClickHolder {
        public SceneFanRadioGroupListItemView row;

        public FanViewHolder(SceneFanRadioGroupListItemView row, View clickView) {
            super(row, clickView);
            this.row = row;

            // The check only reflects showExpanded; row taps through onHolderClicked change it.
            this.row.setCheckNotClickable();

            // Index here pairs with the mode number stored in onButtonPressed; the same text is
            // passed for both states so the label does not change when toggled.
            this.row.setOnOffText(0, row.getResources().getString(R.string.off), row.getResources().getString(R.string.off));
            this.row.setOnOffText(1, row.getResources().getString(R.string.low), row.getResources().getString(R.string.low));
            this.row.setOnOffText(2, row.getResources().getString(R.string.mid), row.getResources().getString(R.string.mid));
            this.row.setOnOffText(3, row.getResources().getString(R.string.high), row.getResources().getString(R.string.high));

            this.row.setListener(new SceneFanRadioGroupListItemView.EventListener() {
                @Override
                public void onButtonPressed(SceneFanRadioGroupListItemView view, int position) {
                    // Each index maps to the same mode number, e.g. pressing index 2 stores mode
                    // 2; any other index leaves mode unchanged.
                    switch (position) {
                        case 0:
                            // The listener is made once per holder, so getAdapterPosition is read
                            // at press time to reach the item the holder currently shows.
                            mItems.get(getAdapterPosition()).mode = 0;
                            break;
                        case 1:
                            mItems.get(getAdapterPosition()).mode = 1;
                            break;
                        case 2:
                            mItems.get(getAdapterPosition()).mode = 2;
                            break;
                        case 3:
                            mItems.get(getAdapterPosition()).mode = 3;
                            break;
                    }
                }

                @Override
                public void onButtonStateChanged(CompoundButton buttonView, boolean isChecked) {
                    // Animates the options but does not change showExpanded, so the status below
                    // is computed from flags set by row taps and binding.
                    FanViewHolder.this.row.setSliderMode(isChecked, true);
                    mRoomItem.status = atLeastOneActive();
                }
            });
        }

        public void toggleSlider(FanEntityItem entityItem) {
            // Starts the animation before setting the check, matching the order used in the door
            // and garage adapters.
            row.setSliderMode(entityItem.showExpanded, true);
            row.setChecked(entityItem.showExpanded);
        }
    }
}
