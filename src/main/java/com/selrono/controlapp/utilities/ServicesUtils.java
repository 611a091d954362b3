/*
 * Collects helpers that open service screens, send power requests and build scene and picker lists
 * from the global Savant state. The two launch paths, room and home, first try a fragment from
 * ServiceFragmentUtils and otherwise pick an activity by service type, passing the device group,
 * complete group, arguments and a distribution flag as intent extras. Before launching, both may
 * power on an AV device through powerOnDevice, and that result decides the distribution flag.
 * Screens opened this way can read the complete group back with getIntentCompleteDevice. The scene
 * list is built in two passes: a type filter, then names, icons and order from the shared services
 * JSON.
 */
package com.selrono.controlapp.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.selrono.Savant;
import com.selrono.control.media.MediaUtils;
import com.selrono.control.utility.AliasUtils;
import com.selrono.control.utility.SceneUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.dev.music.streamers.MusicStreamersFragment;
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity;
import com.selrono.controlapp.framework.nav.ScreenBuilder;
import com.selrono.controlapp.nowplaying.NowPlayingActivity;
import com.selrono.controlapp.services.DeviceItem;
import com.selrono.controlapp.services.ServiceActivity;
import com.selrono.controlapp.services.ServiceEntry;
import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.controlapp.services.av.media.sonos.SonosGroupsActivity;
import com.selrono.controlapp.services.custom.RelayServiceActivity;
import com.selrono.controlapp.services.entry.EntryActivity;
import com.selrono.controlapp.services.hvac.climate.ClimateControlActivity;
import com.selrono.controlapp.services.requests.RequestFilters;
import com.selrono.controlapp.services.requests.RequestOption;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.state.StateManager;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.uielements.BottomSheetSimple;
import com.evrino.mvi.MviArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused", "SameParameterValue"})
public final class ServicesUtils {
    /**
     * Get the service that is active for the given room.
     * @param room room context, use null for get all active services
     * @param rootService to match against
     * @return Root service that is active including the room context, null otherwise
     */
    public static @Nullable SavantDevice getActiveDevice(Room room, SavantDevice rootService) {
        if (rootService == null) {
            return null;
        }
        // Active services come from the live state, so the result can change between calls; the
        // match is by identifier, so any active device sharing the root's identifier is returned.
        StateManager.ServiceValues serviceValues = Savant.states.getServiceValues();
        return SavantDevice.devicesForServicesById(room != null ?
                serviceValues.getActiveServiceList(room) : serviceValues.getAllActiveServices()).get(rootService.identifier);
    }

    @NonNull
    private static List<DeviceItem> getSceneServiceItem(@NonNull Context context, @NonNull List<DeviceItem> unformatted) {
        // An empty list is returned untouched, and the shared services JSON is not read.
        if (!unformatted.isEmpty()) {
            /* Names, order and icons come from the shared services definition. */
            JSONObject sharedServices = SavantUtils.getSharedServices(context);
            // If the shared services cannot be loaded, items keep their default titles and icons
            // and the list is not sorted.
            if (sharedServices != null) {
                List<DeviceItem> removals = new ArrayList<>();
                for (DeviceItem service : unformatted) {
                    try {
                        /* Services missing from the shared services are removed.
                         * Entries without an icon are left unformatted.
                         */
                        JSONObject category = (JSONObject) sharedServices.get(service.device.serviceID);
                        String name = category.optString("name", null);
                        String order = category.optString("order", null);

                        if (category.optString("icon", null) != null) {
                            // Order, title and icon are set only inside this branch, so an item
                            // whose category has no icon keeps a null order and sorts last.
                            service.order = order;

                            /* Non-SONOS AV devices show their own alias, everything
                             * else uses the dock alias.
                             */
                            if (ServiceTypes.isAV(service.device) &&
                                    !ServiceTypes.isSONOS(service.device)){
                                service.title = service.device.alias;
                            } else {
                                service.title = AliasUtils.getDockAlias(
                                        name, service.device.brand);
                            }
                            service.iconRes = SavantUtils.getIconResourceForService(
                                    context, service.device.getFirstService());
                        }
                    } catch (JSONException e) {
                        removals.add(service);
                    }
                }
                // Removal happens after the loop because removing inside the for-each would throw
                // ConcurrentModificationException.
                unformatted.removeAll(removals);

                // Order is compared as text, ignoring case, so "10" sorts before "2".
                // Items without an order sort last.
                Collections.sort(unformatted, (device1, device2) ->
                        device1.order == null ? (device2.order == null ? 0 : 1)
                                : device2.order == null ? -1
                                : device1.order.compareToIgnoreCase(device2.order));
            }
        }

        return unformatted;
    }

