/*
 * Sets up shades for a scene in two pages, a room picker followed by a shade control list, with a
 * CreateShadeServiceItem model and the selected room kept on the activity. The model is built in
 * getAttributesFromCaller from the shade entities found for the caller's extras, and the selected
 * room survives recreation through the saved instance state.
 */
package com.selrono.controlapp.setup.scenes;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.scenes.fragments.SceneShadeControlFragment;
import com.selrono.controlapp.scenes.fragments.SceneShadeRoomPicker;
import com.selrono.controlapp.scenes.models.CreateShadeServiceItem;
import com.selrono.controlapp.services.shades.data.ShadeEntityItem;
import com.selrono.core.data.SavantEntities;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity allows you to configure shades for a scene.
 */
public class SceneShadeSetupActivity extends SceneServiceSetupActivity<CreateShadeServiceItem> implements SceneServiceEditor {

    private String mSelectedRoom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate has already restored the model from this bundle; the room is read back
        // from it under SELECTED_ROOM.
        if (savedInstanceState != null) {
            mSelectedRoom = ScenesBundleUtils.getSelectedRoom(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ScenesBundleUtils.SELECTED_ROOM, mSelectedRoom);
    }

    @Override
    protected void initPages(List<Fragment> pages) {
        pages.add(roomPicker());
        pages.add(entityList());
    }

    public void setSelectedRoom(String selectedRoom) {
        mSelectedRoom = selectedRoom;
    }

    public String getSelectedRoom() {
        return mSelectedRoom;
    }

    private Fragment roomPicker() {
        return new SceneShadeRoomPicker();
    }

    private Fragment entityList() {
        return new SceneShadeControlFragment();
    }

    @Override
    protected void getAttributesFromCaller(Bundle extras) {
        super.getAttributesFromCaller(extras);

        List<SavantEntities.Entity> entities = ScenesBundleUtils.getEntities(extras);
        List<ShadeEntityItem> entityItems = new ArrayList<>();
        if (entities != null) {
            for (SavantEntities.Entity entity : entities) {
                // Entities that are not shades are dropped, so only ShadeEntity instances become
                // items.
                if (entity instanceof SavantEntities.ShadeEntity) {
                    entityItems.add(new ShadeEntityItem((SavantEntities.ShadeEntity) entity));
                }
            }
            // The model is replaced only when at least one shade entity was found; otherwise
            // whatever model is already set stays in place.
            if (!entityItems.isEmpty()) {
                setSceneModel(new CreateShadeServiceItem(entityItems));
            }
        }
    }
}
