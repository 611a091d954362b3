/*
 * Simulates shade hardware in memory: each request handler writes new shade levels, LED states or
 * closed positions into a state map supplied from outside, then builds StateUpdate objects from
 * that map. Room shade services and their ShadeEntity lists are looked up once through SavantData
 * and cached, so initializeData and both setters must run before any update method. Room-wide
 * operations go through the cached entity list of the room's first shade service. Single-shade
 * requests are matched to an entity by comparing numeric addresses.
 */
package com.selrono.core.data.simulation;

import static com.selrono.core.connection.SavantMessages.getIntValue;

import com.selrono.control.utility.ListUtils;
import com.selrono.core.connection.SavantMessages.ServiceRequest;
import com.selrono.core.connection.SavantMessages.StateUpdate;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities.Entity;
import com.selrono.core.data.SavantEntities.ShadeEntity;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualShadeController {

    private static final int CONSTANT_INVALID_ADDR = Integer.MIN_VALUE;

    private List<Room> mRooms;
    private SavantData mData;

    /**
     * Keyed by a room's first shade service; nothing in this class removes entries, so lists
     * fetched once are reused for the life of the controller.
     */
    private Map<Service, List<ShadeEntity>> mEntityCache = new HashMap<>();
    /**
     * Caches the result of the SVC_ENV_SHADE service lookup for each room; a null lookup result is
     * not treated as cached and is fetched again.
     */
    private Map<Room, List<Service>> mServicesCache = new HashMap<>();

    /**
     * Simulated device state, keyed by entity state name (or LED state name) and shared with
     * whoever supplied it; every update method reads or writes it.
     */
    private Map<Object, Object> mLocalStatesMap;

    public void setSavantData(SavantData data) {
        mData = data;
    }

    public void setStatesMap(Map<Object, Object> localStatesMap) {
        mLocalStatesMap = localStatesMap;
    }

    /**
     * Loads all rooms and warms both caches; the global and all-rooms handlers iterate mRooms, so
     * they need this call first.
     */
    public void initializeData() {
        mRooms = mData.getAllRooms();
        for(Room room : mRooms) {
            getShadesEntitiesForRoom(room);
        }
    }

    private List<Service> getShadesServicesForRoom(Room room) {
        if(mServicesCache.get(room) != null) {
            return mServicesCache.get(room);
        }

        // A template Service with only zone and serviceID set acts as the query filter for
        // getServices.
        Service service = new Service();
        service.zone = room.name;
        service.serviceID = "SVC_ENV_SHADE";

        List<Service> services = mData.getServices(service);

        mServicesCache.put(room, services);

        return services;
    }

    private List<ShadeEntity> getShadesEntitiesForRoom(Room room) {
        List<Service> services = getShadesServicesForRoom(room);
        // Only the first shade service of a room is used; entities of any further shade services
        // are ignored.
        Service shadeService = services.isEmpty() ? null : services.get(0);

        if(shadeService == null) {
            return new ArrayList<>();
        }

        if(mEntityCache.get(shadeService) != null) {
            return mEntityCache.get(shadeService);
        }

        List<ShadeEntity> shadeEntities = new ArrayList<>();
        List<Entity> entities = mData.getEntities(room, null, shadeService);

        for(Entity entity : entities) {
            if(entity instanceof ShadeEntity) {
                shadeEntities.add((ShadeEntity) entity);
            }
        }

        mEntityCache.put(shadeService, shadeEntities);

        return shadeEntities;
    }

    /**
     * Returns the first entity, in list order, whose leading addresses all equal the given ones,
     * or null. Only min(entity address count, given count) positions are compared, so an entity
     * with {"1","2"} matches "1","2","3","4", and an entity with no addresses matches anything.
     * Null or unparseable values on both sides read as the same number and so compare equal.
     */
    private static ShadeEntity findShadeEntityByAddress(final List<ShadeEntity> entities, final String... addresses) {
        if(!ListUtils.isEmpty(entities)) {
            for(ShadeEntity entity : entities) {
                int maxAddressLookups = Math.min(entity.addresses.length, addresses.length);

                boolean entityMatch = true;

                for(int i = 0; i < maxAddressLookups; i++) {
                    int entityAddress = readAddress(entity.addresses[i]);
                    int testAddress = readAddress(addresses[i]);

                    if(entityAddress != testAddress) {
                        entityMatch = false;
                        break;
                    }
                }

                if(entityMatch) {
                    return entity;
                }
            }
        }

        return null;
    }

    /**
     * Reports true when at least one shade in any loaded room has a level above 0.
     */
    public StateUpdate getGlobalShadesAreUpUpdate() {
        int totalShadesUp = getGlobalNumberOfShadesUp();
        boolean shadesAreUp = totalShadesUp > 0;

        StateUpdate update = new StateUpdate();
        update.state = "global.ShadesAreOpen";
        update.value = shadesAreUp;

        return update;
    }

    /**
     * Emits two updates for the room, a boolean open flag and the count of shades whose level is
     * above 0.
     */
    public List<StateUpdate> getShadesAreUpUpdates(final String roomName) {
        Room room = new Room(roomName);
        int shadesUp = getNumberOfShadesUp(room);
        boolean shadesAreUp = shadesUp > 0;

        List<StateUpdate> updates = new ArrayList<>();
        StateUpdate update = new StateUpdate();
        update.state = roomName + ".RoomShadesAreOpen";
        update.value = shadesAreUp;
        updates.add(update);

        update = new StateUpdate();
        update.state = roomName + ".RoomNumberOfShadesOpen";
        update.value = shadesUp;
        updates.add(update);

        return updates;
    }

    /**
     * A request with no zone closes every loaded room; otherwise only the named room is closed.
     */
    public List<StateUpdate> getShadesClosedUpdates(ServiceRequest serviceRequest) {
        List<StateUpdate> updates = new ArrayList<>();

        if(serviceRequest.zone == null) {
            for(Room room : mRooms) {
                updates.addAll(getShadesClosedUpdates(room));
            }
        } else {
            updates.addAll(getShadesClosedUpdates(new Room(serviceRequest.zone)));
        }

        return updates;
    }

    /**
     * Sets every shade in the room to 0 first, then reports each entity's value as read back from
     * the state map, so the reported values reflect the close.
     */
    private List<StateUpdate> getShadesClosedUpdates(Room room) {
        turnShadesDown(room);

        List<StateUpdate> updates = new ArrayList<>();
        List<ShadeEntity> shadeEntities = getShadesEntitiesForRoom(room);

        for(ShadeEntity entity: shadeEntities) {
            StateUpdate stateUpdate = new StateUpdate();
            stateUpdate.state = entity.stateName;
            stateUpdate.value = getIntValue(mLocalStatesMap.get(stateUpdate.state));
            updates.add(stateUpdate);
        }

        return updates;
    }

    /**
     * Only entities actually changed by setRoomShadeLevel are reported, and the value sent is the
     * requested level itself, not the value stored for binary (type 5) shades.
     */
    public List<StateUpdate> getRoomShadeLevelSetUpdates(Room room, int level) {
        List<ShadeEntity> circadianAffectedEntities = setRoomShadeLevel(room, level);
        List<StateUpdate> updates = new ArrayList<>();
        for(ShadeEntity entity: circadianAffectedEntities) {
            StateUpdate stateUpdate = new StateUpdate();
            stateUpdate.state = entity.stateName;
            stateUpdate.value = level;
            updates.add(stateUpdate);
        }

        return updates;
    }

    /**
     * Missing request arguments leave magnitude at 0, which rewrites each type 4 shade with its
     * current level and still reports it.
     */
    public List<StateUpdate> getRoomShadeLevelIncrementUpdates(ServiceRequest serviceRequest) {
        final String roomName = serviceRequest.zone;
        int magnitude = 0;
        if(serviceRequest.requestArguments != null) {
            magnitude = getIntValue(serviceRequest.requestArguments.get("Magnitude"));
        }

        Room room = new Room(roomName);
        List<ShadeEntity> circadianAffectedEntities = setRoomShadeLevelBy(room, magnitude);

        List<StateUpdate> updates = new ArrayList<>();
        for(ShadeEntity entity: circadianAffectedEntities) {
            StateUpdate stateUpdate = new StateUpdate();
            stateUpdate.state = entity.stateName;
            stateUpdate.value = getIntValue(mLocalStatesMap.get(stateUpdate.state));
            updates.add(stateUpdate);
        }

        return updates;
    }

    public List<StateUpdate> getRoomShadeLevelDecrementedUpdates(ServiceRequest serviceRequest) {
        String roomName = serviceRequest.zone;
        int magnitude = 0;
        if(serviceRequest.requestArguments != null) {
            magnitude = getIntValue(serviceRequest.requestArguments.get("Magnitude"));
        }

        Room room = new Room(roomName);
        // Decrementing reuses the increment path with the magnitude negated, e.g. magnitude 20
        // becomes delta -20.
        List<ShadeEntity> circadianAffectedEntities = setRoomShadeLevelBy(room, magnitude * -1);

        List<StateUpdate> updates = new ArrayList<>();
        for(ShadeEntity entity: circadianAffectedEntities) {
            StateUpdate stateUpdate = new StateUpdate();
            stateUpdate.state = entity.stateName;
            stateUpdate.value = getIntValue(mLocalStatesMap.get(stateUpdate.state));
            updates.add(stateUpdate);
        }

        return updates;
    }

    /**
     * Requires non-null request arguments. When no entity in the zone matches the four addresses,
     * the returned update has no state or value and the state map is left unchanged; otherwise the
     * ShadeLevel argument is stored as is, without conversion.
     */
    public StateUpdate getShadeLevelSetUpdates(ServiceRequest request) {
        StateUpdate stateUpdate = new StateUpdate();

        final String addr1 = (String)request.requestArguments.get("Address1");
        final String addr2 = (String)request.requestArguments.get("Address2");
        final String addr3 = (String)request.requestArguments.get("Address3");
        final String addr4 = (String)request.requestArguments.get("Address4");

        String roomName = request.zone;
        List<ShadeEntity> shadeEntities = getShadesEntitiesForRoom(new Room(roomName));
        ShadeEntity foundEntity = findShadeEntityByAddress(shadeEntities, addr1, addr2, addr3, addr4);
        if(foundEntity != null) {
            Object shadeLevel = request.requestArguments.get("ShadeLevel");

            stateUpdate.state = foundEntity.stateName;
            stateUpdate.value = shadeLevel;

            mLocalStatesMap.put(stateUpdate.state, stateUpdate.value);
        }

        return stateUpdate;
    }

    public StateUpdate getSceneButtonPressedUpdates(ServiceRequest serviceRequest) {
        final Map<Object, Object> requestArguments = serviceRequest.requestArguments;

        final String addr1 = (String)requestArguments.get("Address1");
        final String addr2 = (String)requestArguments.get("Address2");
        final String addr3 = (String)requestArguments.get("Address3");

        StateUpdate update = new StateUpdate();
        // For component "Keypad", logical component "Main" and addresses 1, 2, 3, the state name
        // becomes "Keypad.Main.IsLED3On_1_2".
        update.state =
                serviceRequest.component + "." +
                serviceRequest.logicalComponent + ".IsLED" + addr3 + "On_" + addr1 + "_" + addr2;

        Object currentValue = mLocalStatesMap.get(update.state);
        // Missing or an Integer equal to 0 counts as off; any other value, including a Long 0 or
        // the string "0", counts as on, since equals compares against a boxed Integer.
        Integer isOn = ((currentValue != null) ? !currentValue.equals(0) : false) ? 1 : 0;

        // Each press toggles the LED between 1 and 0 and stores the new value before returning it.
        if(isOn == 1) {
            update.value = 0;
        } else {
            update.value = 1;
        }

        mLocalStatesMap.put(update.state, update.value);

        return update;
    }

    private void turnShadesDown(Room room) {
        List<ShadeEntity> targetEntities = getShadesEntitiesForRoom(room);
        for(ShadeEntity entity : targetEntities) {
            mLocalStatesMap.put(entity.stateName, 0);
        }
    }

    private int getNumberOfShadesUp(Room room) {
        int shadesUp = 0;
        List<ShadeEntity> targetEntities = getShadesEntitiesForRoom(room);
        for(ShadeEntity entity : targetEntities) {
            int shadeLevel = getIntValue(mLocalStatesMap.get(entity.stateName));
            shadesUp += shadeLevel > 0 ? 1 : 0;
        }
        return shadesUp;
    }

    private int getGlobalNumberOfShadesUp() {
        int shadesUp = 0;
        for(Room room : mRooms) {
            shadesUp += getNumberOfShadesUp(room);
        }
        return shadesUp;
    }

    /**
     * Types 2 and 4 take the level directly and type 5 becomes 1 for any level above 0, else 0;
     * other types stay untouched and are left out of the result. A negative level leaves types 2
     * and 4 unchanged too, because simLevel then fails the check against -1.
     */
    private List<ShadeEntity> setRoomShadeLevel(Room room, int level) {
        List<ShadeEntity> affectedEntities = new ArrayList<>();
        List<ShadeEntity> shadeEntities = getShadesEntitiesForRoom(room);
        for(ShadeEntity entity: shadeEntities) {
            int type = entity.type;
            int simLevel = -1;
            switch(type) {
                case 2:
                case 4:
                    simLevel = level;
                    break;
                case 5:
                    simLevel = (level > 0) ? 1 : 0;
                    break;
            }
            if(simLevel > -1) {
                mLocalStatesMap.put(entity.stateName, simLevel);
                affectedEntities.add(entity);
            }
        }
        return affectedEntities;
    }

    /**
     * Only type 4 shades move, clamped to 0..100: current 90 with delta 25 gives 100, current 10
     * with delta -25 gives 0. Type 5 and all other types are neither changed nor reported.
     */
    private List<ShadeEntity> setRoomShadeLevelBy(Room room, int delta) {
        List<ShadeEntity> affectedEntities = new ArrayList<>();
        List<ShadeEntity> shadeEntities = getShadesEntitiesForRoom(room);
        for(ShadeEntity entity: shadeEntities) {
            int simLevel = -1;
            int currentLevel = getIntValue(mLocalStatesMap.get(entity.stateName));
            int type = entity.type;
            switch(type) {
                case 4:
                    simLevel = Math.max(currentLevel + delta, 0);
                    simLevel = Math.min(100, simLevel);
                    break;
                case 5:
                    break;
            }
            if(simLevel > -1) {
                mLocalStatesMap.put(entity.stateName, simLevel);
                affectedEntities.add(entity);
            }
        }
        return affectedEntities;
    }

    // Unparseable or missing addresses read as Integer.MIN_VALUE
    private static int readAddress(String address) {
        // Integer.valueOf accepts decimal with an optional sign, so "07" reads as 7 but " 7" fails
        // and keeps the sentinel.
        int value = Integer.MIN_VALUE;
        if(address != null) {
            try {
                value = Integer.valueOf(address);
            } catch(NumberFormatException e) {
            }
        }
        return value;
    }
}
