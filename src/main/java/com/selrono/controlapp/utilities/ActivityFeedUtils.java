/*
 * Builds the now-playing text for the activity feed and decides which screen to open when that
 * feed entry is tapped. Both methods read the active services, either for one room or, when the
 * room is null, for the whole home, and group them into devices. They then branch on whether there
 * is one device or several, and on whether the device is Sonos. For a single device the text comes
 * from NowPlayingUtils; for several devices a summary of device names and rooms is built instead.
 */
package com.selrono.controlapp.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.selrono.Savant;
import com.selrono.control.utility.AliasUtils;
import com.selrono.control.utility.ListUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.services.DeviceItem;
import com.selrono.controlapp.services.HomeDataHelper;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.state.NowPlayingValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.msgpack.annotation.NotNullable;

public final class ActivityFeedUtils {

    /*
     * Returns a LMQ "Now Playing" message for display in the feed or in processing dialogs.
     *
     * @param context the context
     * @param room the room to display - can be null for no room
     * @return pair
     *          first: pair
     *              first: main text
     *              second: sub text
     *          second: is pause - used to show occupancy mode
     */
    @NotNullable
    public static Pair<Pair<String, String>, Boolean> getNowPlayingMessage(Context context, Room room) {
        if (context == null)
            return null;

        // Headline and subhead stay null when nothing is active. isPause starts as true, so an
        // empty result reports paused.
        String headline = null;
        String subhead = null;
        boolean isPause = true;

        boolean nullRoom = room == null;

        // A null room means the home-wide view, which uses every active service; otherwise only
        // services active in that room are used. Either way the services are grouped into
        // SavantDevice entries.
        final List<SavantDevice> services = nullRoom ? SavantDevice.devicesForServices(Savant.states.getServiceValues().getAllActiveServices()) : SavantDevice.devicesForServices(Savant.states.getServiceValues().getActiveServiceList(room));
        if (!services.isEmpty()) {
            if (services.size() == 1) {
                final SavantDevice device = services.get(0);

                String name = AliasUtils.getDeviceOrServiceName(device);
                List<String> rooms = new ArrayList<>(device.rooms);
                Collections.sort(rooms, String::compareTo);
                // In the home-wide view, an audio device playing in two or more rooms shows its
                // room list instead of track info. The rooms are sorted first, so Kitchen and Den
                // are listed as Den, Kitchen, then joined by ListUtils.join with a limit of 3 and
                // the "and" and "more rooms" strings.
                boolean manyRooms = rooms.size() > 1;
                boolean audioDevice = ServiceTypes.isSMS(device.getFirstService()) ||
                        ServiceTypes.isSONOS(device.getFirstService()) ||
                        ServiceTypes.isSavantMusic(device.getFirstService());
                if (nullRoom && manyRooms && audioDevice) {
                    headline = context.getString(R.string.is_on_in, name, ListUtils.join(rooms, 3, ", ", context.getString(R.string.and), context.getString(R.string.more_rooms)));
                } else {
                    // For a Sonos device with several services, the headline is kept only if every
                    // non-empty now-playing string matches. The first mismatch clears it and stops
                    // the loop: "Song A" then "Song A" keeps "Song A", while "Song A" then "Song
                    // B" clears it and triggers the fallback below. subhead and isPause come from
                    // the last service visited.
                    if (ServiceTypes.isSONOS(device) && device.services.size() > 1){
                        // Keep the now playing text only if all services agree on it
                        for (Service service : device.services) {
                            String nowPlaying = NowPlayingUtils.getLMQNowPlayingStringForService(service);
                            subhead = NowPlayingUtils.getSubtitleMessage(service);
                            isPause = NowPlayingValues.getCurrentPauseStatus(service);
                            if (!TextUtils.isEmpty(nowPlaying)) {
                                if (TextUtils.isEmpty(headline)) {
                                    headline = nowPlaying;
                                } else if (!nowPlaying.equals(headline)) {
                                    headline = null;
                                    break;
                                }
                            }
                        }

                    } else {
                        isPause = NowPlayingValues.getCurrentPauseStatus(device);
                        headline = NowPlayingUtils.getLMQNowPlayingStringForService(device);
                        subhead = NowPlayingUtils.getSubtitleMessage(device);
                    }

                    // With no now-playing text, the fallback is an "is on" message naming the
                    // device, with rooms added only in the home-wide view. The subhead is cleared
                    // so a subtitle never appears under this generic line.
                    if (TextUtils.isEmpty(headline)) {
                        if (nullRoom && !rooms.isEmpty()) {
                            headline = context.getString(R.string.is_on_in, name, ListUtils.join(rooms, 3, ", ", context.getString(R.string.and), context.getString(R.string.more_rooms)));
                        } else {
                            headline = context.getString(R.string.is_on, name);
                        }
                        subhead = null;
                    }
                }
            } else {
                // Multiple devices: a single name with its rooms, or all names together
                Set<String> names = new HashSet<>();
                Set<String> rooms = new HashSet<>();

                // Devices with an empty name are skipped, and so are their rooms. The sets drop
                // duplicates, so two devices both named TV count as one name and take the
                // single-name branch.
                for (SavantDevice device : services) {
                    String deviceName = AliasUtils.getDeviceOrServiceName(device);
                    if (!TextUtils.isEmpty(deviceName)) {
                        names.add(deviceName);
                        rooms.addAll(device.rooms);
                    }
                }

                // If every device name was empty, the set is empty, neither branch runs and the
                // headline stays null. Names and rooms are sorted before joining, so the order
                // does not depend on set iteration.
                if (names.size() == 1) {
                    String name = names.iterator().next();

                    List<String> listRooms = new ArrayList<>(rooms);
                    Collections.sort(listRooms, String::compareTo);
                    headline = context.getString(R.string.is_on_in, name, ListUtils.join(listRooms, 3, ", ", context.getString(R.string.and), context.getString(R.string.more_rooms)));
                } else if (names.size() > 1) {
                    List<String> listNames = new ArrayList<>(names);
                    Collections.sort(listNames, String::compareTo);
                    headline = context.getString(R.string.are_on, ListUtils.join(listNames, 3, ", ", context.getString(R.string.and), context.getString(R.string.more)));
                }
            }
        }

        // isPause changes only on the single-device paths that read now-playing status. Results
        // for several devices, or for the multi-room audio case, always report true.
        return Pair.create(Pair.create(headline, subhead), isPause);
    }

