/*
 * Keeps the home screen's per-room and home-wide lists of service entries in step with live system
 * state, and decides the order they are shown in. The owner fills the collections through the
 * setters and then calls onResume, which registers this object on Savant.bus and pulls the current
 * state through refreshServiceStates; onPause unregisters it. The subscribed handlers push later
 * state changes onto the matching entries through their tag methods. They then post a
 * ServicesStatusUpdatedEvent on SavantBus.shared that carries the room, or null for the whole
 * home. Dirty flags, set by refreshes, active-service changes and history updates, make
 * getServicesForRoom and getAllServices re-sort their lists in place once, on the next read.
 */
package com.selrono.controlapp.services;

import android.content.Context;
import android.preference.PreferenceManager;

import com.selrono.Savant;
import com.selrono.control.events.SavantBus;
import com.selrono.control.events.states.env.EntryCallStatusUpdateEvent;
import com.selrono.control.events.states.env.RoomDoorlockOpenEvent;
import com.selrono.control.events.states.env.RoomFanStateEvent;
import com.selrono.control.events.states.env.RoomGarageOpenEvent;
import com.selrono.control.events.states.env.RoomLightStatusEvent;
import com.selrono.control.events.states.env.RoomShadeSummaryEvent;
import com.selrono.control.events.states.env.RoomTemperatureStateEvent;
import com.selrono.control.events.states.global.GlobalDoorlockOpenEvent;
import com.selrono.control.events.states.global.GlobalFanStatusEvent;
import com.selrono.control.events.states.global.GlobalGarageOpenEvent;
import com.selrono.control.events.states.global.GlobalLightStatusEvent;
import com.selrono.control.events.states.global.GlobalShadeStatusEvent;
import com.selrono.control.events.states.global.GlobalTemperatureEvent;
import com.selrono.control.events.states.service.ActiveServiceListStateEvent;
import com.selrono.control.events.states.service.ServiceActiveInBlacklistedZoneEvent;
import com.selrono.control.events.states.service.ServiceHistoryStateEvent;
import com.selrono.control.events.states.service.ServicesOrderUpdateEvent;
import com.selrono.control.utility.ListUtils;
import com.selrono.control.utility.SharedPreferencesUtils;
import com.selrono.controlapp.entry.EntryStateHandler;
import com.selrono.controlapp.utilities.OrderUtils;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantEntities.DoorLockEntity;
import com.selrono.core.data.SavantEntities.GarageEntity;
import com.selrono.core.data.SavantEntities.HVACEntity;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;

/**
 * The setters store the caller's own collections and the getters hand back those same objects, so
 * a sort done inside a getter also reorders any list a caller already holds.
 */
public class HomeDataHelper {
    private List<Room> mRooms;
    /**
     * Keyed by Room; these lists are the per-room views that the handlers tag and that
     * getServicesForRoom sorts in place.
     */
    private Map<Room, List<ServiceEntry>> mRoomToServices;
    private Map<Room, List<HVACEntity>> mRoomToClimateEntities;
    private Map<Room, List<DoorLockEntity>> mRoomToDoorLockEntities;
    private Map<Room, List<GarageEntity>> mRoomToGarageEntities;
    private List<HVACEntity> mAllClimateEntities;
    private List<DoorLockEntity> mAllDoorLockEntities;
    private List<GarageEntity> mAllGarageEntities;
    /**
     * The home-wide entry list; it is tagged by the ...All handlers and sorted in place by
     * getAllServices.
     */
    private List<ServiceEntry> mAllServices;
    private Map<String, SavantDevice> mDevicesById;
    /**
     * Home-wide history of recently used services; it orders both the home list and each room's
     * list when dock ordering is off.
     */
    private List<Service> mAllServiceHistory;
    /**
     * Per-room history keyed by the room's id rather than by the Room object.
     */
    private Map<String, List<Service>> mRoomToServiceHistory;
    /**
     * True means the room's list must be re-sorted on its next getServicesForRoom call; a missing
     * key counts as false.
     */
    private Map<Room, Boolean> mRoomToDirtyState;
    private Context mApplicationContext;
    /**
     * Works like mRoomToDirtyState but for mAllServices, and is read and cleared by
     * getAllServices.
     */
    private boolean mHomeIsDirty;

