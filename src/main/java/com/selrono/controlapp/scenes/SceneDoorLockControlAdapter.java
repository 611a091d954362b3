/*
 * Drives a RecyclerView list of door-lock entities for one room in a scene. Tapping a row flips
 * the entity's showExpanded flag, checks the row's header and expands or collapses its locked
 * view. setCreateDoorLockServiceItems loads the room's entities from the service item and picks a
 * shared RoomItem. After each tap the adapter sets that RoomItem's status to whether any row is
 * expanded. Binding applies state without animation, clicks animate, and getItems returns the live
 * list so callers read the choices made.
 */
package com.selrono.controlapp.scenes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.animations.ExpandCollapseAnimation;
import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.scenes.models.CreateDoorLockServiceItem;
import com.selrono.controlapp.scenes.models.data.DoorLockEntityItem;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SceneDoorLockControlAdapter extends SavantRecyclerAdapter<SceneDoorLockControlAdapter.DoorLockViewHolder> {
    /**
     * Holds references to the service item's own entity objects, since addAll copies references,
     * so flags changed here are visible through those objects.
     */
    private List<DoorLockEntityItem> mItems = new ArrayList<>();
    /**
     * Stays null until setCreateDoorLockServiceItems runs, so that call must come before any row
     * click.
     */
    private RoomItem mRoomItem;

    public void clear() {
        mItems.clear();
    }

    public void add(DoorLockEntityItem fanEntityItem) {
        mItems.add(fanEntityItem);
    }

    public void setCreateDoorLockServiceItems(CreateDoorLockServiceItem createFanServiceItem, String roomName) {
        // Entries are appended rather than replacing the list, so call clear() first to reload; a
        // room missing from the map adds nothing.
        List<DoorLockEntityItem> roomDevices = createFanServiceItem.mRoomToEntities.get(roomName);
        if (roomDevices != null) {
            mItems.addAll(roomDevices);
        }

        //Also make a room item so we can set the room status
        RoomItem mockItem = new RoomItem(roomName);
        // indexOf matches through RoomItem.equals, so the stored room is found only if equals
        // treats a same-named item as equal; a match makes status writes land on the service
        // item's RoomItem.
        final int roomItemIndex = createFanServiceItem.mRooms.indexOf(mockItem);

        if (roomItemIndex != -1) {
            mRoomItem = createFanServiceItem.mRooms.get(roomItemIndex);
        }

        //Backup room item
        if (mRoomItem == null) {
            // Keeps mRoomItem non-null so clicks can always write status, though writes then reach
            // only this new object.
            mRoomItem = mockItem;
        }
    }

    /**
     * Returns on the first expanded row; an empty list gives false, so the room reads inactive.
     */
    private boolean atLeastOneActive() {
        for (DoorLockEntityItem entityItem : mItems) {
            if (entityItem.showExpanded) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DoorLockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row view is passed as both the holder's root and its click target, so a tap anywhere
        // on the row reaches onHolderClicked.
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_scene_door_lock_control, parent, false);
        return new DoorLockViewHolder(view, view);
    }

    @Override
    public void onBindViewHolder(DoorLockViewHolder holder, int position) {
        final DoorLockEntityItem item = mItems.get(position);
        holder.selectableItem.setTitle(item.entity.label);
        holder.selectableItem.setChecked(item.showExpanded);
        // Bound rows jump straight to the item's state with no animation, since recycled views
        // must not replay an expand or collapse.
        holder.setSliderMode(item.showExpanded, false);
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        super.onHolderClicked(holder);

        // Position is read at click time, so it points at whichever item the recycled holder now
        // shows.
        final DoorLockEntityItem entityItem = mItems.get(holder.getAdapterPosition());

        //Update state
        entityItem.showExpanded = !entityItem.showExpanded;

        // Recomputed after the flip: with two rows where only the tapped one was expanded,
        // collapsing it sets status false.
        mRoomItem.status = atLeastOneActive();
        ((DoorLockViewHolder)holder).toggleSlider(entityItem);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public List<DoorLockEntityItem> getItems() {
        return mItems;
    }

    public class DoorLockViewHolder extends ClickHolder {
        public LinearLayout itemView;
        public SelectableListItemView selectableItem;
        public View lockedView;

        public DoorLockViewHolder(LinearLayout itemView, View clickView) {
            super(itemView, clickView);
            this.itemView = itemView;

            this.selectableItem = itemView.findViewById(R.id.selectable_top);
            // The switch only displays state; onHolderClicked and binding set it from
            // showExpanded.
            this.selectableItem.setSwitchClickable(false);

            this.lockedView = itemView.findViewById(R.id.locked);
        }

        public void toggleSlider(DoorLockEntityItem entityItem) {
            // Animates first, then updates the check so header and panel agree.
            setSliderMode(entityItem.showExpanded, true);
            selectableItem.setChecked(entityItem.showExpanded);
        }

        public void setSliderMode(boolean enabled, boolean animated) {
            if (animated) {
                // The animated path leaves the visibility of lockedView to
                // ExpandCollapseAnimation, started on the whole row.
                itemView.startAnimation(new ExpandCollapseAnimation(lockedView, enabled));
            } else {
                if (enabled) {
                    // Only the showing case calls resetView before making the view visible; hiding
                    // just sets GONE.
                    ExpandCollapseAnimation.resetView(lockedView);
                }
                lockedView.setVisibility(enabled ? View.VISIBLE: View.GONE);
            }
        }
    }
}
