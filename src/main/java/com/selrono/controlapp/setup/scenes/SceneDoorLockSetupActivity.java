/*
 * Sets up the door lock step of a scene with a room picker page followed by a lock control page.
 * getAttributesFromCaller builds the CreateDoorLockServiceItem model from the entities passed in
 * the launching extras. The selected room is kept in a field, saved under "selected_room" and
 * restored in onCreate after super.onCreate.
 */
package com.selrono.controlapp.setup.scenes;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.scenes.fragments.SceneDoorLockRoomPicker;
import com.selrono.controlapp.scenes.fragments.ScenesDoorLockControlFragment;
import com.selrono.controlapp.scenes.models.CreateDoorLockServiceItem;
import com.selrono.controlapp.scenes.models.data.DoorLockEntityItem;
import com.selrono.core.data.SavantEntities;

import java.util.ArrayList;
import java.util.List;

public class SceneDoorLockSetupActivity extends SceneServiceSetupActivity<CreateDoorLockServiceItem> implements SceneServiceEditor {

    /**
     * Set through setSelectedRoom and kept across recreation via the saved state bundle.
     */
    private String mSelectedRoom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored with the helper, which has to read the same key that onSaveInstanceState
            // writes.
            mSelectedRoom = ScenesBundleUtils.getSelectedRoom(savedInstanceState);
        }
    }

    public void setSelectedRoom(String room) {
        mSelectedRoom = room;
    }

    public String getSelectedRoom() {
        return mSelectedRoom;
    }

    /**
     * Call to setup all pages that should included in this flow.
     *
     * @param pages An empty list to fill with pages.
     */
    @Override
    protected void initPages(List<Fragment> pages) {
        pages.add(roomPicker());
        pages.add(entityList());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selected_room", mSelectedRoom);
    }

    private Fragment roomPicker() {
        return new SceneDoorLockRoomPicker();
    }

    private Fragment entityList() {
        return new ScenesDoorLockControlFragment();
    }

    @Override
    protected void getAttributesFromCaller(Bundle extras) {
        // Get out of the bundle the data to use.
        super.getAttributesFromCaller(extras);
        // Grab our entities from the bundle.
        List<SavantEntities.Entity> originalEntities = ScenesBundleUtils.getEntities(extras);
        // Only DoorLockEntity instances from the extras are wrapped; entities of other types are
        // dropped.
        List<DoorLockEntityItem> doorLockEntities = new ArrayList<>();

        if (originalEntities != null) {
            for (SavantEntities.Entity entity : originalEntities) {
                if (entity instanceof SavantEntities.DoorLockEntity) {
                    doorLockEntities.add(new DoorLockEntityItem((SavantEntities.DoorLockEntity) entity));
                }
            }
            // The model is set only when at least one lock is found; missing entities, or none
            // that are locks, leave the model unset here.
            if (!doorLockEntities.isEmpty()) {
               setSceneModel(new CreateDoorLockServiceItem(doorLockEntities));
            }
        }
    }
}