    /**
     * Coarse shade position for an entry: a room's numeric level can map to any of the three
     * values, but the home-wide boolean maps only to OPEN or CLOSED.
     */
    public enum ShadeLevel {
        OPEN,
        HALF,
        CLOSED
    }

    /**
     * Starts every collection empty so getters and handlers work before the setters run; only the
     * application context is kept, not the context passed in.
     */
    public HomeDataHelper(Context homeActivity) {
        mRooms = new ArrayList<>();
        mRoomToServices = new HashMap<>();
        mRoomToClimateEntities = new HashMap<>();
        mRoomToDoorLockEntities = new HashMap<>();
        mRoomToGarageEntities = new HashMap<>();
        mAllClimateEntities = new ArrayList<>();
        mAllDoorLockEntities = new ArrayList<>();
        mAllGarageEntities = new ArrayList<>();
        mAllServices = new ArrayList<>();
        mDevicesById = new HashMap<>();
        mAllServiceHistory = new ArrayList<>();
        mRoomToServiceHistory = new HashMap<>();
        mRoomToDirtyState = new HashMap<>();
        mApplicationContext = homeActivity.getApplicationContext();
    }

    /**
     * Registration happens before the refresh, so events posted from then on reach the handlers,
     * while the refresh catches up on whatever changed while unregistered.
     */
    public void onResume() {
        Savant.bus.register(this);

        refreshServiceStates();
    }

    /**
     * After this no bus events are delivered, so the tags go stale until the next onResume.
     */
    public void onPause() {
        Savant.bus.unregister(this);
    }

    /**
     * Rebuilds the tags from the current Savant.states snapshot. With no rooms it returns without
     * posting anything. With no services, each room is only marked clean, so later reads skip
     * sorting. Otherwise the home and each room are marked dirty so the next read re-sorts them,
     * and the home-wide history falls back to the saved copy when the live one is empty.
     */
    public void refreshServiceStates() {
        if (mRooms.isEmpty()) {
            return;
        }

        if (!mAllServices.isEmpty()) {
            mHomeIsDirty = true;
            handleActiveServicesListUpdateAll(Savant.states.getServiceValues().getIdentifierToActiveServiceMap());
            handleLightStatusUpdateAll(Savant.states.getGlobalValues().getGlobalLightStatus());
            handleFanStatusUpdateAll(Savant.states.getGlobalValues().getGlobalFanStatus());
            handleShadeStatusUpdateAll(Savant.states.getGlobalValues().getGlobalShadeStatus());
            handleGarageStatusUpdateAll(Savant.states.getGlobalValues().getGlobalGarageOpen());
            handleDoorlockStatusUpdateAll(Savant.states.getGlobalValues().getGlobalDoorUnlocked());
            handleHistoryUpdateEventAll(getServiceHistoryOrCached());
            handleEntryStatusUpdateGlobal();
        }

        // The per-room pass runs after the home-wide one and uses the same snapshot getters with
        // the room as argument.
        for(Room room : mRooms) {
            if (!mAllServices.isEmpty()) {
                handleActiveServicesListUpdate(room, Savant.states.getServiceValues().getIdentifierToActiveServiceMap(room));
                handleShadeStatusUpdate(room, Savant.states.getEnvironmentalValues().getRoomShadeSummary(room));
                handleFanStatusUpdate(room, Savant.states.getEnvironmentalValues().getFanOn(room));
                handleLightStatusUpdate(room, Savant.states.getEnvironmentalValues().getLightsOn(room));
                handleTemperatureUpdate(room, Savant.states.getEnvironmentalValues().getCurrentTemperature(room));
                handleGarageStatusUpdate(room, Savant.states.getEnvironmentalValues().hasGarageOpenByRoom(room));
                handleDoorlockStatusUpdate(room, Savant.states.getEnvironmentalValues().hasDoorUnlockedByRoom(room));
                handleHistoryUpdateEvent(room, Savant.states.getServiceValues().getServiceHistoryForRoom(room));

                handleEntryStatusUpdateRoom(room);

                mRoomToDirtyState.put(room, true);
            } else {
                mRoomToDirtyState.put(room, false);
            }
        }

        // A null room tells listeners that the whole home may have changed.
        SavantBus.shared.post(new ServicesStatusUpdatedEvent(null));
    }

