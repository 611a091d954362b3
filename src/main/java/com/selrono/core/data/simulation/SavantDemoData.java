/*
 * Serves demo mode a fixed, in-memory system in place of one read from a real configuration.
 * Rooms, services and tiling services are built fresh on every call from hard-coded values, and
 * their arguments are ignored. Most other queries answer with an empty list or false. A few answer
 * with null, so callers of those need a null check. No state is kept between calls, so two calls
 * never return the same objects.
 */
package com.selrono.core.data.simulation;

import com.selrono.config.components.EDMComponent;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.Remote;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.components.RoomComponent;
import com.selrono.core.data.components.ServiceComponent;
import com.selrono.core.data.components.ZoneConfigComponent;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.room.RoomGroup;
import com.selrono.core.data.room.RoomServiceGroup;
import com.selrono.core.data.service.Service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Has no fields of its own. Every answer below is rebuilt from constants each time it is asked
 * for.
 */
public class SavantDemoData extends SavantData {

    // Room Data

    @Override
    public List<String> getAllRoomIDs() {
        // The loop runs for i = 1, 2, 3 and gives "Room 1", "Room 2" and "Room 3". These are the
        // same names that getAllRooms and getRoomsInGroup build their rooms from.
        List<String> ids = new ArrayList<>();
        for (int i = 1; i < 4; i++) {
            ids.add("Room " + i);
        }

        return ids;
    }