    /**
     * List of services to be included when building a scene.
     * Entrance devices cannot be included in a scene.
    */
    @NonNull
    private static List<DeviceItem> getFilteredSceneDeviceItems(@NonNull SavantData data) {
        List<DeviceItem> devices = new ArrayList<>();
        boolean hasLighting = false;
        boolean hasShade = false;
        boolean hasFan = false;
        boolean hasClimate = false;
        boolean hasGarageDoor = false;
        boolean hasDoorLock = false;

        // The flags below let at most one device of each single-entry type (lighting, shade, fan,
        // climate, garage door, door lock) into the list. Once a flag is set, later devices of
        // that type skip its branch and fall through to the later tests, so they are added only if
        // they pass the AV test.
        List<SavantDevice> rootServices = data.getAllDevices();

        for (SavantDevice rootService : rootServices) {
            boolean supportedService = false;

            if (!hasLighting && ServiceTypes.isLighting(rootService)) {
                hasLighting = true;
                supportedService = true;
            } else if (!hasShade && ServiceTypes.isShade(rootService)) {
                hasShade = true;
                supportedService = true;
            } else if (!hasFan && ServiceTypes.isFan(rootService)) {
                hasFan = true;
                supportedService = true;
            } else if (!hasClimate && ServiceTypes.isClimate(rootService)) {
                hasClimate = true;
                supportedService = true;
            } else if(!hasGarageDoor && ServiceTypes.isGarageDoor(rootService)) {
                hasGarageDoor = true;
                supportedService = true;
            } else if(!hasDoorLock && ServiceTypes.isDoorLock(rootService)) {
                hasDoorLock = true;
                supportedService = true;
            } else if (ServiceTypes.isAV(rootService)) {
                // Every AV device is included, except that a SONOS device is included only when
                // SceneUtils reports SONOS editing as supported. Types matched by no branch are
                // left out.
                supportedService = !ServiceTypes.isSONOS(rootService) ||
                        SceneUtils.isSonosEditSupported();
            }

            if (supportedService) {
                devices.add(new DeviceItem(rootService));
            }
        }

        return devices;
    }

    /**
     * List of Savant devices that appear in the scene editor.
     */
    public static List<DeviceItem> getScenesDeviceItems(@NonNull Context context, @NonNull SavantData data) {
        // Filtering runs first, so only the chosen devices are then named, iconed and sorted
        // against the shared services.
        return getSceneServiceItem(context, getFilteredSceneDeviceItems(data));
    }

    public static boolean hasVolumeCommands(@NonNull Service service) {
        boolean hasVolCommands = false;
        // Returns true as soon as any request from the volume command list is among the service's
        // valid commands; with an empty command list the loop finds nothing and the result is
        // false.
        List<String> supportedCommands = service.getValidCommandString();
        for (RequestOption option : RequestFilters.allPossibleVolumeCommands) {
            hasVolCommands = supportedCommands.contains(option.request);
            if (hasVolCommands) {
                break;
            }
        }
        return hasVolCommands;
    }

    public static boolean containsActiveServices(@Nullable SavantDevice rootService) {
        if (null == rootService) {
            return false;
        }
        List<Service> activeServices = Savant.states.getServiceValues().getAllActiveServices();
        // True only if at least one of this device's services is in the global active list.
        Set<Service> intersection = rootService.intersectWithService(activeServices);
        return !intersection.isEmpty();
    }

