/*
 * Supplies the device-specific parts of the base volume controller: which device is current, which
 * rooms get volume rows, and how each row's mute and volume latches are wired. The device provider
 * reads the current device from Savant.context; a non-Sonos device is swapped for the full device
 * rebuilt from all active services, while a Sonos device passes through and is later mapped to its
 * group's active device in determineVolumeDevice. Each row's latch listeners refresh the adapter
 * and recompute the master mute and master volume from all rows. The @Subscribe overrides only
 * delegate to the base class, because Otto reads subscriber annotations from the methods declared
 * on the registered object's own class.
 */
package com.selrono.controlapp.nowplaying.volume;

import com.selrono.Savant;
import com.selrono.control.events.devices.SavantDeviceUpdateEvent;
import com.selrono.control.events.states.global.SonosGroupUpdateEvent;
import com.selrono.control.events.states.service.ActiveServiceListStateEvent;
import com.selrono.control.events.states.volume.MuteStateEvent;
import com.selrono.control.events.states.volume.VolumeValueStateEvent;
import com.selrono.control.media.MediaUtils;
import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.state.StateManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class VolumeViewController extends BaseVolumeViewController {

    public VolumeViewController() {
        initialize();
    }

    public VolumeViewController(EventListener listener) {
        super(listener);
        initialize();
    }

    @Override
    protected SavantDevice getCompleteActiveDevice(SavantDevice activeDevice) {
        // Builds an identifier-to-device map from every active service and looks up the given
        // device's identifier, so the result is null when that device has no active service.
        Collection<Service> services = Savant.states.getServiceValues().getAllActiveServices();
        Map<String, SavantDevice> devices = SavantDevice.devicesForServicesById(services);
        return devices.get(activeDevice.identifier);
    }

    @Override
    protected DeviceProvider createDeviceProvider() {
        return () -> {
            final SavantDevice device = Savant.context.getSavantDevice();
            // Null passes through unchanged, and Sonos devices are kept as they are because their
            // volume device is resolved through the Sonos groups instead.
            return device == null || ServiceTypes.isSONOS(device) ? device : getCompleteActiveDevice(device);
        };
    }

    @Override
    protected List<Room> getVolumeDeviceRooms(SavantDevice device) {
        ArrayList<Room> rooms = new ArrayList<>();
        for (Service service : device.services) {
            // Only services with volume commands produce a row, one per service, so two such
            // services in the same zone give two rooms with the same zone.
            if (ServicesUtils.hasVolumeCommands(service))
                rooms.add(new Room(service.zone));
        }
        return rooms;
    }

    /**
     * Resolves the device whose volume is controlled. For Sonos this is the active Sonos device
     * for the room of the device's first service.
     */
    @Override
    protected SavantDevice determineVolumeDevice(SavantDevice device) {
        if (device == null) return null;
        if (ServiceTypes.isSONOS(device)) {
            Room room = new Room(device.getFirstService().zone);
            // The room is taken from the first service only, and the resulting device replaces the
            // argument, which may leave it null.
            device = MediaUtils.getActiveSonosDeviceForRoom(Savant.states.getGlobalValues().getSonosGroups(), room);
        }
        return device;
    }

    /**
     * Builds the now playing item for a room, with its mute and volume latches.
     */
    @Override
    protected NowPlayingItem createNowPlayingItem(SavantDevice device, Room room, StateManager.ServiceValues serviceValues, StateManager.VolumeValues volumeValues) {
        NowPlayingItem item = new NowPlayingItem(room);
        List<Service> servicesForRoom = device.getServicesForRoom(room);
        item.initializeLatches();

        item.muteLatcher.setStateValue(volumeValues.getMuteStatus(room));
        item.muteLatcher.setValueSender(item::setServiceMute);
        item.muteLatcher.setUpdateListener((muted, source) -> {
            getAdapter().notifyDataSetChanged();
            setMasterMute(isMuteOnInAllRooms());
        });

        // The state volume is doubled before it enters the latch, e.g. a stored 20 becomes 40, and
        // getAverageVolume averages these doubled values.
        item.volumeLevelLatcher.setStateValue(volumeValues.getVolume(room) * 2);
        item.volumeLevelLatcher.setValueSender(item::setDiscreteVolume);
        item.volumeLevelLatcher.setUpdateListener((volume, userInteraction) -> {
            // Updates from state refresh every row and animate the master slider, while user drags
            // only move the master slider at once without rebinding the rows.
            if (!userInteraction) {
                getAdapter().notifyDataSetChanged();
                setMasterVolumeProgress(getAverageVolume());
            } else {
                setMasterVolumeProgressImmediate(getAverageVolume());
            }
        });

        // Prefer the device's own service for the room, else the room's active service
        Service service = servicesForRoom.isEmpty() ?
                serviceValues.getActiveService(room) :
                servicesForRoom.get(0);
        item.activeService = service;
        // With no service found, discrete volume is reported as unavailable.
        item.discreteAvailable = service != null && service.hasDiscreteVolume;

        return item;
    }

    @Override
    public int getAverageVolume() {
        BaseControlsAdapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return 0;

        // Unchecked cast: the adapter's items are assumed to be the NowPlayingItem objects created
        // in createNowPlayingItem.
        List<NowPlayingItem> items = (List<NowPlayingItem>) adapter.getItems();
        int count = 0;
        for (NowPlayingItem item : items) {
            if (item.volumeLevelLatcher.getValue() != null)
                count += item.volumeLevelLatcher.getValue();
        }

        // Integer division over all items, so rows with a null latch value still count in the
        // divisor, e.g. values 40, null and 50 give 90 / 3 = 30.
        return (count / adapter.getItemCount());
    }

    @Subscribe
    @Override
    public void onActiveDeviceUpdate(SavantDeviceUpdateEvent event) {
        super.onActiveDeviceUpdate(event);
    }

    @Subscribe
    @Override
    public void onActiveServiceListUpdate(ActiveServiceListStateEvent event) {
        super.onActiveServiceListUpdate(event);
    }

    @Subscribe
    @Override
    public void onSonosGroupUpdate(SonosGroupUpdateEvent event) {
        super.onSonosGroupUpdate(event);
    }

    @Subscribe
    @Override
    public void onVolumeValueUpdate(VolumeValueStateEvent event) {
        super.onVolumeValueUpdate(event);
    }

    @Subscribe
    @Override
    public void onMuteUpdate(MuteStateEvent event) {
        super.onMuteUpdate(event);
    }

    @Override
    protected boolean isMasterVolumeVisible(int itemCount) {
        // The master slider appears only when there is more than one room row.
        return itemCount > 1;
    }
}
