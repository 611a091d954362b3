/*
 * Models which rooms an AV device serves in a scene, as one NowPlayingItem per room with an on/off
 * status, a chosen service variant and a volume. createFromSceneItem builds that list from a scene
 * item: it finds each room's active service from the scene's AV groups or from the scene's other
 * devices, marks the room selected when that service is one of this device's variants, and loads
 * its saved volume. saveToSceneItem writes the list back into maps shared on the scene item: power
 * item 0's avRooms, the volume map and the "av" state-scope bucket, taking selected rooms away
 * from other AV services. Subclasses call these first and then work on the "av" bucket left
 * behind.
 */
package com.selrono.controlapp.scenes.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantScene;
import com.selrono.control.messaging.SavantScene.SceneGroupService;
import com.selrono.control.messaging.SavantScene.SceneItem;
import com.selrono.control.messaging.SavantScene.ScenePower;
import com.selrono.control.utility.ListUtils;
import com.selrono.control.utility.RoomUtils;
import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.controlapp.utilities.SavantUtils;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateAVServiceItem implements SceneModel {

    public SavantDevice mSavantDevice;
    /**
     * One entry per room of the device, in RoomUtils.sortRooms order; filled only by
     * createFromSceneItem or the Parcel constructor, so the device constructor leaves it empty.
     */
    public List<NowPlayingItem> mRoomVolumes;

    public CreateAVServiceItem(SavantDevice device) {
        mSavantDevice = device;
        mRoomVolumes = new ArrayList<>();
    }

    public void saveToSceneItem(SceneItem sceneItem) {

        Map<String, Object> volume = sceneItem.volume;

        if(volume == null) {
            volume = new HashMap<>();
            sceneItem.volume = volume;
        }

        // All AV room assignments are kept on the power item keyed 0; it is created on demand so
        // the loop below can record rooms.
        ScenePower scenePower = sceneItem.powerItems.get(0);

        if(scenePower == null) {
            scenePower = new ScenePower(0);
            sceneItem.powerItems.put(0, scenePower);
        }

        //Handle service bucketing
        Map<String, Map<String, SavantScene.SceneService>> serviceTypeStateScopeMap = sceneItem.sceneServicesByType;

        Map<String, SavantScene.SceneService> stateScopeServiceMap = serviceTypeStateScopeMap.get("av");

        if(stateScopeServiceMap == null) {
            stateScopeServiceMap = new HashMap<>();
            serviceTypeStateScopeMap.put("av", stateScopeServiceMap);
        }

        for (NowPlayingItem volumeItem : mRoomVolumes) {
            // Maps a service string to "1" for the service that currently owns this room in the
            // scene.
            Map<String, String> states = scenePower.avRooms.get(volumeItem.room.name);

            if(volumeItem.status) {
                if(states == null) {
                    states = new HashMap<>();
                    scenePower.avRooms.put(volumeItem.room.name, states);
                }

                //add the service to the stateScopeServiceMap
                if(!ServiceTypes.isSONOS(mSavantDevice)){

                    // One SceneService per state scope, created the first time any room is turned
                    // on for this device.
                    SavantScene.SceneService stateScopeService = stateScopeServiceMap.get(mSavantDevice.getStateScope());
                    if(stateScopeService == null) {
                        stateScopeService = new SavantScene.SceneService(volumeItem.selectedServiceVariant, mSavantDevice.alias);
                        stateScopeServiceMap.put(mSavantDevice.getStateScope(), stateScopeService);
                    }
                }

                volume.put(volumeItem.room.name, String.valueOf(volumeItem.volume));

                //Remove this room from other services it was previously assigned to.
                for(Map.Entry<String, String> activeRoom : states.entrySet()) {
                    Service service = new Service(activeRoom.getKey());

                    if(!ServiceTypes.isSONOS(mSavantDevice) && mSavantDevice.getStateScope().equals(service.getStateScope())) {
                        continue;
                    }

                    SavantScene.SceneService stateScopeService = stateScopeServiceMap.get(service.getStateScope());

                    if(stateScopeService != null) {
                        stateScopeService.rooms.remove(volumeItem.room.name);

                        if(stateScopeService.rooms.isEmpty()) {
                            stateScopeServiceMap.remove(stateScopeService.scope);
                        }
                    }
                }

                // Clearing leaves exactly one owner for the room: this device's selected variant.
                states.clear();
                states.put(volumeItem.selectedServiceVariant.getServiceString(), "1");

                if(!ServiceTypes.isSONOS(mSavantDevice)) {
                    SavantScene.SceneService stateScopeServiceMode = stateScopeServiceMap.get(mSavantDevice.getStateScope());

                    if(stateScopeServiceMode != null) {
                        stateScopeServiceMode.rooms.add(volumeItem.room.name);
                    }
                }

            } else if(states != null && volumeItem.selectedServiceVariant != null && states.containsKey(volumeItem.selectedServiceVariant.getServiceString())) {

                // Reached only for a room turned off that was owned by this device's selected
                // variant; other rooms are left alone. Under isSONOS the room and its volume are
                // kept when an active service was found.
                if(!ServiceTypes.isSONOS(mSavantDevice) || volumeItem.activeService == null){
                    scenePower.avRooms.remove(volumeItem.room.name);
                    volume.remove(volumeItem.room.name);
                }

                if(!ServiceTypes.isSONOS(mSavantDevice)) {
                    SavantScene.SceneService stateScopeService = stateScopeServiceMap.get(mSavantDevice.getStateScope());

                    if(stateScopeService != null) {
                        stateScopeService.rooms.remove(volumeItem.room.name);
                    }
                }
            }
        }
    }

    public void createFromSceneItem(Context context, SceneItem sceneItem) {
        // Without loaded control data or a device nothing is matched, and mRoomVolumes keeps its
        // previous contents.
        if (Savant.control.getData() == null || mSavantDevice == null) {
            return;
        }

        mRoomVolumes.clear();
        Collection<SavantDevice> activeAVDevices = sceneItem.getSavantDeviceByIdentifier().values();
        SavantDevice wildCardAVDevice = null;

        List<Room> rooms = new ArrayList<>();
        // Under isSONOS the room list comes from the wildcard service, so rooms where the device
        // has no own variant still get an entry.
        if(ServiceTypes.isSONOS(mSavantDevice)) {
            wildCardAVDevice = new SavantDevice(mSavantDevice.getWildCardedService());
            for (String room : wildCardAVDevice.rooms) {
                rooms.add(new Room(room));
            }
        } else {
            for (String room : mSavantDevice.rooms) {
                rooms.add(new Room(room));
            }
        }

        RoomUtils.sortRooms(rooms);

        for (Room room : rooms) {
            NowPlayingItem volumeItem = new NowPlayingItem(room, mSavantDevice);

            // An AV group for this serviceID is tried first; the break leaves only the inner loop,
            // so a match in a later group overwrites an earlier one.
            List<SceneGroupService> sceneGroups = sceneItem.sceneAvGroupsById.get(mSavantDevice.serviceID);
            if(sceneGroups != null) {
                for(SavantScene.SceneGroupService sceneGroup : sceneGroups) {
                    for(Service groupService : sceneGroup.services) {
                        if(groupService.zone.equals(room.name)) {
                            volumeItem.activeService = groupService;
                            break;
                        }
                    }
                }
            }

            //if no active service, set an active service
            if(volumeItem.activeService == null) {

                // Otherwise the first scene device with any service in this room supplies it, in
                // the iteration order of the map's values.
                inner:
                for(SavantDevice device : activeAVDevices) {
                    List<Service> services = device.getServicesForRoom(room);

                    if(!services.isEmpty()) {
                        volumeItem.activeService =  services.get(0);
                        break inner;
                    }
                }
            }

            // User device controls servcies and type to be used for scene. Match Active Service if it exists.
            List<Service> services = mSavantDevice.getServicesForRoom(room);


            if(!services.isEmpty()) {
                int index = -1;

                if(volumeItem.activeService != null) {
                    // indexOf relies on Service equality; a match means this device already serves
                    // the room in the scene, so the room starts selected.
                    index = services.indexOf(volumeItem.activeService);
                }

                if(index != -1) {
                    volumeItem.status = true;
                    volumeItem.selectedServiceVariant = services.get(index);
                }

                //Fall back to the first service variant for this room.
                if(volumeItem.selectedServiceVariant == null) {
                    // Unselected rooms still get a variant so that turning them on later has a
                    // service string to save.
                    volumeItem.selectedServiceVariant = services.get(0);
                }

            }else if(wildCardAVDevice != null) {
                // With no own variant the room falls back to the first wildcard variant but stays
                // unselected.
                List<Service> services2 = wildCardAVDevice.getServicesForRoom(room);

                if(!ListUtils.isEmpty(services2)) {
                    volumeItem.selectedServiceVariant = services2.get(0);
                }
            }

            if(volumeItem.selectedServiceVariant != null) {
                volumeItem.discreteAvailable = volumeItem.selectedServiceVariant.hasDiscreteVolume;
            }

            // Default for every unselected room and for selected rooms without a stored value; for
            // example a stored 40 for the room replaces 25 when getIntValue returns it.
            volumeItem.volume = 25;


            //If there is volume information associated with this Item, set it.
            if(sceneItem.volume != null && volumeItem.status) {
                Map<String, Object> volumes = sceneItem.volume;

                Integer initVolume = SavantMessages.getIntValue(volumes.get(volumeItem.room.name));

                if(initVolume != null) {
                    volumeItem.volume = initVolume;
                }
            }

            //if new obj that isn't selected, get icon for active service.
            if(!volumeItem.status && volumeItem.activeService != null) {
                volumeItem.activeServiceIcon = SavantUtils.getIconResourceForService(context, volumeItem.activeService);
            }

            mRoomVolumes.add(volumeItem);
        }
    }

    /*
     * Parcelable interface
     **/
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Device first, then the list; the Parcel constructor reads in this order and the
        // favorites subclass appends after it.
        parcel.writeParcelable(mSavantDevice, 0);
        parcel.writeTypedList(mRoomVolumes);
    }

    public static final Parcelable.Creator<CreateAVServiceItem> CREATOR = new Parcelable.Creator<CreateAVServiceItem>() {
        @Override
        public CreateAVServiceItem createFromParcel(Parcel in) {
            return new CreateAVServiceItem(in);
        }

        @Override
        public CreateAVServiceItem[] newArray(int size) {
            return new CreateAVServiceItem[size];
        }
    };

    CreateAVServiceItem(Parcel in) {
        mSavantDevice = in.readParcelable(SavantDevice.class.getClassLoader());
        mRoomVolumes = in.createTypedArrayList(NowPlayingItem.CREATOR);
    }
}
