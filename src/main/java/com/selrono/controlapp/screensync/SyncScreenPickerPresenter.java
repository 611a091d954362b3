/*
 * Second picker of the screen sync flow, listing the screens that can be woken for one room, or
 * for the whole home when no room was passed, and saving the choice as a ScreenSyncConfig.
 * createMenuList reads the room from the fragment arguments into the room field, which
 * onPositiveButtonClick and saveClimateOption use later, so it has to run before them. Rows are
 * added only for what the room offers, and each row is pre-checked when the stored config already
 * points at that screen and scope. Most choices save and close the activity, while lighting pushes
 * a further picker and climate first looks up an HVAC zone in the background.
 */
package com.selrono.controlapp.screensync;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.common.radiobuttons.OptionButtonsFragment;
import com.selrono.controlapp.common.radiobuttons.OptionButtonsPresenter;
import com.selrono.controlapp.screensync.lighting.SyncLightingTabPickerFragment;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.presenters.BaseFragmentActivityPresenter;
import com.selrono.elements.presenters.PushRequest;
import com.selrono.uielements.SavantToolbar;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import savant.savantmvp.model.servicesync.ScreenSyncConfig;
import savant.savantmvp.model.servicesync.param.Screen;

public class SyncScreenPickerPresenter extends OptionButtonsPresenter<ScreenOptionItem<Void>> {

    private static final String TAG = "SyncScreenPickerPresenter";

    /**
     * Row kinds are stored in each item's type field. The list order comes from createMenuList and
     * not from these values, so the wake-screen row (TYPE_SERVICE_DOCK) comes first.
     */
    private static final int TYPE_SCENES = 0;
    private static final int TYPE_NOW_PLAYING = 1;
    private static final int TYPE_SERVICE_DOCK = 2;
    private static final int TYPE_LIGHTING = 3;
    private static final int TYPE_CLIMATE = 4;
    private static final int TYPE_SHADES = 5;
    private static final int TYPE_SECURITY_CAMERA = 6;
    private static final int TYPE_ENERGY = 7;
    /**
     * Room scope taken from the arguments; null means the home scope.
     */
    private Room room;

