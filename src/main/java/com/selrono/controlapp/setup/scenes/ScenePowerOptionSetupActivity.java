/*
 * Builds a two-step guided setup for a scene's power-off option: a list to choose between media
 * and lighting, then a room picker, both working on a CreateScenePowerOptionItem model held by the
 * activity. onCreate fills the model from the current scene item on a fresh start and sets its
 * power type from the intent before calling the base class. The type picker writes the chosen type
 * into the model and advances; the room picker reads that type to choose which room list to show,
 * writes each room's status back, then asks the activity to save the model and finish.
 */
package com.selrono.controlapp.setup.scenes;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.models.CreateScenePowerOptionItem;
import com.selrono.controlapp.view.selection.GenericListFragment;
import com.selrono.controlapp.view.selection.StringItem;

import java.util.ArrayList;
import java.util.List;

public class ScenePowerOptionSetupActivity extends SceneServiceSetupActivity<CreateScenePowerOptionItem> implements SceneServiceEditor {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A finishing activity skips model setup but still has to call super.onCreate, as Android
        // requires of every activity.
        if (isFinishing()) {
            super.onCreate(savedInstanceState);
            return;
        }

        SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
        // Without a scene item there is nothing to edit or save into, so the activity completes
        // creation and closes at once.
        if (sceneItem == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // Only a fresh start builds the model here; after recreation the base class reads the
        // saved copy back from the instance state.
        if (savedInstanceState == null) {
            mModel = new CreateScenePowerOptionItem();
            mModel.createFromSceneItem(this, sceneItem);
        }

        Bundle bundle = getIntent().getExtras();
        // A missing power-type extra reads as 0 and so selects "av"; any value other than 0 or 1
        // leaves whatever type createFromSceneItem set.
        int powerType = ScenesBundleUtils.getPowerType(bundle);
        if (savedInstanceState == null && powerType == 0) {
            mModel.setPowerType("av");
        } else if (savedInstanceState == null && powerType == 1) {
            mModel.setPowerType("light");
        }

        // Called after the model is prepared; on recreation the base onCreate replaces mModel with
        // the saved model instead.
        super.onCreate(savedInstanceState);
    }

    // Add the setup pages; the power type picker is skipped when editing.
    @Override
    protected void initPages(List<Fragment> pages) {
        if (!isEditing()) {
            pages.add(PowerTypePicker());
        }
        // The room picker reads the power type from the model, so when the type picker is skipped
        // the type must already have been set in onCreate.
        pages.add(RoomPicker());
    }

    private Fragment PowerTypePicker() {
        return GenericListFragment.newInstance(this,
                PickPowerTypeFragment.class, false, getString(R.string.power_off), 0);
    }

    private Fragment RoomPicker() {
        return GenericListFragment.newInstance(this,
                PickRoomsFragment.class, true, getString(R.string.rooms), 0);
    }

    public static class PickRoomsFragment extends GenericListFragment<RoomItem> {

        @Override
        protected boolean displayLoader() {
            return false;
        }

        @Override
        protected void loadData(String query) {
            String powerType = ((ScenePowerOptionSetupActivity) getActivity()).getSceneModel().powerType;
            // Only the strings "av" and "light" match; any other type leaves the list without a
            // result update.
            if (powerType.equals("av")) {
                onResultUpdate(((ScenePowerOptionSetupActivity) getActivity()).getSceneModel().avRoomList);
            } else if (powerType.equals("light")) {
                onResultUpdate(((ScenePowerOptionSetupActivity) getActivity()).getSceneModel().lightRoomList);
            }
        }

        @Override
        protected void onSelectedItems(List<RoomItem> items) {
            super.onSelectedItems(items);

            // Update the room status of the model from the selection
            if (getActivity() != null) {
                String powerType = ((ScenePowerOptionSetupActivity) getActivity()).getSceneModel().powerType;
                CreateScenePowerOptionItem powerOptionItem = ((ScenePowerOptionSetupActivity) getActivity()).getSceneModel();
                if (powerType.equals("av")) {
                    // Every room in the active list is rewritten, so rooms the user left unchecked
                    // get status false; membership is decided by RoomItem equality through
                    // contains.
                    for (RoomItem room : powerOptionItem.avRoomList) {
                        room.status = items.contains(room);
                    }
                } else if (powerType.equals("light")) {
                    for (RoomItem room : powerOptionItem.lightRoomList) {
                        room.status = items.contains(room);
                    }
                }
                ((ScenePowerOptionSetupActivity) getActivity()).onSceneServiceEditFinished();
            }
        }

        @Override
        protected ArrayList<RoomItem> getPreCheckedItems(ArrayList<RoomItem> items) {
            // Pre-selected items
            ArrayList<RoomItem> selectedItems = new ArrayList<>();
            if (items != null) {
                for (RoomItem room : items) {
                    // For example, three rooms with only the second marked true yield a one-item
                    // list, and because it is not empty the footer is shown.
                    if (room.status) {
                        selectedItems.add(room);
                    }
                }
            }
            if (!selectedItems.isEmpty()) {
                // At least one is selected, show footer
                showFooter();
            }
            return selectedItems;
        }
    }

    public static class PickPowerTypeFragment extends GenericListFragment<StringItem> {

        public static final String HAS_AV = "has_av";
        public static final String HAS_LIGHT = "has_light";

        @Override
        protected boolean displayLoader() {
            return false;
        }

        @Override
        protected void loadData(String query) {
            List<StringItem> types = new ArrayList<>();

            // Each option appears only when the caller set its flag in the intent; with neither
            // flag the list is empty.
            boolean hasAv = getActivity().getIntent().getBooleanExtra(HAS_AV, false);
            if (hasAv) {
                // The ids "av" and "light" are exactly the values PickRoomsFragment compares the
                // model's power type against.
                StringItem mediaOption = new StringItem("av", getString(R.string.scenes_media_off));
                types.add(mediaOption);
            }
            boolean hasLight = getActivity().getIntent().getBooleanExtra(HAS_LIGHT, false);
            if (hasLight) {
                StringItem lightingOption = new StringItem("light", getString(R.string.scenes_lighting_off));
                types.add(lightingOption);
            }
            onResultUpdate(types);
        }

        @Override
        protected void onSelectedItem(StringItem item) {
            super.onSelectedItem(item);

            // The item id becomes the model's power type before next moves on to the room picker,
            // whose loadData reads it to pick the room list.
            if (getActivity() != null) {
                ((ScenePowerOptionSetupActivity) getActivity()).getSceneModel().powerType = item.id();
                ((ScenePowerOptionSetupActivity)getActivity()).next(null);
            }
        }
    }
}
