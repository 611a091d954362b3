/*
 * Drives a RecyclerView list of garage doors for one room in a scene. Tapping a row flips
 * showExpanded, checks the header and expands or collapses a radio group with close (left) and
 * open (right) buttons. Picking a button stores CLOSED or OPEN in the item's status, and binding
 * selects the button from that status. As with the other scene adapters,
 * setCreateGarageDoorServiceItems must run first to load the room's entities and pick the
 * RoomItem. That RoomItem's status is reset to whether any row is expanded after each tap.
 */
package com.selrono.controlapp.scenes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.animations.ExpandCollapseAnimation;
import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.scenes.models.CreateGarageDoorServiceItem;
import com.selrono.controlapp.scenes.models.data.GarageDoorEntityItem;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SceneGarageDoorControlAdapter extends SavantRecyclerAdapter<SceneGarageDoorControlAdapter.GarageDoorViewHolder> {
    /**
     * Holds references to the service item's entity objects, so status and showExpanded changes
     * made here are visible through them.
     */
    private List<GarageDoorEntityItem> mItems = new ArrayList<>();
    /**
     * Null until setCreateGarageDoorServiceItems runs, so that call must precede any row click.
     */
    private RoomItem mRoomItem;

    public void clear() {
        mItems.clear();
    }

    public void add(GarageDoorEntityItem garageDoorEntityItem) {
        mItems.add(garageDoorEntityItem);
    }

    public void setCreateGarageDoorServiceItems(CreateGarageDoorServiceItem createGarageDoorServiceItem, String roomName) {
        // Appends to the current list; call clear() first to reload, and a room with no map entry
        // adds nothing.
        List<GarageDoorEntityItem> roomDevices = createGarageDoorServiceItem.mRoomToEntities.get(roomName);
        if (roomDevices != null) {
            mItems.addAll(roomDevices);
        }

        //Also make a room item so we can set the room status
        RoomItem mockItem = new RoomItem(roomName);
        // Matched through RoomItem.equals; with no match the new item below becomes the fallback.
        final int roomItemIndex = createGarageDoorServiceItem.mRooms.indexOf(mockItem);

        if (roomItemIndex != -1) {
            mRoomItem = createGarageDoorServiceItem.mRooms.get(roomItemIndex);
        }

        //Backup room item
        if (mRoomItem == null) {
            // Keeps mRoomItem non-null so onHolderClicked can always write status.
            mRoomItem = mockItem;
        }
    }

    /**
     * Returns on the first expanded door; an empty list gives false.
     */
    private boolean atLeastOneActive() {
        for (GarageDoorEntityItem entityItem : mItems) {
            if (entityItem.showExpanded) {
                return true;
            }
        }
        return false;
    }

    @Override
    public GarageDoorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_scene_garage_door_control, parent, false);
        return new GarageDoorViewHolder(view, view);
    }

    @Override
    public void onBindViewHolder(GarageDoorViewHolder holder, int position) {
        final GarageDoorEntityItem item = mItems.get(position);

        holder.selectableItem.setTitle(item.entity.label);
        holder.selectableItem.setChecked(item.showExpanded);

        // Any status other than OPEN selects the left button, so only OPEN shows the open button
        // checked.
        if (item.status == GarageDoorEntityItem.GarageDoorStatus.OPEN) {
            // RadioGroup.check fires the group's listener when the checked id changes, which
            // writes the same status back to the item.
            holder.buttonGroup.check(com.selrono.controlapp.pro.R.id.btnRight);
        } else {
            holder.buttonGroup.check(com.selrono.controlapp.pro.R.id.btnLeft);
        }

        // Bound rows take the item's state without animation, since recycled views must not replay
        // one.
        holder.setSliderMode(item.showExpanded, false);
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        super.onHolderClicked(holder);

        // Position is read at click time so it matches the item the recycled holder now shows.
        final GarageDoorEntityItem entityItem = mItems.get(holder.getAdapterPosition());

        //Update state
        entityItem.showExpanded = !entityItem.showExpanded;

        // Recomputed after the flip: collapsing the only expanded door sets status false.
        mRoomItem.status = atLeastOneActive();
        ((GarageDoorViewHolder)holder).toggleSlider(entityItem);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public List<GarageDoorEntityItem> getItems() {
        return mItems;
    }

    public class GarageDoorViewHolder extends ClickHolder {
        public LinearLayout itemView;
        public SelectableListItemView selectableItem;
        public RadioGroup buttonGroup;
        public ToggleButton buttonClose;
        public ToggleButton buttonOpen;

        public GarageDoorViewHolder(LinearLayout itemView, View clickView) {
            super(itemView, clickView);
            this.itemView = itemView;

            this.selectableItem = itemView.findViewById(R.id.selectable_top);
            // The switch only shows state; it changes through onHolderClicked and binding.
            this.selectableItem.setSwitchClickable(false);

            this.buttonGroup = itemView.findViewById(R.id.radio_group);
            // The buttons are ToggleButtons inside a RadioGroup, so the group listener below sets
            // both checked states itself to keep exactly one checked.
            this.buttonClose = itemView.findViewById(com.selrono.controlapp.pro.R.id.btnLeft);
            this.buttonOpen = itemView.findViewById(com.selrono.controlapp.pro.R.id.btnRight);

            // Left maps to CLOSED and right to OPEN; the item is looked up by current adapter
            // position because the listener is set once per holder.
            this.buttonGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == com.selrono.controlapp.pro.R.id.btnLeft) {
                    buttonOpen.setChecked(false);
                    buttonClose.setChecked(true);
                    mItems.get(getAdapterPosition()).status = GarageDoorEntityItem.GarageDoorStatus.CLOSED;
                } else if (checkedId == com.selrono.controlapp.pro.R.id.btnRight) {
                    buttonOpen.setChecked(true);
                    buttonClose.setChecked(false);
                    mItems.get(getAdapterPosition()).status = GarageDoorEntityItem.GarageDoorStatus.OPEN;
                }
            });

            // A ToggleButton flips itself off on a second tap, so the click re-checks it and
            // routes through the group so the listener stores the status.
            this.buttonClose.setOnClickListener(v -> {
                buttonClose.setChecked(true);
                buttonGroup.check(buttonClose.getId());
            });

            this.buttonOpen.setOnClickListener(v -> {
                buttonOpen.setChecked(true);
                buttonGroup.check(buttonOpen.getId());
            });
        }

        public void toggleSlider(GarageDoorEntityItem entityItem) {
            setSliderMode(entityItem.showExpanded, true);
            selectableItem.setChecked(entityItem.showExpanded);
        }

        public void setSliderMode(boolean enabled, boolean animated) {
            if (animated) {
                // The animated path leaves the visibility of the button group to
                // ExpandCollapseAnimation, started on the whole row.
                itemView.startAnimation(new ExpandCollapseAnimation(buttonGroup, enabled));
            } else {
                if (enabled) {
                    // Only the showing case calls resetView before setting VISIBLE; hiding just
                    // sets GONE.
                    ExpandCollapseAnimation.resetView(buttonGroup);
                }
                buttonGroup.setVisibility(enabled ? View.VISIBLE: View.GONE);
            }
        }
    }
}
