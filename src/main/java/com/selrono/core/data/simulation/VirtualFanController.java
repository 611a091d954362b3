/*
 * Simulates fan control by tracking fan speeds in a caller-supplied state map keyed by each fan's
 * state name. SavantData supplies the rooms, each room's fan services and their fan entities, and
 * two caches hold those lookups so later calls reuse them. setSavantData and setStatesMap must
 * both run before initializeData, which loads the room list and fills the caches. The room-wide
 * and global methods then read or write speeds in the shared map and wrap the results as
 * StateUpdate messages.
 */
package com.selrono.core.data.simulation;

import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualFanController {
    private SavantData mData;
    /**
     * Shared with the caller, so writes here are visible outside this class; values are read
     * through SavantMessages.getIntValue, and any value above zero counts as a fan that is on.
     */
    private Map<Object, Object> mLocalStatesMap;
    /**
     * Set only by initializeData; the global count and the turn-off of every room walk this list.
     */
    private List<Room> mRooms;
    /**
     * Keyed by a room's first fan service; callers get back the same list instance that is cached
     * here.
     */
    private Map<Service, List<SavantEntities.FanEntity>> mEntityCache;
    private Map<Room, List<Service>> mServicesCache;

    public VirtualFanController() {
        mEntityCache = new HashMap<>();
        mServicesCache = new HashMap<>();
    }

    public void setSavantData(SavantData data) {
        mData = data;
    }

    public void setStatesMap(Map<Object, Object> statesMap) {
        mLocalStatesMap = statesMap;
    }

    /**
     * Calls the entity lookup for every room only to fill both caches before later requests
     * arrive.
     */
    public void initializeData() {
        mRooms = mData.getAllRooms();
        for (Room room : mRooms) {
            getFanEntitiesForRoom(room);
        }
    }

    private List<Service> getFanServicesForRoom(Room room) {
        // Services are nodes that contain entities.
        if (mServicesCache.get(room) != null) {
            return mServicesCache.get(room);
        }

        Service serviceSearch = new Service();
        serviceSearch.zone = room.name;
        serviceSearch.serviceID = "SVC_ENV_FAN";

        List<Service> services = mData.getServices(serviceSearch);
        mServicesCache.put(room, services);

        return services;
    }

    /**
     * Only the first matching service is used even when several match; a room with no fan service
     * gets a new empty list that is not cached.
     */
    private List<SavantEntities.FanEntity> getFanEntitiesForRoom(Room room) {
        List<Service> services = getFanServicesForRoom(room);
        Service fanService = null;

        if (!services.isEmpty()) {
            fanService = services.get(0);
        }

        if (fanService == null) {
            return new ArrayList<>();
        }
        if (mEntityCache.get(fanService) != null) {
            return mEntityCache.get(fanService);
        }

        List<SavantEntities.FanEntity> fans = new ArrayList<>();
        List<SavantEntities.Entity> entities = mData.getEntities(room, null, fanService);

        for (SavantEntities.Entity entity : entities) {
            if (entity instanceof SavantEntities.FanEntity) {
                fans.add((SavantEntities.FanEntity) entity);
            }
            // The cache is written inside the loop, so a service with no entities is never cached
            // and is queried again on each call.
            mEntityCache.put(fanService, fans);
        }

        return fans;
    }

    /**
     * Sums the fans that are on over every room in mRooms; for example, speeds 0 and 0 in one room
     * and 30 in another give a count of 1 and a value of true.
     */
    public SavantMessages.StateUpdate getGlobalFansAreOnUpdate() {
        int numberOfFansOn = getGlobalNumberOfFansOn();
        boolean fansOn = (numberOfFansOn > 0);

        SavantMessages.StateUpdate globalFansState = new SavantMessages.StateUpdate();
        globalFansState.state = "global.FansAreOn";
        globalFansState.value = fansOn;

        return globalFansState;
    }

    /**
     * The area name is wrapped in a new Room before the lookup; for example, speeds 0, 50 and 100
     * give RoomFansAreOn true and RoomNumberOfFansOn 2.
     */
    public List<SavantMessages.StateUpdate> getFansAreOnUpdates(String areaName) {
        int numberOfFansOn = getNumberOfFansOn(new Room(areaName));
        boolean fansOn = (numberOfFansOn > 0);

        List<SavantMessages.StateUpdate> states = new ArrayList<>();

        SavantMessages.StateUpdate fansAreOn = new SavantMessages.StateUpdate();
        fansAreOn.state = areaName + ".RoomFansAreOn";
        fansAreOn.value = fansOn;

        states.add(fansAreOn);

        SavantMessages.StateUpdate numberOfFansOnState = new SavantMessages.StateUpdate();
        numberOfFansOnState.state = areaName + ".RoomNumberOfFansOn";
        numberOfFansOnState.value = numberOfFansOn;

        states.add(numberOfFansOnState);

        return states;
    }

    public List<SavantMessages.StateUpdate> getFansTurnedOffUpdates(SavantMessages.ServiceRequest serviceRequest) {
        List<SavantMessages.StateUpdate> stateUpdates = new ArrayList<>();

        // A request without a zone turns off fans in every loaded room; otherwise only the named
        // zone is affected.
        if (serviceRequest.zone == null) {
            for (Room room : mRooms) {
                stateUpdates.addAll(getFansTurnedOffUpdates(room));
            }
        } else {
            Room room = new Room(serviceRequest.zone);
            stateUpdates.addAll(getFansTurnedOffUpdates(room));
        }

        return stateUpdates;
    }

    /**
     * Zeroes every fan first, then reads each value back from the map, so each update reports the
     * speed the map now holds.
     */
    private List<SavantMessages.StateUpdate> getFansTurnedOffUpdates(Room room) {
        turnFansOff(room);

        List<SavantMessages.StateUpdate> stateUpdates = new ArrayList<>();

        List<SavantEntities.FanEntity> fans = getFanEntitiesForRoom(room);

        for (SavantEntities.FanEntity fan : fans) {
            SavantMessages.StateUpdate stateUpdate = new SavantMessages.StateUpdate();
            stateUpdate.state = fan.stateName;
            stateUpdate.value = SavantMessages.getIntValue(mLocalStatesMap.get(fan.stateName));
            stateUpdates.add(stateUpdate);
        }

        return stateUpdates;
    }

    private void turnFansOff(Room room) {
        List<SavantEntities.FanEntity> roomFans = getFanEntitiesForRoom(room);

        for (SavantEntities.FanEntity fan : roomFans) {
            mLocalStatesMap.put(fan.stateName, 0);
        }
    }

    private int getNumberOfFansOn(Room room) {
        int numberOfFansOn = 0;

        List<SavantEntities.FanEntity> roomFans = getFanEntitiesForRoom(room);

        for (SavantEntities.FanEntity fan : roomFans) {
            int fanSpeed = SavantMessages.getIntValue(mLocalStatesMap.get(fan.stateName));
            numberOfFansOn += (fanSpeed > 0) ? 1 : 0;
        }

        return numberOfFansOn;
    }

    private int getGlobalNumberOfFansOn() {
        int numberOfFansOn = 0;

        for (Room room : mRooms) {
            numberOfFansOn += getNumberOfFansOn(room);
        }

        return numberOfFansOn;
    }

    /**
     * Stores 1 for any positive percentage and 0 otherwise, so 40 and 100 both become 1; returns
     * the fans it wrote.
     */
    private List<SavantEntities.FanEntity> setRoomFanSpeed(Room room, int levelPercentage) {
        List<SavantEntities.FanEntity> roomFans = getFanEntitiesForRoom(room);
        List<SavantEntities.FanEntity> results = new ArrayList<>();

        for (SavantEntities.FanEntity fan : roomFans) {
            int fanState = (levelPercentage > 0) ? 1 : 0;
            if (fanState > -1) {
                mLocalStatesMap.put(fan.stateName, fanState);
                results.add(fan);
            }
        }

        return results;
    }

    /**
     * Adds the delta to each fan's current value and clamps the sum to 0..100: 80 plus 30 gives
     * 100, and 20 minus 50 gives 0.
     */
    private List<SavantEntities.FanEntity> setRoomFanSpeedBy(Room room, int levelPercentageDelta) {
        List<SavantEntities.FanEntity> roomFans = getFanEntitiesForRoom(room);
        List<SavantEntities.FanEntity> results = new ArrayList<>();

        for (SavantEntities.FanEntity fan : roomFans) {
            int fanState = SavantMessages.getIntValue(mLocalStatesMap.get(fan.stateName));
            fanState += levelPercentageDelta;

            int clampedValue = Math.min(100, Math.max(fanState, 0));
            if (clampedValue > -1) {
                mLocalStatesMap.put(fan.stateName, clampedValue);
                results.add(fan);
            }
        }

        return results;
    }
}