    /**
     * Scans the room's entries for services of entry type; for each one found, it asks
     * EntryStateHandler whether that service is on a call and hands the result to
     * handleEntryStatusUpdateEvent, which tags the room's first entry-type ServiceEntry.
     */
    private void handleEntryStatusUpdateRoom(Room room) {
        if (room == null || mRoomToServices.isEmpty()) return;

        List<ServiceEntry> serviceEntries = mRoomToServices.get(room);

        if (serviceEntries != null) {
            for (ServiceEntry serviceEntry : serviceEntries) {
                for (Service service : serviceEntry.getServices()) {
                    if (ServiceTypes.isEntry(service)) {
                        handleEntryStatusUpdateEvent(room, service, EntryStateHandler.isDeviceOnCall(service));
                    }
                }
            }
        }
    }

    /**
     * The test looks at the entry's device, not at the service, so for each entry-type
     * ServiceEntry the inner loop runs on its first service and breaks; each call then tags the
     * first entry-type ServiceEntry in mAllServices.
     */
    private void handleEntryStatusUpdateGlobal() {
        for (ServiceEntry serviceEntry : mAllServices) {
            for (Service service : serviceEntry.getServices()) {
                if (ServiceTypes.isEntry(serviceEntry.getSavantDevice())) {
                    handleEntryStatusUpdateEventAll(service, EntryStateHandler.isDeviceOnCall(service));
                    break;
                }
            }
        }
    }