    /**
     * Opens the screen for whatever is playing. When a single service can be identified, that
     * service's screen opens; otherwise the now-playing activity opens, scoped to the room or to
     * the whole home. Every service screen launched here gets the same extras, with the
     * now-playing flag set to true.
     */
    public static void launchServiceCurrentlyPlaying(Activity context, HomeDataHelper homeData, Room room, boolean singleServicesOnly) {
        Bundle extras = new Bundle();
        extras.putBoolean("start_now_playing_service_opened", true);

        // In the home-wide view, zero devices or several devices both fall to the now-playing
        // activity below.
        if (room == null) {
            final List<SavantDevice> services = SavantDevice.devicesForServices(Savant.states.getServiceValues().getAllActiveServices());
            if (services.size() == 1) {

                final SavantDevice device = services.get(0);
                // For a single Sonos device with singleServicesOnly set, the first service whose
                // now-playing has a song or artist opens, scoped to that service's zone. If no
                // service qualifies, nothing is launched. Without the flag, the now-playing
                // activity opens as long as the device has any services.
                if (ServiceTypes.isSONOS(device)) {
                    if (singleServicesOnly) {
                        for (final Service service : device.services) {
                            if (NowPlayingUtils.containsSongOrArtist(service)) {
                                SavantDevice singleDevice = new SavantDevice(service);
                                SavantDevice completeDevice = homeData.getDeviceById(service.getIdentifier());
                                DeviceItem deviceItem = new DeviceItem(singleDevice, completeDevice, true);
                                ServicesUtils.launchHomeService(context, deviceItem.device, deviceItem.completeDevice, deviceItem.scopeLabel, extras, new Room(service.zone), deviceItem.status, false, true, false);
                                return;
                            }
                        }
                    } else {
                        if (device.services.size() > 0) {
                            ServicesUtils.startNowPlayingActivity(context, null, false);
                        }
                    }
                } else {
                    // A non-Sonos device that spans more than one distinct service ID cannot map
                    // to one screen, so the now-playing activity opens. Otherwise the device's own
                    // screen opens with no room scope.
                    if (hasMultipleUniqueServiceIDs(device.services)) {
                        ServicesUtils.startNowPlayingActivity(context, null, false);
                    } else {
                        DeviceItem completeDeviceItem = new DeviceItem(device, homeData.getDeviceById(device.identifier), true);
                        ServicesUtils.launchHomeService(context, completeDeviceItem.device, completeDeviceItem.completeDevice, completeDeviceItem.scopeLabel, extras, null, completeDeviceItem.status, false, false, false);
                    }
                }
            } else {
                ServicesUtils.startNowPlayingActivity(context, null, false);
            }
        } else {
            List<SavantDevice> devices = SavantDevice.devicesForServices(Savant.states.getServiceValues().getActiveServiceList(room));

            // Inside a room, exactly one device opens that room's service screen directly; zero or
            // several devices open the room's now-playing activity.
            if (devices.size() == 1) {
                DeviceItem completeDeviceItem = new DeviceItem(devices.get(0), homeData.getDeviceById(devices.get(0).identifier), true);
                ServicesUtils.launchRoomService(context, completeDeviceItem.device, completeDeviceItem.completeDevice, extras, completeDeviceItem.status, false, false, true, false);
            } else {
                ServicesUtils.startNowPlayingActivity(context, room, false);
            }
        }
    }

    /**
     * Counts distinct serviceID values. Duplicates collapse, so two services sharing one ID give
     * false and three services with two IDs give true.
     */
    private static boolean hasMultipleUniqueServiceIDs(List<Service> services) {
        Set<String> uniqueIds = new HashSet<>();
        for (Service service : services) {
            uniqueIds.add(service.serviceID);
        }
        return uniqueIds.size() > 1;
    }
}
