/*
 * Runs the garage door part of scene setup as two pages, a room picker and then a garage door
 * control list. The chosen room is held in one field, exposed through a getter and setter, and is
 * kept across recreation by saving it in onSaveInstanceState and restoring it in onCreate.
 * getAttributesFromCaller builds the scene model from the caller's entities, keeping only garage
 * entities.
 */
package com.selrono.controlapp.setup.scenes;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.scenes.fragments.SceneGarageDoorRoomPicker;
import com.selrono.controlapp.scenes.fragments.ScenesGarageDoorControlFragment;
import com.selrono.controlapp.scenes.models.CreateGarageDoorServiceItem;
import com.selrono.controlapp.scenes.models.data.GarageDoorEntityItem;
import com.selrono.core.data.SavantEntities;

import java.util.ArrayList;
import java.util.List;

public class SceneGarageDoorSetupActivity extends SceneServiceSetupActivity<CreateGarageDoorServiceItem> implements SceneServiceEditor{

    private String mSelectedRoom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated activity has saved state, so on a first launch the room is null until
        // setSelectedRoom sets it.
        if (savedInstanceState != null) {
            mSelectedRoom = ScenesBundleUtils.getSelectedRoom(savedInstanceState);
        }
    }

    public void setSelectedRoom(String selectedRoom) {
        this.mSelectedRoom = selectedRoom;
    }

    public String getSelectedRoom() {
        return this.mSelectedRoom;
    }

    @Override
    protected void initPages(List<Fragment> fragments) {
        // The room picker is page 0 and the garage door list is page 1, in the order they are
        // added here.
        fragments.add(roomPicker());
        fragments.add(entityList());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back through ScenesBundleUtils in onCreate when the activity is recreated.
        outState.putString("selected_room", mSelectedRoom);
    }

    private Fragment roomPicker() {
        return new SceneGarageDoorRoomPicker();
    }

    private Fragment entityList() {
        return new ScenesGarageDoorControlFragment();
    }

    @Override
    protected void getAttributesFromCaller(Bundle args) {
        // The base class reads its own arguments before the entities are pulled from the same
        // bundle.
        super.getAttributesFromCaller(args);
        List<SavantEntities.Entity> entities = ScenesBundleUtils.getEntities(args);
        List<GarageDoorEntityItem> garageDoorEntityItems = new ArrayList<>();

        if (entities != null) {

            for (SavantEntities.Entity entity : entities) {
                // Any entity that is not a garage entity is dropped, so a mix of one garage door
                // and two lights gives one item.
                if (entity instanceof SavantEntities.GarageEntity) {
                    garageDoorEntityItems.add(new GarageDoorEntityItem((SavantEntities.GarageEntity) entity));
                }
            }

            // With no garage entities, or no entity list at all, setSceneModel is skipped and the
            // model stays as the base class left it.
            if (!garageDoorEntityItems.isEmpty()) {
                CreateGarageDoorServiceItem blindsServiceData = new CreateGarageDoorServiceItem(garageDoorEntityItems);
                setSceneModel(blindsServiceData);
            }

        }

    }
}
