/*
 * Runs the fan part of scene setup as two pages, a room picker and then a fan control list. The
 * chosen room sits in one field, exposed through a getter and setter, and is kept across
 * recreation by writing it to the saved state and reading it back in onCreate. Before the pages
 * run, getAttributesFromCaller turns the caller's entities into the scene model, keeping only fan
 * entities.
 */
package com.selrono.controlapp.setup.scenes;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.scenes.fragments.SceneFanRoomPicker;
import com.selrono.controlapp.scenes.fragments.ScenesFanControlFragment;
import com.selrono.controlapp.scenes.models.CreateFanServiceItem;
import com.selrono.controlapp.services.fans.data.FanEntityItem;
import com.selrono.core.data.SavantEntities;

import java.util.ArrayList;
import java.util.List;

public class SceneFanSetupActivity extends SceneServiceSetupActivity<CreateFanServiceItem> implements SceneServiceEditor{

    private String mSelectedRoom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state exists only when the activity is recreated, so on a first launch the room
        // stays null until setSelectedRoom is called.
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
        // The room picker is added first and the fan list second, so they are pages 0 and 1 in
        // that order.
        fragments.add(roomPicker());
        fragments.add(entityList());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that onCreate can restore the room after the activity is recreated.
        outState.putString("selected_room", mSelectedRoom);
    }

    private Fragment roomPicker() {
        return new SceneFanRoomPicker();
    }

    private Fragment entityList() {
        return new ScenesFanControlFragment();
    }

    @Override
    protected void getAttributesFromCaller(Bundle args) {
        // The base class handles the shared arguments before the entity list is read.
        super.getAttributesFromCaller(args);
        List<SavantEntities.Entity> entities = ScenesBundleUtils.getEntities(args);
        List<FanEntityItem> fanEntityItems = new ArrayList<>();

        if (entities != null) {
            for (SavantEntities.Entity entity : entities) {
                // Other entity types are skipped, so a caller passing two fans and one light
                // yields a list of two fan items.
                if (entity instanceof SavantEntities.FanEntity) {
                    fanEntityItems.add(new FanEntityItem((SavantEntities.FanEntity) entity));
                }
            }

            // With no fans, or a null entity list, setSceneModel is not called, and the model is
            // whatever the base class already holds.
            if (!fanEntityItems.isEmpty()) {
                CreateFanServiceItem fanServiceData = new CreateFanServiceItem(fanEntityItems);
                setSceneModel(fanServiceData);
            }

        }
    }
}
