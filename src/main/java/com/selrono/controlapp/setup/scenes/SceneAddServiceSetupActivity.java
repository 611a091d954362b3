/*
 * Starts the scene setup flow by listing the services that can be added to the current scene.
 * getAttributesFromCaller reads the isNewScene and isFromSettings flags, which steer onCreate, the
 * back button and the result handling. For a new scene, onCreate puts a default-named scene into
 * the shared ScenesController. The nested picker fragment collects sceneable environmental
 * entities in visible rooms, drops services that have none, sorts the rest and may prepend a
 * power-off row. Picking a row starts either the power setup flow or a per-service setup flow.
 * When a service flow returns RESULT_OK, this activity finishes with RESULT_OK and reopens the
 * overview unless it was opened from settings.
 */
package com.selrono.controlapp.setup.scenes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.R;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.services.DeviceItem;
import com.selrono.controlapp.setup.GuidedSetupActivity;
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.controlapp.view.selection.GenericListFragment;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scene Add Service Setup Activity
 * Acts as an entry to start off the setup flow.
 * Scenes can either be created from scratch, or a continuation from within the Scenes Overview
 */
public class SceneAddServiceSetupActivity extends GuidedSetupActivity {

    /**
     * Background image view looked up in onCreate and handed to HomeImageHelper by
     * setUpBackground.
     */
    protected ImageView mBackground;

    private boolean isNewScene;
    private boolean isFromSettings;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScenesController scenesController = ScenesController.getInstance();

        // This runs before the isFinishing check, so a new default-named scene replaces the
        // controller's scene even if the activity is already closing.
        if (isNewScene) {
            scenesController.setScene(new SavantScene.SceneItem(getResources().getString(R.string.scenes_my_scene)));
        }

        if (isFinishing()) {
            return;
        }

        SavantScene.SceneItem sceneItem = scenesController.getSceneItem();

        // No scene to add services to, so the flow cannot continue.
        if (sceneItem == null) {
            finish();
            return;
        }