    @Override
    protected ArrayList<ScreenOptionItem<Void>> createMenuList() {
    	ArrayList<ScreenOptionItem<Void>> menuList = new ArrayList<>();
        room = arguments.getParcelable("room_scope");
        ScreenSyncConfig screenSyncConfig = getModels().syncModel.getScreenSyncConfig();
        // With no stored config, syncScreen and syncService are null and none of the checks below
        // match.
        Screen syncScreen = screenSyncConfig != null ? screenSyncConfig.getSyncScreen() : null;
        Service syncService = screenSyncConfig != null ? getModels().syncModel.getScreenSyncConfig().getSyncService() : null;
        Resources res = getContext().getResources();

        // Always present and always first. It is checked when the stored screen fits the scope:
        // Screen.ROOM for a room picker and Screen.HOME for the home picker. Because && binds
        // tighter than ||, the two scopes are tested as separate pairs.
        menuList.add(new ScreenOptionItem<>(
            res.getString(R.string.wake_up_room_screen_label, room != null ? room.title() : res.getString(R.string.home)),
            TYPE_SERVICE_DOCK,
            res.getString(R.string.wake_up_room_screen_label, room != null ? room.title() : res.getString(R.string.home)),
            room != null && syncScreen == Screen.ROOM || room == null && syncScreen == Screen.HOME,
            false,
            null
        ));

        // Scenes is always listed. It is checked only for a SCENES config whose room id matches
        // the scope, and the home scope requires a null stored room id. For example, a room picker
        // for id r1 checks it with config SCENES/r1 but not with SCENES/r2.
        menuList.add(new ScreenOptionItem<>(
            res.getString(R.string.scenes),
            TYPE_SCENES,
            res.getString(R.string.scenes),
            syncScreen == Screen.SCENES && (room == null && screenSyncConfig.getSyncRoomId() == null || room != null && room.id().equals(screenSyncConfig.getSyncRoomId())),
            false,
            null
        ));

        // Now playing is offered for the home scope and for rooms with AV.
        if(room == null || room != null && room.hasAV) {
            menuList.add(new ScreenOptionItem<>(
                res.getString(R.string.now_playing),
                TYPE_NOW_PLAYING,
                res.getString(R.string.now_playing),
                syncScreen == Screen.NOW_PLAYING_SERVICE && (room == null && screenSyncConfig.getSyncRoomId() == null || room != null && room.id().equals(screenSyncConfig.getSyncRoomId())),
                false,
                null
            ));
        }

        // Service types: 1 lighting, 2 climate, 3 shades, 4 security cameras, 5 energy
        if(room != null && room.hasLighting) {
            // Lighting is the only row here with hasSubmenu true, so it labels the button Next and
            // leads on to SyncLightingTabPickerFragment.
            menuList.add(new ScreenOptionItem<>(
                res.getString(R.string.lighting),
                TYPE_LIGHTING,
                res.getString(R.string.lighting),
                syncScreen == Screen.SPECIFIC_SERVICE && room.id().equals(screenSyncConfig.getSyncRoomId())&& syncService != null && syncService.getType() == Service.TYPE_ENV_LIGHTING,
                true,
                null
            ));
        }

        if(room != null && room.hasHVAC) {
            // Service rows are checked only for a SPECIFIC_SERVICE config in this room whose
            // stored service type matches the row, which is Service.TYPE_ENV_CLIMATE here.
            menuList.add(new ScreenOptionItem<>(
                res.getString(R.string.climate),
                TYPE_CLIMATE,
                res.getString(R.string.climate),
                syncScreen == Screen.SPECIFIC_SERVICE && room.id().equals(screenSyncConfig.getSyncRoomId()) && syncService != null && syncService.getType() == Service.TYPE_ENV_CLIMATE,
                false,
                null
            ));
        }

        if(room != null && room.hasShades) {
            menuList.add(new ScreenOptionItem<>(
                res.getString(R.string.shades),
                TYPE_SHADES,
                res.getString(R.string.shades),
                syncScreen == Screen.SPECIFIC_SERVICE&& room.id().equals(screenSyncConfig.getSyncRoomId()) && syncService != null && syncService.getType() == Service.TYPE_ENV_SHADE,
                false,
                null
            ));
        }

        if(room != null && room.hasCameras) {
            menuList.add(new ScreenOptionItem<>(
                res.getString(R.string.security_cameras),
                TYPE_SECURITY_CAMERA,
                res.getString(R.string.security_cameras),
                syncScreen == Screen.SPECIFIC_SERVICE&& room.id().equals(screenSyncConfig.getSyncRoomId()) && syncService != null && syncService.getType() == Service.TYPE_ENV_SECURITY,
                false,
                null
            ));
        }

        // Energy depends on the home's service data rather than a room flag. It appears in any
        // room picker once at least one SVC_ENV_ENERGYMONITOR service is found, and not at all
        // when control data is unavailable.
        SavantData data = Savant.control.getData();

        if(room != null && data != null && data.getServicesByIds(Collections.singletonList("SVC_ENV_ENERGYMONITOR")).size() != 0) {
            menuList.add(new ScreenOptionItem<>(
                res.getString(R.string.energy),
                TYPE_ENERGY,
                res.getString(R.string.energy),
                syncScreen == Screen.SPECIFIC_SERVICE && room.id().equals(screenSyncConfig.getSyncRoomId()) && syncService != null && syncService.getType() == Service.TYPE_ENV_ENERGY,
                false,
                null
            ));
        }

        return menuList;
    }

    @Override
    protected void onTakeView(OptionButtonsFragment view) {
        super.onTakeView(view);
        SavantToolbar toolbar = view.getToolbar();
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        toolbar.withTitle(R.string.wake_up_screen);

        // A pre-checked row shows the buttons at once with its Next or Done label; otherwise they
        // stay hidden until a row is picked.
        if (getCheckedItem() != null) {
            view.setPositiveButtonText(getCheckedItem().hasSubmenu ? getContext().getString(R.string.next) : getContext().getString(R.string.done));
            view.showButtons(true);
        } else {
            view.hideButtons(false);
        }
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
        super.onToolbarItemClicked(view, type);
        switch (type) {
            // Only the left back icon is handled.
            case LEFT:
                getActivityPresenter().pressBack();
                break;
        }
    }

    @Override
    public void onItemClicked(ScreenOptionItem<Void> item, OptionButtonsFragment.ButtonHolder button, int pos) {
        super.onItemClicked(item, button, pos);
        // The checked item is re-read after the base class handles the click, and the button is
        // relabelled from its hasSubmenu flag.
        if (getCheckedItem() != null) {
            executeOnView(view -> {
                view.setPositiveButtonText(getCheckedItem().hasSubmenu ? getContext().getString(R.string.next) : getContext().getString(R.string.done));
                view.showButtons(true);
            });
        } else {
            executeOnView(view -> view.hideButtons(true));
        }
    }