    /**
     * Marks both the home and the event's room dirty, so their next reads re-sort using the new
     * active list. ServicesOrderUpdateEvent goes out on Savant.bus before the tags are refreshed,
     * and the status event goes out on SavantBus.shared after.
     */
    @Subscribe
    public void onActiveServiceListStateEvent(ActiveServiceListStateEvent event) {
        mHomeIsDirty = true;
        mRoomToDirtyState.put(event.room, true);

        Savant.bus.post(new ServicesOrderUpdateEvent(event.room));

        // Every room is retagged, not only event.room; the loop does nothing while mAllServices is
        // empty.
        for(Room room : mRooms) {
            if (!mAllServices.isEmpty()) {
                handleActiveServicesListUpdate(room, Savant.states.getServiceValues().getIdentifierToActiveServiceMap(room));
            }
        }

        handleActiveServicesListUpdateAll(Savant.states.getServiceValues().getIdentifierToActiveServiceMap());

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(event.room));
    }

    /**
     * The temperature string is passed unchanged to the room's climate entries.
     */
    @Subscribe
    public void onRoomTemperatureStateEvent(RoomTemperatureStateEvent event) {
        handleTemperatureUpdate(event.room, event.temperature);

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(event.room));
    }

    /**
     * Nothing is tagged here; the event is only relayed as a home-wide status update.
     */
    @Subscribe
    public void onGlobalTemperatureStateEvent(GlobalTemperatureEvent event) {
        SavantBus.shared.post(new ServicesStatusUpdatedEvent(null));
    }

    @Subscribe
    public void onLightingStateEvent(RoomLightStatusEvent event) {
        handleLightStatusUpdate(event.room, event.status);

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(event.room));
    }

    /**
     * Reads the status from the event's own global values rather than from Savant.states.
     */
    @Subscribe
    public void onGlobalLightingStateEvent(GlobalLightStatusEvent event) {
        handleLightStatusUpdateAll(event.mGlobalValues.getGlobalLightStatus());

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(null));
    }

    @Subscribe
    public void onGlobalFanStatusEvent(GlobalFanStatusEvent event) {
        handleFanStatusUpdateAll(event.mGlobalValues.getGlobalFanStatus());

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(null));
    }

    /**
     * The numeric level is turned into a ShadeLevel by getRoomShadeLevel; for example, 100 is
     * shown as OPEN.
     */
    @Subscribe
    public void onShadeSummaryEvent(RoomShadeSummaryEvent event) {
        handleShadeStatusUpdate(event.room, event.shadeLevel);

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(event.room));
    }

    @Subscribe
    public void onGlobalShadeStatusEvent(GlobalShadeStatusEvent event) {
        handleShadeStatusUpdateAll(event.status);

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(null));
    }

    @Subscribe
    public void onGlobalGarageStateEvent(GlobalGarageOpenEvent event) {
        handleGarageStatusUpdateAll(event.open);

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(null));
    }

    @Subscribe
    public void onGlobalDoorlockEvent(GlobalDoorlockOpenEvent event) {
        handleDoorlockStatusUpdateAll(event.unlocked);

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(null));
    }

    @Subscribe
    public void onRoomGarageStateEvent(RoomGarageOpenEvent event) {
        handleGarageStatusUpdate(event.room, event.open);

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(event.room));
    }

    @Subscribe
    public void onRoomDoorlockEvent(RoomDoorlockOpenEvent event) {
        handleDoorlockStatusUpdate(event.room, event.unlocked);

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(event.room));
    }

    @Subscribe
    public void onFanStateEvent(RoomFanStateEvent event) {
        handleFanStatusUpdate(event.room, event.fansAreOn);

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(event.room));
    }

    /**
     * A null room means home-wide history. A non-empty list is also saved to the default shared
     * preferences, so getServiceHistoryOrCached can use it when the live history is empty. Only
     * the home or only the one room is marked dirty, never both.
     */
    @Subscribe
    public void onHistoryUpdateEvent(ServiceHistoryStateEvent event) {
        if (event.room == null) {
            // No room specified, so this is for the entire home.
            if (!ListUtils.isEmpty(event.history) && mApplicationContext != null) {
                SharedPreferencesUtils.saveServiceHistory(PreferenceManager.getDefaultSharedPreferences(mApplicationContext), event.history);
            }
            mHomeIsDirty = true;
            handleHistoryUpdateEventAll(event.history);
        } else {
            mRoomToDirtyState.put(event.room, true);
            handleHistoryUpdateEvent(event.room, event.history);
        }

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(event.room));
    }

    /**
     * Passes the same service and status to the first entry-type entry of every room and then to
     * the first one in the home list, without checking which room the service belongs to.
     */
    @Subscribe
    public void onEntryCallStatusUpdated(EntryCallStatusUpdateEvent event) {

        // update room services
        for (Room room : getRooms()) {
            handleEntryStatusUpdateEvent(room, event.getEntryService(), event.getStatus());
        }

        // update all services
        handleEntryStatusUpdateEventAll(event.getEntryService(), event.getStatus());

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(null));
    }

    /**
     * Retags the active status for every room and for the home but marks nothing dirty, so the
     * current order is kept.
     */
    @Subscribe
    public void onServiceActiveInBlacklistedZoneEvent(ServiceActiveInBlacklistedZoneEvent event) {
        for(Room room : mRooms) {
            handleActiveServicesListUpdate(room, Savant.states.getServiceValues().getIdentifierToActiveServiceMap(room));
        }

        handleActiveServicesListUpdateAll(Savant.states.getServiceValues().getIdentifierToActiveServiceMap());

        SavantBus.shared.post(new ServicesStatusUpdatedEvent(null));
    }

    /**
     * The list is stored by reference and must not be null, because refreshServiceStates calls
     * isEmpty on it and several handlers iterate it.
     */
    public void setRooms(List<Room> rooms) {
        mRooms = rooms;
    }

    /**
     * Must not be null, since the handlers call isEmpty on it; getServicesForRoom later sorts the
     * lists inside it in place.
     */
    public void setRoomToServices(Map<Room, List<ServiceEntry>> roomToServices) {
        mRoomToServices = roomToServices;
    }

    /**
     * Must not be null, since refreshServiceStates checks it for emptiness and getAllServices
     * sorts it in place.
     */
    public void setAllServices(List<ServiceEntry> allUniqueServices) {
        mAllServices = allUniqueServices;
    }

    public void setDevicesById(Map<String, SavantDevice> devicesById) {
        mDevicesById = devicesById;
    }

    public void setRoomToClimateEntities(Map<Room, List<HVACEntity>> roomToClimateEntities) {
        mRoomToClimateEntities = roomToClimateEntities;
    }

    public void setRoomToDoorLockEntities(Map<Room, List<DoorLockEntity>> roomToDoorLockEntities) {
        mRoomToDoorLockEntities = roomToDoorLockEntities;
    }

    public void setRoomToGarageEntities(Map<Room, List<GarageEntity>> roomToGarageEntities) {
        mRoomToGarageEntities = roomToGarageEntities;
    }

    public void setAllClimateEntities(List<HVACEntity> allClimateEntities) {
        mAllClimateEntities = allClimateEntities;
    }

    public void setAllDoorLockEntities(List<DoorLockEntity> allDoorLockEntities) {
        mAllDoorLockEntities = allDoorLockEntities;
    }

    public void setAllGarageEntities(List<GarageEntity> allGarageEntities) {
        mAllGarageEntities = allGarageEntities;
    }

    public List<Room> getRooms() {
        return mRooms;
    }

    public Map<Room, List<ServiceEntry>> getRoomToServices() {
        return mRoomToServices;
    }

    /**
     * Returns the room's list, re-sorted in place first only when the room is flagged dirty; the
     * flag is then cleared. With dock ordering on, OrderUtils supplies the comparator. Otherwise
     * entries with active services come first, then those in the home-wide history. A null room
     * uses all active services instead of one room's.
     */
    public List<ServiceEntry> getServicesForRoom(Room room) {
        List<ServiceEntry> serviceList = mRoomToServices.get(room);

        // BooleanUtils.isTrue treats a missing flag (null) as false, so a room that was never
        // flagged is returned unsorted.
        if(mRoomToDirtyState != null && mRoomToDirtyState.size() > 0 && BooleanUtils.isTrue(mRoomToDirtyState.get(room))) {
            if( OrderUtils.shouldOrderServices() ) {
                if (serviceList != null) {
                    Collections.sort(serviceList, OrderUtils.getDockComparator(serviceList.size()));
                }
            } else {
                List<Service> activeServices = (room == null)
                        ? Savant.states.getServiceValues().getAllActiveServices()
                        : Savant.states.getServiceValues().getActiveServiceList(room);
                if (serviceList != null) {
                    sortEntriesByServiceHistory(serviceList, activeServices, mAllServiceHistory);
                }
            }

            // Cleared even when serviceList is null, so the room is not checked again until
            // something flags it.
            mRoomToDirtyState.put(room, false);
        }

        return serviceList;
    }

    /**
     * Applies the same one-time re-sort as getServicesForRoom to the home-wide list, gated by
     * mHomeIsDirty.
     */
    public List<ServiceEntry> getAllServices() {
        if (mHomeIsDirty) {
            if (OrderUtils.shouldOrderServices()) {
                Collections.sort(mAllServices, OrderUtils.getDockComparator(mAllServices.size()));
            } else {
                sortEntriesByServiceHistory(mAllServices, Savant.states.getServiceValues().getAllActiveServices(), mAllServiceHistory);
            }

            mHomeIsDirty = false;
        }
        return mAllServices;
    }

    public Map<String, SavantDevice> getDevicesById() {
        return mDevicesById;
    }

    /**
     * Returns null for an unknown id, since HashMap.get does.
     */
    public SavantDevice getDeviceById(String id) {
        return mDevicesById.get(id);
    }

    public Map<Room, List<HVACEntity>> getRoomToClimateEntities() {
        return mRoomToClimateEntities;
    }

    public Map<Room, List<DoorLockEntity>> getRoomToDoorLockEntities() {
        return mRoomToDoorLockEntities;
    }

    public Map<Room, List<GarageEntity>> getRoomToGarageEntities() {
        return mRoomToGarageEntities;
    }

    public List<HVACEntity> getAllClimateEntities() {
        return mAllClimateEntities;
    }

    public List<DoorLockEntity> getAllDoorLockEntities() {
        return mAllDoorLockEntities;
    }

    public List<GarageEntity> getAllGarageEntities() {
        return mAllGarageEntities;
    }

    /**
     * Unlike getServicesForRoom, this only reads the flag and leaves it set.
     */
    public boolean isRoomDirty(Room room){
        Boolean isDirty = mRoomToDirtyState.get(room);

        if(isDirty == null) {
            return false;
        } else {
            return isDirty;
        }
    }

    /**
     * Gives each of the room's entries the room's active-service map; does nothing for a null
     * room, an empty mRoomToServices, or a room that has no list.
     */
    private void handleActiveServicesListUpdate(Room room, Map<String, Service> identifierToActiveServiceMap) {
        if (room == null || mRoomToServices.isEmpty()) return;

        List<ServiceEntry> serviceEntries = mRoomToServices.get(room);

        if (serviceEntries != null) {
            for (ServiceEntry serviceEntry : serviceEntries) {
                serviceEntry.tagStatus(identifierToActiveServiceMap);
            }
        }
    }

    /**
     * Every entry in the home list gets the home-wide map.
     */
    private void handleActiveServicesListUpdateAll(Map<String, Service> identifierToActiveServiceMap) {
        for (ServiceEntry serviceEntry : mAllServices) {
            serviceEntry.tagStatus(identifierToActiveServiceMap);
        }
    }

    /**
     * Unlike most per-room handlers, this tags every climate entry in the room, and it skips
     * entries with no device before reading serviceID.
     */
    private void handleTemperatureUpdate(Room room, String temperature) {
        if (room == null || mRoomToServices.isEmpty()) return;

        List<ServiceEntry> serviceEntries = mRoomToServices.get(room);

        if (serviceEntries != null) {
            for (ServiceEntry serviceEntry : serviceEntries) {
                if (serviceEntry.getSavantDevice() == null) continue;

                if (ServiceGrouping.isClimateService(serviceEntry.getSavantDevice().serviceID, true)) {
                    serviceEntry.tagTemperature(temperature);
                }
            }
        }
    }

    /**
     * Tags every fan entry in the room, not just the first.
     */
    private void handleFanStatusUpdate(Room room, boolean statusOn) {
        if (room == null || mRoomToServices.isEmpty()) return;

        List<ServiceEntry> serviceEntries = mRoomToServices.get(room);

        if (serviceEntries == null) return;
        for (ServiceEntry serviceEntry : serviceEntries) {
            if (ServiceTypes.isFan(serviceEntry.getSavantDevice())) {
                serviceEntry.tagFan(statusOn);
            }
        }
    }

    /**
     * Like the other home-wide handlers, this tags only the first matching entry in mAllServices
     * and then stops.
     */
    private void handleFanStatusUpdateAll(boolean statusOn) {
        for (ServiceEntry serviceEntry : mAllServices) {
            if (ServiceTypes.isFan(serviceEntry.getSavantDevice())) {
                serviceEntry.tagFan(statusOn);
                break;
            }
        }
    }

    /**
     * Only the room's first lighting entry is tagged.
     */
    private void handleLightStatusUpdate(Room room, boolean isOn) {
        if (room == null || mRoomToServices.isEmpty()) return;

        List<ServiceEntry> serviceEntries = mRoomToServices.get(room);

        if (serviceEntries == null) return;
        for (ServiceEntry serviceEntry : serviceEntries) {
            if (ServiceTypes.isLighting(serviceEntry.getSavantDevice())) {
                serviceEntry.tagLighting(isOn);
                return;
            }
        }
    }

    private void handleLightStatusUpdateAll(boolean isOn) {
        for (ServiceEntry serviceEntry : mAllServices) {
            if (ServiceTypes.isLighting(serviceEntry.getSavantDevice())) {
                serviceEntry.tagLighting(isOn);
                break;
            }
        }
    }

    /**
     * Only the room's first garage entry is tagged.
     */
    private void handleGarageStatusUpdate(Room room, boolean open) {
        if (room == null || mRoomToServices.isEmpty()) return;

        List<ServiceEntry> serviceEntries = mRoomToServices.get(room);

        if (serviceEntries == null) return;
        for (ServiceEntry serviceEntry : serviceEntries) {
            if (ServiceTypes.isGarageDoor(serviceEntry.getSavantDevice())) {
                serviceEntry.tagGarage(open);
                return;
            }
        }
    }

    private void handleGarageStatusUpdateAll(boolean open) {
        for (ServiceEntry serviceEntry : mAllServices) {
            if (ServiceTypes.isGarageDoor(serviceEntry.getSavantDevice())) {
                serviceEntry.tagGarage(open);
                break;
            }
        }
    }

    /**
     * Only the room's first door-lock entry is tagged.
     */
    private void handleDoorlockStatusUpdate(Room room, boolean unlocked) {
        if (room == null || mRoomToServices.isEmpty()) return;

        List<ServiceEntry> serviceEntries = mRoomToServices.get(room);

        if (serviceEntries == null) return;
        for (ServiceEntry serviceEntry : serviceEntries) {
            if (ServiceTypes.isDoorLock(serviceEntry.getSavantDevice())) {
                serviceEntry.tagDoorlock(unlocked);
                return;
            }
        }
    }

    private void handleDoorlockStatusUpdateAll(boolean unlocked) {
        for (ServiceEntry serviceEntry : mAllServices) {
            if (ServiceTypes.isDoorLock(serviceEntry.getSavantDevice())) {
                serviceEntry.tagDoorlock(unlocked);
                break;
            }
        }
    }

    /**
     * Public, unlike the other handlers; the boolean can only yield OPEN or CLOSED, and only the
     * first shade entry in mAllServices is tagged.
     */
    public void handleShadeStatusUpdateAll(boolean open) {
        for (ServiceEntry serviceEntry : mAllServices) {
            if (ServiceTypes.isShade(serviceEntry.getSavantDevice())) {
                serviceEntry.tagShades(getGlobalShadeLevel(open));
                break;
            }
        }
    }

    /**
     * Tags the room's first shade entry with the level mapped from the number.
     */
    private void handleShadeStatusUpdate(Room room, int shadeLevel) {
        if (room == null || mRoomToServices.isEmpty()) return;

        List<ServiceEntry> serviceEntries = mRoomToServices.get(room);

        if (serviceEntries == null) return;
        for (ServiceEntry service : serviceEntries) {
            if (ServiceTypes.isShade(service.getSavantDevice())) {
                service.tagShades(getRoomShadeLevel(shadeLevel));
                return;
            }
        }
    }

    private ShadeLevel getGlobalShadeLevel(boolean open) {
        return open ? ShadeLevel.OPEN : ShadeLevel.CLOSED;
    }

    /**
     * Only exactly 0 and exactly 100 map to the ends. Any other value becomes HALF: for example
     * 40, but also values outside 0 to 100 such as -1 or 150.
     */
    private ShadeLevel getRoomShadeLevel(int shadeLevel) {
        if (shadeLevel == 0) {
            return ShadeLevel.CLOSED;
        } else if (shadeLevel == 100) {
            return ShadeLevel.OPEN;
        } else {
            return ShadeLevel.HALF;
        }
    }

    /**
     * Guards against a null service rather than a null room; only the room's first entry-type
     * entry is tagged, and a room without one is left as it was.
     */
    private void handleEntryStatusUpdateEvent(Room room, Service service, boolean onCall) {
        if (service == null || mRoomToServices.isEmpty()) return;

        List<ServiceEntry> serviceEntries = mRoomToServices.get(room);

        if (serviceEntries == null) return;
        for (ServiceEntry serviceEntry : serviceEntries) {
            if (ServiceTypes.isEntry(serviceEntry.getSavantDevice())) {
                serviceEntry.tagEntry(service, onCall);
                return;
            }
        }
    }

    /**
     * Takes onCall as a boxed Boolean, while the per-room variant takes a boolean; tags the first
     * entry-type entry in mAllServices.
     */
    private void handleEntryStatusUpdateEventAll(Service service, Boolean onCall) {
        for (ServiceEntry serviceEntry : mAllServices) {
            if (ServiceTypes.isEntry(serviceEntry.getSavantDevice())) {
                serviceEntry.tagEntry(service, onCall);
                break;
            }
        }
    }

    /**
     * Replaces the home-wide history outright; both getters read this list when they sort.
     */
    private void handleHistoryUpdateEventAll(List<Service> history) {
        mAllServiceHistory = history;
    }

    /**
     * The room must be non-null, since its id is the key; a null history leaves the stored one in
     * place.
     */
    private void handleHistoryUpdateEvent(Room room, List<Service> history) {
        if (history != null) {
            mRoomToServiceHistory.put(room.id, history);
        }
    }

    /**
     * Prefers the live history. When ListUtils reports it empty, the copy saved by
     * onHistoryUpdateEvent is loaded from shared preferences, and without a context an empty list
     * is used.
     */
    private List<Service> getServiceHistoryOrCached() {
        List<Service> history = Savant.states.getServiceValues().getAllServiceHistory();
        if (ListUtils.isEmpty(history) && mApplicationContext != null) {
            history = SharedPreferencesUtils.getServiceHistory(PreferenceManager.getDefaultSharedPreferences(mApplicationContext));
        } else if (ListUtils.isEmpty(history)) {
            history = Collections.emptyList();
         }

        return history;
    }

    /**
     * Moves the ServiceEntries that contain a currently active service, and then those that contain
     * a recently used service, to the front of the list; the remaining entries keep their order.
     * @param entries List of ServiceEntries that make up the static view.
     * @param activeServices The current list of Active services.
     * @param serviceHistory The most recent Used services.
     */
    private void sortEntriesByServiceHistory(List<ServiceEntry> entries, List<Service> activeServices, List<Service> serviceHistory) {
        // Active services are placed ahead of history, so an entry that matches both is positioned
        // by its active match.
        List<Service> services = new ArrayList<>(activeServices);
        services.addAll(serviceHistory);

        List<ServiceEntry> newOrder = new ArrayList<>();
        // Example: with entries [A,B,C,D] and services [c, a, c2], where c and c2 belong to C and
        // a to A: c moves C out, leaving [A,B,D]; a then moves A; c2 finds nothing. The result is
        // [C,A,B,D].
        for(Service service : services) {
            int index = indexOfServiceEntry(entries, service);
            if(index > -1) {
                ServiceEntry entry = entries.get(index);
                // Removing the matched entry means a later service from the same entry finds
                // nothing, so each entry moves at most once.
                entries.remove(index);
                newOrder.add(entry);
            }
        }
        // Entries that matched nothing follow in their original relative order.
        newOrder.addAll(entries);

        // The same list object is refilled rather than replaced, so the list held in
        // mRoomToServices or mAllServices is the one that gets reordered.
        entries.clear();
        entries.addAll(newOrder);
    }

    /**
     * Returns the position of the first entry with a device that offers a service equal to the
     * given one, or -1 if there is none; the search walks the entries, then their devices, then
     * each device's services.
     */
    private int indexOfServiceEntry(List<ServiceEntry> entries, Service service) {
        for(int i = 0; i < entries.size(); i++) {
            ServiceEntry entry = entries.get(i);
            for(DeviceItem device : entry.devices) {
                for(Service s : device.device.services) {
                    if(s.equals(service)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }
}