        // The view id comes from the pro module's R class, not the app's R.
        mBackground = findViewById(com.selrono.controlapp.pro.R.id.backgroundImage);
        setUpBackground();
    }

    @Override
    protected int getBackground() {
        return R.drawable.img_home_mid;
    }

    @Override
    protected void initPages(List<Fragment> pages) {
        pages.add(servicePicker());
    }

    /**
     * Creates a fragment to display a list of available services.
     *
     * @return Fragment containing the Services picker
     */
    private Fragment servicePicker() {
        return GenericListFragment.newInstance(this, SceneServicePickerFragment.class, false, getString(R.string.services), 0);
    }

    public void setUpBackground() {
        new HomeImageHelper(mBackground, 1, false);
    }

    @Override
    protected void getAttributesFromCaller(Bundle extras) {
        super.getAttributesFromCaller(extras);
        // Both flags come from the launching extras; onCreate, onBackPressed and onActivityResult
        // all branch on them.
        isNewScene = ScenesBundleUtils.getIsNewScene(extras);
        isFromSettings = ScenesBundleUtils.getIsFromSettings(extras);
    }

    private void startPowerSetupFlow(boolean hasAVService, boolean hasLightService) {
        // Forwards the picker's AV and lighting findings together with isFromSettings.
        ScenesSetupUtils.startPowerSetupFlow(this, -1, false, isFromSettings, hasAVService, hasLightService);
    }

    private void startServiceSetupFlow(DeviceItem deviceItem) {
        // Hands over the chosen row's device; only rows with a service type are routed here by the
        // picker.
        ScenesSetupUtils.startServiceSetupFlow(this, deviceItem.device, false, isFromSettings);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If a service creation flow completed.
        if (requestCode == ScenesSetupUtils.SERVICE_SETUP_REQUEST_CODE && resultCode == RESULT_OK) {
            // Restart the Overview flow
            if (!isFromSettings) {
                // Only when the scene is being edited outside settings does the overview come
                // back; from settings the caller regains control.
                ScenesSetupUtils.startOverviewSetupActivity(this);
            }
            // Passes success back to whoever started this picker, then closes it so it is not left
            // under the next screen.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // New scenes and the settings entry use the default back behaviour; continuing an existing
        // scene instead reopens the overview and closes this picker.
        if (isNewScene || isFromSettings) {
            super.onBackPressed();
        } else {
            ScenesSetupUtils.startOverviewSetupActivity(this);
            finish();
        }
    }

    /**
     * Service list for the picker page; its loadData fills the entity lists and flags that
     * onSelectedItem later reads when routing a pick.
     */
    public static class SceneServicePickerFragment extends GenericListFragment<DeviceItem> {

        /**
         * Set to true when an AV service is listed (hasAV) or a light passes the filters
         * (hasLight); no shown code sets them back to false, so they stay true across later loads.
         */
        private boolean hasAV;
        private boolean hasLight;

        /**
         * Rebuilt by the fetch methods on each load; an empty list means every service of that
         * type is removed from the picker.
         */
        private ArrayList<SavantEntities.LightEntity> mLightEntities;
        private ArrayList<SavantEntities.ShadeEntity> mShadeEntities;
        private ArrayList<SavantEntities.FanEntity> mFanEntities;
        private ArrayList<SavantEntities.DoorLockEntity> mDoorLockEntities;
        private ArrayList<SavantEntities.GarageEntity> mGarageDoorEntities;

        /**
         * Names of all rooms; an entity is kept only if its room is in this set, so fetchAllRooms
         * must run before the fetch methods. The set is only added to, never cleared.
         */
        private Set<String> visibleRooms = new HashSet<>();

        @Override
        protected void loadData(@Nullable String query) {
            List<DeviceItem> deviceItemsWithSceneables = new ArrayList<>();

            // When no data is available the list stays empty, and only a power row can appear,
            // from flags set by an earlier load.
            SavantData data = Savant.control.getData();
            if (data != null) {
                // Grab all of the room and entities to search
                fetchAllRooms(data);
                // These fetches come after fetchAllRooms because each one filters by visibleRooms.
                fetchLightEntityItems(data);
                fetchShadeEntityItems(data);
                fetchFanEntityItems(data);
                fetchGarageDoorEntityItems(data);
                fetchDoorLockEntityItems(data);

                deviceItemsWithSceneables.addAll(ServicesUtils.getScenesDeviceItems(getActivity(), data));
                // Removals are gathered here and applied after the loop, since removing from the
                // list while iterating it would throw ConcurrentModificationException.
                List<DeviceItem> listOfRemoves = new ArrayList<>();

                // Example: a lighting service whose rooms hold only non-sceneable lights leaves
                // mLightEntities empty and is removed, while a lighting service with at least one
                // kept light matches no branch and stays; an AV service is never removed and sets
                // hasAV.
                for (DeviceItem deviceItem : deviceItemsWithSceneables) {
                    if (ServiceTypes.isLighting(deviceItem.device) && mLightEntities.isEmpty()) {
                        listOfRemoves.add(deviceItem);
                    } else if (ServiceTypes.isShade(deviceItem.device) && mShadeEntities.isEmpty()) {
                        listOfRemoves.add(deviceItem);
                    } else if (ServiceTypes.isFan(deviceItem.device) && mFanEntities.isEmpty()) {
                        listOfRemoves.add(deviceItem);
                    } else if (ServiceTypes.isDoorLock(deviceItem.device) && mDoorLockEntities.isEmpty()) {
                        listOfRemoves.add(deviceItem);
                    } else if (ServiceTypes.isGarageDoor(deviceItem.device) && mGarageDoorEntities.isEmpty()) {
                        listOfRemoves.add(deviceItem);
                    } else if (ServiceTypes.isAV(deviceItem.device)) {
                        hasAV = true;
                    }
                }

                // Remove the services that have no sceneable entities.
                deviceItemsWithSceneables.removeAll(listOfRemoves);
            }

            // First pass orders all rows by title, ignoring case.
            Collections.sort(deviceItemsWithSceneables, new Comparator<DeviceItem>() {
                @Override
                public int compare(DeviceItem device1, DeviceItem device2) {
                    return device1.title.compareToIgnoreCase(device2.title);
                }
            });

            // Collections.sort is stable and this comparator returns 0 within a group, so the
            // alphabetical order from the first pass survives. Example: TV, Lights, Apple TV,
            // Shades, with Lights and Shades environmental, ends as Lights, Shades, Apple TV, TV.
            Collections.sort(deviceItemsWithSceneables, new Comparator<DeviceItem>() {
                @Override
                public int compare(DeviceItem device1, DeviceItem device2) {

                    boolean firstEnviro = ServiceTypes.isEnvironmental(device1.device);
                    boolean scendEnviro = ServiceTypes.isEnvironmental(device2.device);

                    if (firstEnviro && !scendEnviro) {
                        return -1;
                    } else if (scendEnviro && !firstEnviro) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // Added after both sorts so the power-off row is always first; onSelectedItem sends a
            // row with no service type and a null device to the power flow.
            if (hasAV || hasLight) {
                deviceItemsWithSceneables.add(0, new DeviceItem(getString(R.string.power_off), R.drawable.ic_power_48));
            }

            onResultUpdate(deviceItemsWithSceneables);
        }

        private void fetchAllRooms(@NonNull SavantData data) {
            // Collects every room name into visibleRooms for the filters below.
            for (Room room : data.getAllRooms()) {
                visibleRooms.add(room.name);
            }
        }

        private void fetchLightEntityItems(@NonNull SavantData data) {
            // A new list on each call keeps lights from a previous load from piling up.
            mLightEntities = new ArrayList<>();

            Service requestedService = new Service();
            requestedService.serviceID = "SVC_ENV_LIGHTING";
            List<SavantEntities.Entity> entities = data.getEntities(null, null, requestedService);

            for (SavantEntities.Entity entity : entities) {
                if (entity instanceof SavantEntities.LightEntity) {
                    // A light is kept only if it is sceneable, sits in a visible room and has one
                    // of the listed types; any other light type is skipped without setting
                    // hasLight.
                    if (entity.isSceneable && visibleRooms.contains(entity.room)) {
                        switch (entity.type) {
                            case SavantEntities.LightEntity.TYPE_COLOR_DIMMER:
                            case SavantEntities.LightEntity.TYPE_DIMMER:
                            case SavantEntities.LightEntity.TYPE_SAVANT_SMART_BULB:
                            case SavantEntities.LightEntity.TYPE_SWITCH:
                            case SavantEntities.LightEntity.TYPE_DMX:
                            case SavantEntities.LightEntity.TYPE_010V:
                                mLightEntities.add((SavantEntities.LightEntity) entity);
                                hasLight = true;
                                break;
                        }
                    }
                }
            }
        }

        private void fetchShadeEntityItems(@NonNull SavantData data) {
            mShadeEntities = new ArrayList<>();

            Service requestedService = new Service();
            requestedService.serviceID = "SVC_ENV_SHADE";
            List<SavantEntities.Entity> entities = data.getEntities(null, null, requestedService);

            for (SavantEntities.Entity entity : entities) {
                if (entity instanceof SavantEntities.ShadeEntity) {
                    // Only variable shades count; shades of any other type are skipped before the
                    // sceneable and room checks.
                    if (entity.type == SavantEntities.ShadeEntity.TYPE_VARIABLE) {
                        if (entity.isSceneable && visibleRooms.contains(entity.room)) {
                            mShadeEntities.add((SavantEntities.ShadeEntity) entity);
                        }
                    }
                }
            }
        }

        private void fetchFanEntityItems(@NonNull SavantData data) {
            mFanEntities = new ArrayList<>();

            Service requestedService = new Service();
            requestedService.serviceID = "SVC_ENV_FAN";
            List<SavantEntities.Entity> entities = data.getEntities(null, null, requestedService);

            for (SavantEntities.Entity entity : entities) {
                if (entity instanceof SavantEntities.FanEntity) {
                    // Only entities of TYPE_FAN are kept.
                    if (entity.type == SavantEntities.FanEntity.TYPE_FAN) {
                        if (entity.isSceneable && visibleRooms.contains(entity.room)) {
                            mFanEntities.add((SavantEntities.FanEntity) entity);
                        }
                    }
                }
            }
        }

        private void fetchDoorLockEntityItems(@NonNull SavantData data) {
            mDoorLockEntities = new ArrayList<>();

            Service requestedService = new Service();
            requestedService.serviceID = "SVC_ENV_DOORLOCK";

            // Door locks are gathered room by room, unlike the other types, and a null result for
            // a room is skipped; the combined list is then filtered below.
            List<SavantEntities.Entity> all = new ArrayList<>();
            for (Room room : data.getAllRooms()) {
                List<SavantEntities.Entity> entities = data.getEntities(room, null, requestedService);
                if (entities != null) {
                    all.addAll(entities);
                }
            }

            for (SavantEntities.Entity entity : all) {
                if (entity instanceof SavantEntities.DoorLockEntity) {
                    if (entity.isSceneable && visibleRooms.contains(entity.room)) {
                        mDoorLockEntities.add((SavantEntities.DoorLockEntity) entity);
                    }
                }
            }
        }

        private void fetchGarageDoorEntityItems(@NonNull SavantData data) {
            mGarageDoorEntities = new ArrayList<>();

            Service requestedService = new Service();
            requestedService.serviceID = "SVC_ENV_GARAGE";

            List<SavantEntities.Entity> entities = data.getEntities(null, null, requestedService);
            for (SavantEntities.Entity entity : entities) {
                if (entity instanceof SavantEntities.GarageEntity) {
                    // A garage entity is kept if it is not a toggle, or if it is a toggle with at
                    // least one state; a toggle with an empty state list is skipped.
                    if (entity.type != SavantEntities.GarageEntity.TYPE_TOGGLE || !((SavantEntities.GarageEntity) entity).getStates().isEmpty()) {
                        if (entity.isSceneable && visibleRooms.contains(entity.room)) {
                            mGarageDoorEntities.add((SavantEntities.GarageEntity) entity);
                        }
                    }
                }
            }
        }

        @Override
        protected boolean displayLoader() {
            return false;
        }

        @Override
        protected void onSelectedItem(DeviceItem item) {
            super.onSelectedItem(item);

            // Each branch casts the host to SceneAddServiceSetupActivity, so this fragment must
            // only be hosted by that activity or the cast throws ClassCastException.
            if (ServiceTypes.isLighting(item.device)) {
                //show lighting flow
                ((SceneAddServiceSetupActivity)getActivity()).startServiceSetupFlow(item);
            } else if (ServiceTypes.isShade(item.device)) {
                //show shade flow
                ((SceneAddServiceSetupActivity)getActivity()).startServiceSetupFlow(item);
            } else if (ServiceTypes.isFan(item.device)) {
                ((SceneAddServiceSetupActivity)getActivity()).startServiceSetupFlow(item);
            } else if (ServiceTypes.isDoorLock(item.device)) {
                ((SceneAddServiceSetupActivity)getActivity()).startServiceSetupFlow(item);
            } else if (ServiceTypes.isGarageDoor(item.device)){
                ((SceneAddServiceSetupActivity)getActivity()).startServiceSetupFlow(item);
            } else if (item.device != null) {
                //show any other device
                ((SceneAddServiceSetupActivity)getActivity()).startServiceSetupFlow(item);
            } else { //Power device
                ((SceneAddServiceSetupActivity)getActivity()).startPowerSetupFlow(hasAV, hasLight);
            }
        }

        @Override
        public void onToolbarItemClicked(final View view, final SavantToolbar.ButtonType type) {
            super.onToolbarItemClicked(view, type);

            // LEFT hands back to the host's onBackPressed, so the new-scene and settings rules
            // there apply; getActivity is null once the fragment is detached, hence the check.
            switch (type) {
                case LEFT:
                    Activity hostActivity = getActivity();
                    if (hostActivity != null) {
                        hostActivity.onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