    /**
     * Builds three new Room objects on each call, and each one gets its own new RoomGroup. Rooms
     * from two calls, or from different rooms, therefore never share an instance.
     */
    @Override
    public List<Room> getAllRooms() {
        List<Room> rooms = new ArrayList<>();
        for (int i = 1; i < 4; i++) {
            Room room = new Room("Room " + i);
            room.group = new RoomGroup();
            rooms.add(room);
        }
        return rooms;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null before they iterate.
     */
    @Override
    public List<RoomGroup> getAllRoomGroups() {
        return null;
    }

    /**
     * The roomGroup argument is never read. Any group, including null, yields the same three rooms
     * as getAllRooms.
     */
    @Override
    public List<Room> getRoomsInGroup(RoomGroup roomGroup) {
        List<Room> rooms = new ArrayList<>();
        for (int i = 1; i < 4; i++) {
            Room room = new Room("Room " + i);
            room.group = new RoomGroup();
            rooms.add(room);
        }
        return rooms;
    }

    /**
     * Both zone lookups return a new empty list whatever room or service is passed, so no zones
     * are ever reported.
     */
    @Override
    public List<String> getZonesInRoom(Room room, Service service) {
        return new ArrayList<>();
    }

    @Override
    public List<String> getZonesForService(Service service) {
        return new ArrayList<>();
    }

    // Service Data

    @Override
    public List<RoomServiceGroup> getServiceGroups(Service service) {
        return null;
    }

    /**
     * The service argument is ignored, so getAllServices can pass null. The method yields 8
     * entries in a fixed order: 2 TV services, 2 Apple media servers, a DVD player, a Blu-ray
     * player, one entry marked hidden, and a climate service. All 8 sit in zone "Room 1".
     */
    @Override
    public List<Service> getServices(Service service) {
        List<Service> services = new ArrayList<>();
        // The loop index becomes part of the alias, so the two entries differ only by name: "TV
        // Service 0" and "TV Service 1".
        for (int i = 0; i < 2; i++) {
            Service fakeService = new Service();
            fakeService.alias = "TV Service " + i;
            fakeService.serviceID = "SVC_AV_EXTERNALMEDIASERVER";
            fakeService.variantID = "1";
            fakeService.component = "Living Room HD TV";
            fakeService.zone = "Room 1";
            fakeService.logicalComponent = "HD_monitor";
            services.add(fakeService);
        }

        for (int i = 0; i < 2; i++) {
            Service fakeService = new Service();
            fakeService.alias = "Apple Service " + i;
            fakeService.serviceID = "SVC_AV_APPLEREMOTEMEDIASERVER";
            fakeService.variantID = "1";
            fakeService.component = "CC2 ATV11";
            fakeService.zone = "Room 1";
            fakeService.logicalComponent = "Media_server";
            services.add(fakeService);
        }

        // One local variable is reassigned to a new Service before each add. Each list entry is
        // therefore a distinct object.
        Service fakeService = new Service();
        fakeService.alias = "DVD Player";
        fakeService.serviceID = "SVC_AV_DVD";
        fakeService.variantID = "1";
        fakeService.component = "Marantz";
        fakeService.zone = "Room 1";
        fakeService.logicalComponent = "DVD_player";
        services.add(fakeService);

        fakeService = new Service();
        fakeService.alias = "Blu-ray";
        fakeService.serviceID = "SVC_AV_ENHANCEDDVD";
        fakeService.variantID = "1";
        fakeService.component = "Blu ray";
        fakeService.zone = "Room 1";
        fakeService.logicalComponent = "EnhancedDVD_player";
        services.add(fakeService);

        fakeService = new Service();
        fakeService.alias = "Hidden!, Should not See!";
        fakeService.serviceID = "SVC_AV_ENHANCEDDVDAUDIO";
        fakeService.variantID = "1";
        fakeService.component = "Blu ray Audio";
        fakeService.zone = "Room 1";
        fakeService.logicalComponent = "EnhancedDVD_player_Audio";
        // This is the only entry with hidden set, so it is the one that hidden-filtering code
        // would leave out.
        fakeService.hidden = true;
        services.add(fakeService);

        fakeService = new Service();
        fakeService.alias = "Climate";
        fakeService.serviceID = "SVC_ENV_HVAC";
        fakeService.variantID = "1";
        fakeService.component = "Blu ray Audio";
        fakeService.zone = "Room 1";
        fakeService.logicalComponent = "HVAC_1";
        services.add(fakeService);

        return services;
    }

    /**
     * Walks the full list from getAllServices and keeps each entry whose getServiceId() value is
     * in serviceIds. The result follows the getAllServices order, not the order of serviceIds. If
     * one id matches several entries, all of them are kept. serviceIds must not be null, since
     * contains is called on it.
     */
    @Override
    public List<Service> getServicesByIds(List<String> serviceIds) {
        List<Service> services = new ArrayList<>();
        for (Service service : getAllServices()) {
            if (serviceIds.contains(service.getServiceId())) {
                services.add(service);
            }
        }
        return services;
    }

    /**
     * Passes null because getServices never reads its argument.
     */
    @Override
    public List<Service> getAllServices() {
        return getServices(null);
    }

    /**
     * The zone argument is ignored. Four output-type services are always returned, and each is
     * tied to zone "Living Room VOM Group__Tile1".
     */
    @Override
    public List<Service> getTilingServicesForTilingZone(String zone) {
        List<Service> services = new ArrayList<>();

        Service fakeService = new Service();
        fakeService.alias = "AppleTv";
        fakeService.serviceID = "SVC_AV_APPLEREMOTEMEDIASERVER";
        fakeService.variantID = "3";
        fakeService.component = "AppleTV";
        fakeService.zone = "Living Room VOM Group__Tile1";
        fakeService.logicalComponent = "Media_server";
        fakeService.avioType = SavantDevice.ServiceAVIOType.AVIO_OUTPUT;
        services.add(fakeService);

        fakeService = new Service();
        fakeService.alias = "Blu-ray";
        fakeService.serviceID = "SVC_AV_ENHANCEDDVD";
        fakeService.variantID = "3";
        fakeService.component = "Bluray";
        fakeService.zone = "Living Room VOM Group__Tile1";
        fakeService.logicalComponent = "EnhancedDVD_player";
        fakeService.avioType = SavantDevice.ServiceAVIOType.AVIO_OUTPUT;
        services.add(fakeService);

        fakeService = new Service();
        fakeService.alias = "Cable Tv";
        fakeService.serviceID = "SVC_AV_SATELLITETV";
        fakeService.variantID = "1";
        fakeService.component = "DirecTV 1";
        fakeService.zone = "Living Room VOM Group__Tile1";
        fakeService.logicalComponent = "Satellite_tv_tuner";
        fakeService.avioType = SavantDevice.ServiceAVIOType.AVIO_OUTPUT;
        services.add(fakeService);

        fakeService = new Service();
        fakeService.alias = "Xbox";
        fakeService.serviceID = "SVC_AV_GAME";
        fakeService.variantID = "1";
        fakeService.component = "Xbox";
        fakeService.zone = "Living Room VOM Group__Tile1";
        fakeService.logicalComponent = "Game Console";
        fakeService.avioType = SavantDevice.ServiceAVIOType.AVIO_OUTPUT;
        services.add(fakeService);

        return services;
    }

    /**
     * Both flags are false. This matches getDoorLockEntities and getGarageEntities, which return
     * empty lists.
     */
    @Override
    public boolean hasDoorLockEntities() {
        return false;
    }

    @Override
    public boolean hasGarageEntities() {
        return false;
    }

    // SavantDevice Data

    @Override
    public List<SavantDevice> getAllDevices() {
        return null;
    }

    /**
     * Each of these room and zone queries returns a new empty list whatever the arguments.
     */
    @Override
    public List<Service> getServicesWhichHaveZones(Room room, Service service) {
        return new ArrayList<>();
    }

    @Override
    public List<String> zonesWhichHaveServicesWithStereoSettings() {
        return new ArrayList<>();
    }

    @Override
    public List<Service> stereoServicesForRoom(String roomID) {
        return new ArrayList<>();
    }

    /**
     * Unlike its neighbours, this query returns null rather than an empty list.
     */
    @Override
    public List<Room> getRoomsWhichHaveService(Service service) {
        return null;
    }

    @Override
    public List<Room> getRoomsWhichHaveZones(Service service) {
        return new ArrayList<>();
    }

    @Override
    public List<Room> getRoomsFromZone(String zoneString, Service service) {
        return new ArrayList<>();
    }

    // State Data

    @Override
    public Set<String> getStateStrings(Service service, Set<String> stateFilter) {
        return new HashSet<>();
    }

    // Request Data

    @Override
    public List<SavantMessages.ServiceRequest> getRequests(Service service, boolean requestFilter) {
        return new ArrayList<>();
    }

    // Component Data

    @Override
    public List<ServiceComponent> getServiceComponents(Service service, Integer zoneIndex) {
        return new ArrayList<>();
    }

    @Override
    public List<RoomComponent> getRoomComponents(Room room, Integer zoneIndex) {
        return new ArrayList<>();
    }

    /**
     * Returns null, so no zone configuration is available for any service.
     */
    @Override
    public ZoneConfigComponent getZoneConfigComponentForService(Service service, Integer zoneIndex) {
        return null;
    }

    /**
     * The entity getters from here on return a new empty list for every room, zone and service.
     * Demo mode therefore exposes no entities of these kinds through this class.
     */
    @Override
    protected List<SavantEntities.Entity> getPoolSpaEntities(String roomId, String preferredZone, Service service) {
        return new ArrayList<>();
    }

    @Override
    protected List<SavantEntities.Entity> getHVACEntities(String roomId, String preferredZone, Service service) {
        return new ArrayList<>();
    }

    @Override
    protected List<SavantEntities.Entity> getLightEntities(String roomId, String preferredZone, Service service) {
        return new ArrayList<>();
    }

    @Override
    protected List<SavantEntities.Entity> getShadeEntities(String roomId, String preferredZone, Service service) {
        return new ArrayList<>();
    }

    @Override
    protected List<SavantEntities.Entity> getCameraEntities(String roomId, String preferredZone, Service service) {
        return new ArrayList<>();
    }

    @Override
    protected List<SavantEntities.Entity> getSecurityEntities(String roomId, String preferredZone, Service service) {
        return new ArrayList<>();
    }

    @Override
    protected List<SavantEntities.Entity> getFanEntities(String roomId, String preferredZone, Service service) {
        return new ArrayList<>();
    }

    @Override
    protected List<SavantEntities.Entity> getDoorLockEntities(String roomId, String preferredZone, Service service) {
        return new ArrayList<>();
    }

    @Override
    protected List<SavantEntities.Entity> getGarageEntities(String roomId, String preferredZone, Service service) {
        return new ArrayList<>();
    }

    @Override
    protected List<SavantEntities.Entity> getEntryEntities(String roomId, String preferredZone, Service service) {
        return new ArrayList<>();
    }

    /**
     * Returns no remotes, and getRemote below returns null for every room id.
     */
    @Override
    public List<Remote> getRemotes() {
        return new ArrayList<>();
    }

    @Override
    public Remote getRemote(String roomId) {
        return null;
    }

    /**
     * Returns a new empty list, so no EDM components are reported.
     */
    @Override
    public List<EDMComponent> getEDMComponents() {
        return new ArrayList<>();
    }
}
