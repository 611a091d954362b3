/*
 * Builds, on a background thread, the sorted list of now-playing cards for one room or, when no
 * room is given, for the whole home. Active services are turned into devices. Sonos devices are
 * resolved through the shared Sonos group state into their active Sonos devices, and other devices
 * give one card each. Each card's volume, pause, mute, discrete-volume, text, artwork and
 * transport fields are filled by refreshNowPlayingInfoForDevice from the shared Savant.states
 * values, and the finished list is sorted by display name.
 */
package com.selrono.controlapp.nowplaying;

import android.content.Context;

import com.selrono.Savant;
import com.selrono.control.media.MediaUtils;
import com.selrono.control.media.SonosGroup;
import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.controlapp.utilities.NowPlayingUtils;
import com.selrono.controlapp.utilities.SavantUtils;
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.state.NowPlayingValues;
import com.selrono.core.state.StateManager;
import com.selrono.elements.data.SimpleAsyncLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NowPlayingLoader extends SimpleAsyncLoader<List<NowPlayingItem>> {

    /**
     * Room the list is limited to; null means every active service in the home is listed.
     */
    private Room mScope;

    public NowPlayingLoader(Context context, Room scope) {
        super(context);

        mScope = scope;
    }

    @Override
    public List<NowPlayingItem> loadInBackground() {
        List<NowPlayingItem> items = new ArrayList<>();

        // With a scope only that room's active services count; without one, all active services in
        // the home are used.
        List<Service> nowPlayingServices = mScope != null
            ? Savant.states.getServiceValues().getActiveServiceList(mScope)
            : Savant.states.getServiceValues().getAllActiveServices();
        List<SavantDevice> devices = SavantDevice.devicesForServices(nowPlayingServices);
        for (SavantDevice device : devices) {
            if (ServiceTypes.isSONOS(device)) {
                List<SonosGroup> sonosGroups = Savant.states.getGlobalValues().getSonosGroups();

                // Scoped: at most one card, for the active Sonos device found for this device's
                // first room. Unscoped: one card for each active Sonos device across all groups.
                if (mScope != null) {
                    // Only want the selected room to be considered
                    Room selectedRoom = new Room(device.rooms.iterator().next());
                    // Filter out Sonos groups that are not in the selected room
                    SavantDevice sonosDevice = MediaUtils.getActiveSonosDeviceForRoom(sonosGroups, selectedRoom);
                    // Not playing in the given scope
                    if (sonosDevice == null) continue;
                    // transportCommands comes from the Sonos group device, while completeDevice is
                    // built from the Sonos service ID.
                    NowPlayingItem item = new NowPlayingItem(sonosDevice);
                    item.transportCommands = NowPlayingUtils.getTransportItems(sonosDevice);
                    item.completeDevice = new SavantDevice(Service.fromServiceID("SVC_AV_SONOS"));
                    NowPlayingUtils.tagSupportVolumeFlag(item);
                    refreshNowPlayingInfoForDevice(getContext(), item);
                    items.add(item);
                } else {
                    List<SavantDevice> sonosDevices = MediaUtils.getActiveSonosDevices(sonosGroups);
                    // A null list means there are no active Sonos devices, so this device adds no
                    // cards.
                    if (sonosDevices == null) continue;

                    // Create a basic service for the additional groups
                    SavantDevice basicService = new SavantDevice(Service.fromServiceID("SVC_AV_SONOS"));
                    for (SavantDevice sonosDevice : sonosDevices) {
                        NowPlayingItem item = new NowPlayingItem(sonosDevice);
                        item.transportCommands = NowPlayingUtils.getTransportItems(sonosDevice);
                        // All unscoped Sonos cards share the one basicService instance as
                        // completeDevice, so changing it through one card changes it for all of
                        // them.
                        item.completeDevice = basicService;
                        NowPlayingUtils.tagSupportVolumeFlag(item);
                        refreshNowPlayingInfoForDevice(getContext(), item);
                        items.add(item);
                    }
                }

            } else {
                NowPlayingItem item = new NowPlayingItem(device);
                // completeDevice wraps the device's wildcarded service rather than the device
                // itself.
                item.completeDevice = new SavantDevice(item.device.getWildCardedService());
                NowPlayingUtils.tagSupportVolumeFlag(item);
                refreshNowPlayingInfoForDevice(getContext(), item);
                items.add(item);
            }
        }

        // Sorting ignores case, so "apple TV" and "Apple TV" compare equal and keep their relative
        // order, since Collections.sort is stable.
        Collections.sort(items, (o1, o2) -> compareNowPlayingItems(getContext(), o1, o2));

        return items;
    }

    /**
     * The sort key is the pretty name built from serviceID and brand; the result is negative, zero
     * or positive, as with compareToIgnoreCase.
     */
    public static int compareNowPlayingItems(Context context, NowPlayingItem lhs, NowPlayingItem rhs) {
        return SavantUtils.getPrettyNameForService(context, lhs.device.serviceID, lhs.device.brand)
                .compareToIgnoreCase(SavantUtils.getPrettyNameForService(context, rhs.device.serviceID,
                        rhs.device.brand));
    }

    /**
     * Fills the card's live-state fields from item.device. item.device.rooms must hold at least
     * one room, otherwise iterator().next() throws NoSuchElementException.
     */
    public static void refreshNowPlayingInfoForDevice(Context context, NowPlayingItem item) {
        SavantDevice device = item.device;
        final StateManager.VolumeValues values = Savant.states.getVolumeValues();

        Room scope = new Room(device.rooms.iterator().next());
        // Multi-room and Sonos devices read the group volume of the first room, and single-room
        // devices read that room's volume. Either reading is doubled, so a reading of 25 becomes
        // 50.
        if (device.rooms.size() > 1 || ServiceTypes.isSONOS(device)) {
            item.volume = values.getGroupVolume(scope) * 2;

        } else {
            item.volume = values.getVolume(scope) * 2;
        }

        item.isPaused = NowPlayingValues.getCurrentPauseStatus(device);

        // Muted only when every room reports muted; with room A muted and room B unmuted, the loop
        // sets false at B and stops.
        item.isMuted = true;
        for (String room : device.rooms) {
            if (!values.getMuteStatus(new Room(room))) {
                item.isMuted = false;
                break;
            }
        }

        // If not all services count as discrete, a Sonos device still gets discrete volume when
        // each of its services has hasDiscreteVolume; an empty service list leaves it true.
        item.discreteAvailable = ServicesUtils.allDiscrete(device.services);
        if (!item.discreteAvailable) {
            if (ServiceTypes.isSONOS(device)) {
                item.discreteAvailable = true;
                for (Service service : device.services) {
                    if (service.hasDiscreteVolume) continue;
                    item.discreteAvailable = false;
                    break;
                }
            }
        }

        item.nowPlayingInfo = NowPlayingUtils.getNowPlayingStringForService(context, device);
        item.artworkUrl = NowPlayingValues.getArtworkURI(device);
        // Replaces any transportCommands the caller set earlier with the commands for item.device.
        item.transportCommands = NowPlayingUtils.getTransportItems(device);
    }
}
