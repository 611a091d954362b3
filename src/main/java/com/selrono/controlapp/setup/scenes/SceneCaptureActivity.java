/*
 * Captures the current state of chosen rooms into the scene in progress. It builds a
 * CaptureRoomModel from the ScenesController's scene item and shows a room picker followed by a
 * picker of captureable services. The selected room is kept in a field and carried across
 * recreation through the saved state bundle. When editing finishes, the scene overview is opened
 * again.
 */
package com.selrono.controlapp.setup.scenes;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.fragments.SceneCaptureRoomsFragment;
import com.selrono.controlapp.scenes.fragments.SceneCaptureSubServicesPicker;
import com.selrono.controlapp.scenes.models.CaptureRoomModel;
import com.selrono.controlapp.view.selection.GenericListFragment;

import java.util.List;

public class SceneCaptureActivity extends SceneServiceSetupActivity<CaptureRoomModel> implements SceneServiceEditor {

    /**
     * Saved-state key for the selected room.
     */
    public static final String SELECTED_ROOM = "selected_room";
    /**
     * Written through setSelectedRoom and restored from SELECTED_ROOM in onCreate.
     */
    private String mSelectedRoom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A closing activity still calls the required super.onCreate but builds nothing.
        if (isFinishing()) {
            super.onCreate(savedInstanceState);
            return;
        }

        SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();

        // No scene in progress, so the activity finishes right after super.onCreate.
        if (sceneItem == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // A fresh start builds the model from the scene item; a restore only brings back the
        // selected room here.
        if (savedInstanceState == null) {
            mModel = new CaptureRoomModel();
            mModel.createFromSceneItem(this, sceneItem);
        } else {
            mSelectedRoom = savedInstanceState.getString(SELECTED_ROOM);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPages(List<Fragment> pages) {
        pages.add(roomPicker());
        pages.add(servicePicker());
    }

    /**
     * Creates a fragment to display a list of Rooms in which capture should search
     *
     * @return Fragment containing the Rooms picker
     */
    private Fragment roomPicker() {
        return new SceneCaptureRoomsFragment();
    }

    /**
     * Creates a fragment to display a list of captureable entities and services for a given room.
     *
     * @return Fragment containing the Service picker
     */
    private Fragment servicePicker() {
        return GenericListFragment.newInstance(this, SceneCaptureSubServicesPicker.class, true, getString(R.string.services), 0);
    }

    @Override
    public void onSceneServiceEditFinished() {
        super.onSceneServiceEditFinished();
        // Runs after the superclass's finish handling and opens the overview on top.
        ScenesSetupUtils.startOverviewSetupActivity(this);
    }

    @Override
    public CaptureRoomModel getSceneModel() {
        return mModel;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SELECTED_ROOM, mSelectedRoom);
    }

    public void setSelectedRoom(String room) { mSelectedRoom = room; }

    public String getSelectedRoom() { return mSelectedRoom; }

    @Override
    protected int getBackground() {
        return R.drawable.img_home_mid;
    }

    @Override
    public boolean isEditing() {
        // This activity always reports that it is editing.
        return true;
    }
}