    @Override
    public void onPositiveButtonClick() {
        if (getCheckedItem() == null) return;
        switch (getCheckedItem().type) {
            // Scenes, now playing and the wake-screen row each pick the room or home variant of
            // the config from the room scope, then close the activity.
            case TYPE_SCENES:
                if (room != null) {
                    getModels().syncModel.setScreenSyncConfig(ScreenSyncConfig.syncRoomScenesList(room));
                } else {
                    getModels().syncModel.setScreenSyncConfig(ScreenSyncConfig.syncHomeScenesList());
                }
                getActivityPresenter().closeActivity();
                break;
            case TYPE_NOW_PLAYING:
                if (room != null) {
                    getModels().syncModel.setScreenSyncConfig(ScreenSyncConfig.syncRoomNowPlaying(room));
                } else {
                    getModels().syncModel.setScreenSyncConfig(ScreenSyncConfig.syncHomeNowPlaying());
                }
                getActivityPresenter().closeActivity();
                break;
            // Climate rows exist only in the room scope. Here the activity is closed later by
            // saveClimateOption, once the zone lookup finishes.
            case TYPE_CLIMATE:
                if(room != null) {
                    saveClimateOption();
                }
                break;
            case TYPE_SERVICE_DOCK:
                if (room != null) {
                    getModels().syncModel.setScreenSyncConfig(ScreenSyncConfig.syncRoomScreen(room));
                } else {
                    getModels().syncModel.setScreenSyncConfig(ScreenSyncConfig.syncHomeScreen());
                }
                getActivityPresenter().closeActivity();
                break;
            case TYPE_LIGHTING:
                // Lighting saves nothing here and instead pushes the tab picker onto the back
                // stack with the same room.
                if (room != null) {
                    BaseFragmentActivityPresenter activity = getActivityPresenter();
                    activity.pushFragment(PushRequest.create()
                        .setFragment(SyncLightingTabPickerFragment.build().withRoom(room).create())
                        .setFragmentTag("room lighting tab picker")
                        .addToBackStack()
                        .animateTransition(true, true)
                        .build()
                    );
                }
                break;
            case TYPE_SECURITY_CAMERA:
                if (room != null) {
                    // Each specific-service choice builds a bare Service from its service ID, sets
                    // the room id as its zone, and saves it for this room.
                    Service service = new Service();
                    service.serviceID = "SVC_ENV_SECURITYCAMERA";
                    service.zone = room.id;
                    getModels().syncModel.setScreenSyncConfig(ScreenSyncConfig.syncRoomSpecificService(room, service));
                }
                getActivityPresenter().closeActivity();
                break;
            case TYPE_SHADES:
                if (room != null) {
                    Service service = new Service();
                    service.serviceID = "SVC_ENV_SHADE";
                    service.zone = room.id;
                    getModels().syncModel.setScreenSyncConfig(ScreenSyncConfig.syncRoomSpecificService(room, service));
                }
                getActivityPresenter().closeActivity();
                break;
            case TYPE_ENERGY:
                if (room != null) {
                    Service service = new Service();
                    service.serviceID = "SVC_ENV_ENERGYMONITOR";
                    service.zone = room.id;
                    getModels().syncModel.setScreenSyncConfig(ScreenSyncConfig.syncRoomSpecificService(room, service));
                }
                getActivityPresenter().closeActivity();
                break;
        }
    }

    /**
     * Finds an HVAC zone for the room and saves a climate sync config for it, with a saving loader
     * shown while it runs.
     */
    private void saveClimateOption() {
        // The zone lookup is deferred until subscription, so control data is read when the save
        // starts. Standard HVAC zones are listed before single-setpoint ones, and first("") keeps
        // the earliest or emits "" when the room has neither, so the success branch runs in both
        // cases. The loader is shown on subscribe and hidden on success or error. The second
        // observeOn delivers the result on the main thread.
        add(Observable.defer(() -> {
            List<String> zones = new ArrayList<>();
            SavantData data = Savant.control.getData();
            if (data != null) {
                zones.addAll(data.getZonesInRoom(room, Service.fromServiceID("SVC_ENV_HVAC")));
                zones.addAll(data.getZonesInRoom(room, Service.fromServiceID("SVC_ENV_SINGLE_SETPOINT_HVAC")));
            }
            return Observable.fromIterable(zones);
        })
            .observeOn(getSchedulers().io())
            .first("")
            .observeOn(getSchedulers().mainThread())
            .doOnSubscribe(__ -> executeOnView(view -> AppUtils.showLoader(view.getActivity(), view.getString(R.string.saving))))
            .doAfterSuccess(__ -> executeOnView(view -> AppUtils.hideLoader(view.getActivity())))
            .doOnError(__ -> executeOnView(view -> AppUtils.hideLoader(view.getActivity())))
            .subscribe(zone -> {
                // The service ID is SVC_ENV_HVAC, and the zone is whichever one the lookup emitted
                // first.
                Service service = Service.fromServiceID("SVC_ENV_HVAC");
                service.zone = zone;
                getModels().syncModel.setScreenSyncConfig(ScreenSyncConfig.syncRoomSpecificService(room, service));
                // The activity closes only after the config has been written.
                getActivityPresenter().closeActivity();
            }, throwable -> {
                // On a lookup error nothing is saved; the error is logged with the room id and the
                // flow still closes.
                Log.e(TAG, "Error occurred while fetching hvac zone for room : " + room.id());
                getActivityPresenter().closeActivity();
            })
        );
    }
}