    public static boolean shouldShowDistribution(FragmentActivity activity){
        SavantDevice completeGroup = getIntentCompleteDevice(activity);
        SavantDevice rootService = Savant.context.getSavantDevice();

        // Distribution is offered only when the complete group from the intent and the current
        // context device each have more than one service, and none of the current device's
        // services is active.
        return  completeGroup != null &&
                rootService != null &&
                completeGroup.services.size() > 1 &&
                rootService.services.size() > 1 &&
                !ServicesUtils.containsActiveServices(rootService);
    }

    public static SavantDevice getIntentCompleteDevice(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }

        Intent intent = activity.getIntent();
        // Reads the complete group that launchRoomService and launchHomeService store under this
        // key.
        return intent.getParcelableExtra("service_group_complete");
    }

    public static void powerToggleService(@NonNull Service service, boolean power) {
        // Power state is set by the request name alone; the request is sent at once and nothing is
        // returned to confirm it.
        SavantMessages.ServiceRequest serviceRequest = new SavantMessages.ServiceRequest(service);
        serviceRequest.request = power ? "PowerOn" : "PowerOff";
        Savant.control.sendMessage(serviceRequest);
    }

    public static void launchEntryService(@NonNull Context context, @NonNull Service service,
        boolean isAction, boolean isCameraFeed){

        Intent intentFragment = new Intent(context, EntryActivity.class);
        intentFragment.putExtra("service", service);
        intentFragment.putExtra("is_camera_feed", isCameraFeed);
        // NEW_TASK lets a non-activity context start the screen, and SINGLE_TOP reuses an entry
        // screen already on top.
        intentFragment.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle fragmentArgs = new Bundle();
        // A screen opened from an action does not auto-launch; otherwise it does. The camera flag
        // is sent both on the intent and in the fragment arguments.
        fragmentArgs.putBoolean("auto_launch", !isAction);
        fragmentArgs.putBoolean("is_camera_feed", isCameraFeed);
        intentFragment.putExtra("service_args", fragmentArgs);

        ContextCompat.startActivity(context, intentFragment,
                ActivityOptionsCompat.makeBasic().toBundle());
    }

    public static void launchRoomService(Context context, SavantDevice rootService, SavantDevice rootServiceComplete, Bundle args,
                                         boolean launchActive, boolean animation, boolean distribute, boolean isLaunchOnMedia,
                                         boolean forceGroup) {
        Intent intentFragment;
        final Room room;
        // The room is resolved from the zone of the service that serves the current context room,
        // not from the context room itself.
        Service service = rootService.getServiceInRoom(Savant.context.getRoom());

        room = Savant.context.getCompleteRoom(service.zone);

        // When no complete room is known for the zone, a Room built from the zone name is used, so
        // later steps always get a non-null room.
        Room nullSafeRoom = room != null ? room : new Room(service.zone);
        // The result is the flag passed on as "service_needs_distribution". If launchActive is
        // true it is false and nothing is powered on. If distribute came in false it is true and
        // powerOnDevice is skipped by short-circuit. If distribute came in true, powerOnDevice
        // runs and the flag is true only when no power-on request was sent. For example,
        // launchActive false, distribute true and a single-service AV device gives a power-on
        // request and a final flag of false. The complete group is powered instead of the root
        // unless forceGroup is set or the complete group is null.
        distribute = !launchActive && (!distribute || !powerOnDevice(forceGroup || rootServiceComplete == null ? rootService : rootServiceComplete, nullSafeRoom));

        // Determines whether we should launch a dedicated Fragment for this service
        Class nextFragment = ServiceFragmentUtils.getServiceFragment(rootService, nullSafeRoom);

        // A dedicated fragment wins over every activity branch below, and the early return skips
        // the intent extras set there.
        if (nextFragment != null) {
            ScreenBuilder screenBuilder = new ScreenBuilder(nextFragment).withActivity(BaseFragmentSlidingActivity.class);

            MviArgs args1 = ServiceFragmentUtils.getArgumentsForFragment(nextFragment, nullSafeRoom, rootService, rootServiceComplete, distribute);
            if (args1 != null) {
                screenBuilder.withArguments(args1);
            }

            screenBuilder.build().startActivity(context);

            return;
        }

        if (ServiceTypes.isTrigger(rootService)) {
            intentFragment = new Intent(context, RelayServiceActivity.class);
        } else if (ServiceTypes.isClimate(rootService)) {
            intentFragment = new Intent(context, ClimateControlActivity.class);
            intentFragment.putExtra("service_room", nullSafeRoom);
        } else if (ServiceTypes.isPoolSpa(rootService)) {
            intentFragment = new Intent(context, ServiceActivity.class);
            intentFragment.putExtra("service_room", nullSafeRoom);
            if (args == null) {
                args = new Bundle();
            }
            // Pool/spa screens get the room both as an intent extra and inside the service
            // arguments, creating the arguments bundle if the caller passed none.
            args.putParcelable("service_room", nullSafeRoom);
        } else if (ServiceTypes.isAV(rootService)) {
            if (launchActive) {
                // With launchActive, the AV device is swapped for its active counterpart with the
                // same identifier; if none is active, nothing is launched.
                rootService = SavantDevice.devicesForServicesById(Savant.states.getServiceValues().getAllActiveServices())
                        .get(rootService.identifier);
                if (rootService != null) {
                    intentFragment = new Intent(context, ServiceActivity.class);
                } else {
                    return;
                }
            } else {
                intentFragment = new Intent(context, ServiceActivity.class);
            }
        } else if (ServiceTypes.isEntry(rootService)) {
            intentFragment = new Intent(context, EntryActivity.class);
            // The entry screen receives the single service resolved for the room, not the whole
            // device group.
            intentFragment.putExtra("service", service);
        } else {
            intentFragment = new Intent(context, ServiceActivity.class);
        }

        if (intentFragment != null) {
            if (isLaunchOnMedia) {
                // Launching from media moves the app's context room to the service's room before
                // the screen opens.
                Savant.context.setRoom(nullSafeRoom);
            }

            intentFragment.putExtra("service_group", rootService);
            intentFragment.putExtra("service_group_complete", rootServiceComplete);
            intentFragment.putExtra("service_args", args);
            // The extra keys here are the ones read back by the launched screens, such as
            // getIntentCompleteDevice.
            intentFragment.putExtra("service_needs_distribution", distribute);

            ActivityOptionsCompat options = ActivityOptionsCompat.makeBasic();

            if (animation) {
                // Passing zero for both animation resources replaces the default transition with
                // none.
                options.update(ActivityOptionsCompat.makeCustomAnimation(context, 0, 0));
            }

            ContextCompat.startActivity(context, intentFragment, options.toBundle());
        }
    }

    public static void launchHomeService(@NonNull Context context, @NonNull SavantDevice rootService, @Nullable SavantDevice rootServiceComplete, String zone,
                                         Bundle args, Room room, boolean launchActive, boolean animation, boolean forceHomeScope, boolean forceGroup) {

        Intent intentFragment;
        // This uses the same rule as in launchRoomService with no room, so only a single-room,
        // single-service non-SONOS AV device can be powered on. As an example, launchActive true
        // always gives false, which is the case when launchSonosService calls this method.
        forceHomeScope = !launchActive && (!forceHomeScope || !powerOnDevice(forceGroup || rootServiceComplete == null ? rootService : rootServiceComplete, null));

        Class nextFragment = ServiceFragmentUtils.getServiceFragment(rootService, null);

        if (nextFragment != null) {
            ScreenBuilder screenBuilder = new ScreenBuilder(nextFragment).withActivity(BaseFragmentSlidingActivity.class);

            MviArgs args1 = ServiceFragmentUtils.getArgumentsForFragment(nextFragment, null, rootService, rootServiceComplete, forceHomeScope);
            if (args1 != null) {
                screenBuilder.withArguments(args1);
            }

            screenBuilder.build().startActivity(context);

            return;
        }

        // SONOS is checked before the generic branches. With no room and exactly one room on the
        // device, control passes to launchSonosService, which calls back here with a room and
        // launchActive true, so the second call ends in the ServiceActivity branch (or a fragment)
        // and cannot recurse again. With several rooms the groups screen opens after the first
        // service is set as the current LMQ service.
        if (ServiceTypes.isSONOS(rootService)) {
            if (room == null) {
                if (rootService.rooms.size() == 1) {
                    Room sonosRoom = new Room(rootService.rooms.iterator().next());
                    launchSonosService(context, sonosRoom, rootService);
                    return;
                } else {
                    Savant.images.setCurrentLMQService(rootService.services.get(0));
                    intentFragment = new Intent(context, SonosGroupsActivity.class);
                }
            } else {
                intentFragment = new Intent(context, ServiceActivity.class);
            }
        } else if (ServiceGrouping.isClimateService(rootService.serviceID, true)) {
            intentFragment = new Intent(context, ClimateControlActivity.class);
            if (args == null) {
                args = new Bundle();
            }
            args.putString("service_zone", zone);
        } else if (ServiceTypes.isSecurity(rootService)) {
            intentFragment = new Intent(context, ServiceActivity.class);
            if (args == null) {
                args = new Bundle();
            }
            args.putBoolean("security_show_room_status", true);
        } else if (ServiceTypes.isTrigger(rootService)) {
            intentFragment = new Intent(context, RelayServiceActivity.class);
        } else if (ServiceTypes.isEntry(rootService)) {
            intentFragment = new Intent(context, EntryActivity.class);
            intentFragment.putExtra("service", rootService.getFirstService());
        } else if (!launchActive && rootService.rooms.size() == 1) {
            intentFragment = new Intent(context, ServiceActivity.class);
        } else if (ServiceTypes.isAV(rootService) && launchActive) {
            // As in the room path, launchActive replaces the device with the active device of the
            // same identifier, or launches nothing if none is active.
            rootService = SavantDevice.devicesForServicesById(Savant.states.getServiceValues().getAllActiveServices())
                    .get(rootService.identifier);
            if (rootService != null) {
                intentFragment = new Intent(context, ServiceActivity.class);
            } else {
                return;
            }
        } else {
            intentFragment = new Intent(context, ServiceActivity.class);
        }

        if (intentFragment != null) {
            intentFragment.putExtra("service_group", rootService);
            intentFragment.putExtra("service_group_complete", rootServiceComplete);
            intentFragment.putExtra("service_args", args);
            intentFragment.putExtra("service_needs_distribution", forceHomeScope);

            ActivityOptionsCompat options = ActivityOptionsCompat.makeBasic();

            if (animation) {
                options.update(ActivityOptionsCompat.makeCustomAnimation(context, 0, 0));
            }

            ContextCompat.startActivity(context, intentFragment, options.toBundle());
        }
    }

    public static void launchMusicStreamers(Context context){

        new ScreenBuilder(MusicStreamersFragment.class)
            .withActivity(BaseFragmentSlidingActivity.class)
            .build().startActivity(context);

    }

    public static void launchSonosService(@NonNull Context context, @NonNull Room room, @NonNull SavantDevice sonosService) {
        // Use the Sonos group already active in this room, if any
        SavantDevice activeSonosGroup = MediaUtils.getActiveSonosDeviceForRoom(Savant.states.getGlobalValues().getSonosGroups(), room);
        if (activeSonosGroup == null) {
            List<Service> avServices = sonosService.getAVServicesForRoom(room);
            if (!avServices.isEmpty()) {
                // With no active group, the room's first AV service becomes the device and is
                // powered on. If the room has no AV services, the original device is launched
                // without a power request.
                sonosService = new SavantDevice(avServices.get(0));
                powerToggleService(sonosService.getFirstService(), true);
            }
        } else {
            // Sonos group already active in this room, but different service
            List<Service> availableServices = activeSonosGroup.getAVServicesForRoom(room);
            if (!availableServices.isEmpty()) {
                Service nextService = availableServices.get(0);
                // With an active group, its first AV service for the room is used without a power
                // request, falling back to the whole group when the room has none.
                sonosService = new SavantDevice(nextService);
            } else {
                sonosService = activeSonosGroup;
            }
        }

        // Launch
        launchHomeService(context, sonosService, sonosService, sonosService.alias, null, room, true, false, true, false);
    }

    static void startNowPlayingActivity(Context context, @Nullable Room defaultRoom, boolean animation) {
        Intent intent = new Intent(context, NowPlayingActivity.class);
        if (defaultRoom != null) {
            intent.putExtra("room_scope", defaultRoom);
        }

        ActivityOptionsCompat options = ActivityOptionsCompat.makeBasic();
        // The animation flag selects the resources as follows: true gives 0 for both enter and
        // exit, so no transition, while false gives fade_in and fade_out.
        options.update(ActivityOptionsCompat.makeCustomAnimation(context, animation ? 0 : R.anim.fade_in, !animation ? R.anim.fade_out : 0));
        ContextCompat.startActivity(context, intent, options.toBundle());
    }

    public static void launchServiceCurrentlyPlaying(Context context, Room room, boolean animation) {
        Bundle bundle = new Bundle();
        // Tells the opened service screen that it was reached from the now playing shortcut.
        bundle.putBoolean("start_now_playing_service_opened", true);

        if (room == null) {
            List<SavantDevice> services = SavantDevice.devicesForServices(Savant.states.getServiceValues().getAllActiveServices());
            // One active device opens its own screen; zero or several open the now playing list
            // instead.
            if (services.size() == 1) {
                SavantDevice activeService = services.get(0);

                if (ServiceTypes.isSONOS(activeService)) {
                    // A SONOS device with several active services goes to now playing, and one
                    // with a single service opens that service in its zone without animation. A
                    // SONOS device with no services opens nothing.
                    if (activeService.services.size() > 1) {
                        startNowPlayingActivity(context, null, animation);
                    } else if (activeService.services.size() == 1){
                        Service activeMediaService = activeService.getFirstService();
                        DeviceItem deviceItem = new DeviceItem(new SavantDevice(activeMediaService), new SavantDevice(activeMediaService), true);
                        launchHomeService(context, deviceItem.device, deviceItem.completeDevice,
                                deviceItem.scopeLabel, bundle, new Room(activeMediaService.zone), deviceItem.status, false, true, false);
                    }
                } else {
                    DeviceItem deviceItem = new DeviceItem(activeService, activeService, true);
                    // The home scope flag is true here, so launchHomeService may power the device
                    // on unless DeviceItem.status makes it launch the active service.
                    launchHomeService(context, deviceItem.device, deviceItem.completeDevice,
                            deviceItem.scopeLabel, bundle, null, deviceItem.status, animation, true, false);
                }
            } else {
                startNowPlayingActivity(context, null, animation);
            }
        } else {
            List<SavantDevice> services = SavantDevice.devicesForServices(Savant.states.getServiceValues().getActiveServiceList(room));
            if (services.size() == 1) {
                DeviceItem deviceItem = new DeviceItem(services.get(0), services.get(0), true);
                // The room path launches with distribution requested and the launch-on-media flag
                // set, so the context room is updated before the screen opens.
                launchRoomService(context, deviceItem.device, deviceItem.completeDevice, bundle, deviceItem.status, false, true, true, false);
            } else {
                startNowPlayingActivity(context, room, animation);
            }
        }
    }

    public static boolean allDiscrete(@NonNull List<Service> services){
        // An empty or null list counts as not discrete; otherwise every service must have discrete
        // volume.
        if (services == null || services.isEmpty()) return false;

        boolean isDiscrete = true;
        for (Service service : services) {
            if (!service.hasDiscreteVolume){
                isDiscrete = false;
            }
        }
        return isDiscrete;
    }

    public static boolean mustShowPickerToSelectDevices(FragmentActivity fragmentActivity,
                                                        BottomSheetSimple<DeviceItem> multipleSelectionDialog,
                                                        BottomSheetSimple.BottomSheetListener<DeviceItem> listener,
                                                        @NonNull ServiceEntry entry) {
        List<DeviceItem> multiSelectionList = entry.devices;
        SavantDevice rootService = entry.getSavantDevice();
        // Returns true only when a picker was actually shown, so the caller can skip its own
        // launch in that case.
        boolean isMulti = multiSelectionList.size() > 1;

        if (isMulti) {
            // Entry devices use the green indicator for both the selected and the active state.
            if (ServiceTypes.isEntry(rootService)) {
                showPickerToSelectDevices(fragmentActivity, multipleSelectionDialog, listener, multiSelectionList,
                        R.drawable.green_circle_indicator,
                        R.drawable.green_circle_indicator);
            } else if (ServiceTypes.isEnvironmental(rootService) ||
                    ServiceTypes.isSONOS(rootService) ||
                    ServiceTypes.isCustomCommand(rootService)) {
                // Environmental, SONOS and custom command services with several devices open
                // without a picker, so the result is false.
                isMulti = false;
            } else {
                showPickerToSelectDevices(fragmentActivity, multipleSelectionDialog, listener, multiSelectionList);
            }
        }

        return isMulti;
    }

    public static void showPickerToSelectDevices(FragmentActivity fragmentActivity,
                                                 BottomSheetSimple<DeviceItem> multipleSelectionDialog,
                                                 BottomSheetSimple.BottomSheetListener<DeviceItem> listener,
                                                 List<DeviceItem> multiSelectionList) {
        showPickerToSelectDevices(fragmentActivity, multipleSelectionDialog, listener, multiSelectionList,
                R.drawable.light_circle_indicator,
                R.drawable.light_halo_indicator);
    }

    public static void showPickerToSelectDevices(FragmentActivity fragmentActivity,
                                                 BottomSheetSimple<DeviceItem> multipleSelectionDialog,
                                                 BottomSheetSimple.BottomSheetListener<DeviceItem> listener,
                                                 List<DeviceItem> multiSelectionList,
                                                 @DrawableRes int selected, @DrawableRes int active) {
        // A sheet built here is used only for this call; the caller's reference is not updated, so
        // a new one is built each time null is passed.
        if (multipleSelectionDialog == null) {
            Resources resources = fragmentActivity.getResources();
            multipleSelectionDialog = new BottomSheetSimple<DeviceItem>()
                .setItemHeight(DimenUtils.rows(fragmentActivity, 6))
                .setItemImageSize(resources.getDimensionPixelSize(R.dimen.row01))
                .setItemTextSize(resources.getDimensionPixelSize(R.dimen.body))
                .setItemActiveImageDrawable(ResourcesCompat.getDrawable(resources, selected, null))
                .setItemPartiallyActiveImageDrawable(ResourcesCompat.getDrawable(resources, active, null))
                .setListDividerMargin(DimenUtils.columns(fragmentActivity, 4))
                .setListFadeLength(DimenUtils.rows(fragmentActivity, 2))
                .setListMarginTop(DimenUtils.rows(fragmentActivity, 28))
                .setListMarginBottom(DimenUtils.rows(fragmentActivity, 3));
        }

        // The items and listener are set on every call, so a reused sheet shows the current list.
        multipleSelectionDialog.setSheetItems(multiSelectionList)
            .setListener(listener)
            .showDialog(fragmentActivity.getSupportFragmentManager());
    }

    // Returns true only when a power-on request was sent, and only AV devices can get one.
    private static boolean powerOnDevice(SavantDevice serviceGroup, @Nullable Room room) {
        Service rootService = serviceGroup.getFirstService();

        if (room == null) {
            if (ServiceTypes.isAV(serviceGroup) && !ServiceTypes.isSONOS(serviceGroup)) {
                // Without a room, only a non-SONOS AV device with exactly one room and one service
                // is powered on, because there is no room to choose a service by.
                if (serviceGroup.rooms.size() == 1 && serviceGroup.services.size() == 1) {
                    powerToggleService(serviceGroup.getFirstService(), true);
                    return true;
                }
            }
        } else {
            if (ServiceTypes.isAV(serviceGroup)) {
                // A single-service group is powered on whether or not it is already active.
                if (serviceGroup.services.size() == 1) {
                    powerToggleService(rootService, true);
                    return true;
                }

                // Picks the service whose zone matches the room name, keeping the first service if
                // none match.
                for (Service service : serviceGroup.services) {
                    if (service.zone.equals(room.name)) {
                        rootService = service;
                        break;
                    }
                }

                // A service that is already active is not sent a second power request, and false
                // is returned so the caller treats it as not powered on.
                if (!Savant.states.getServiceValues().getAllActiveServices().contains(rootService)) {
                    powerToggleService(rootService, true);
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }
}
