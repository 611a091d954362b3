/*
 * Turns a captured scene into a per-room checklist of what it holds, then writes the user's
 * choices back into the scene. createFromSceneItem walks every room the controller knows and adds
 * a row for each part of the scene that covers that room: light-off, media-off, grouped audio, AV,
 * climate, lighting, shade and fan. While doing so it drops AV services whose device cannot be
 * found. saveToSceneItem later strips each unchecked row's part from the same scene item and asks
 * media to snapshot every media audio service left in it. The model can be parceled so it can be
 * passed between screens.
 */
package com.selrono.controlapp.scenes.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantScene;
import com.selrono.control.utility.SceneUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.selection.Selectable;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CaptureRoomModel implements SceneModel {

    private static final String TAG = CaptureRoomModel.class.getSimpleName();

    /**
     * One checklist row stands for one kind of scene content in one room, and it counts as checked
     * when status is true. AV and grouped AV rows carry their device; all other rows carry only a
     * title.
     */
    public static class CaptureServiceItem implements Selectable, Parcelable {

        /**
         * Type values pick the filter in filterSceneForSubServiceSelection. A type with no case
         * there is never removed from the scene.
         */
        public static final String TYPE_LIGHT_POWER_OFF = "light_off";

        public static final String TYPE_MEDIA_POWER_OFF = "media_off";

        public static final String TYPE_LIGHT_SERVICE   = "light_service";

        public static final String TYPE_SHADE_SERVICE    = "shade_service";

        public static final String TYPE_HVAC_SERVICE    = "hvac_service";

        public static final String TYPE_AV_SERVICE      = "av_service";

        public static final String TYPE_AV_GROUP_SERVICE = "av_group_service";

        public static final String TYPE_FAN_SERVICE     = "fan_service";

        public String type;

        public SavantDevice savantDevice;

        public String title;

        /**
         * Stays false until set. saveToSceneItem strips every row whose status is false, so a row
         * that is never checked is taken out of the scene.
         */
        public boolean status;

        // The scope of the one service this row stands for, or null when the row covers every
        // service of its type in the room.
        public String scope;

        /**
         * Takes the title from the device alias, so the device must not be null.
         */
        public CaptureServiceItem(String type, SavantDevice savantDevice){
            this.type = type;
            this.savantDevice = savantDevice;
            this.title = savantDevice.alias;
        }

        /**
         * Leaves the device and scope null. This is used for power-off, climate, lighting, shade
         * and fan rows.
         */
        public CaptureServiceItem(String type, String title){
            this.type = type;
            this.title = title;
        }


        @Override
        public String id() {

            if(type.equals(TYPE_AV_SERVICE) || type.equals(TYPE_AV_GROUP_SERVICE))
                return savantDevice.identifier;

            return type;
        }

        @Override
        public String title() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            // The write order (type, device, title, status, scope) must match CaptureServiceItem(Parcel).
            // A title-only row writes a null device and reads it back as null.
            dest.writeParcelable(this.savantDevice, 0);
            dest.writeString(this.title);
            dest.writeByte(this.status ? (byte) 1 : (byte) 0);
            dest.writeString(this.scope);
        }

        protected CaptureServiceItem(Parcel in) {
            this.type = in.readString();
            this.savantDevice = in.readParcelable(SavantDevice.class.getClassLoader());
            this.title = in.readString();
            this.status = in.readByte() != 0;
            this.scope = in.readString();
        }

        public static final Creator<CaptureServiceItem> CREATOR = new Creator<CaptureServiceItem>() {
            @Override
            public CaptureServiceItem createFromParcel(Parcel source) {
                return new CaptureServiceItem(source);
            }

            @Override
            public CaptureServiceItem[] newArray(int size) {
                return new CaptureServiceItem[size];
            }
        };
    }

    /**
     * Rows per room, filled by createFromSceneItem. saveToSceneItem reads them back and uses each
     * key's title as the room scope.
     */
    public Map<RoomItem, List<CaptureServiceItem>> mRoomToServices;

    /**
     * Rooms in the order createFromSceneItem processed them. Until the model is parceled, these
     * are the same objects as the map's keys.
     */
    public List<RoomItem> mRoomItems;

    public CaptureRoomModel(){
        mRoomToServices = new HashMap<>();
        mRoomItems = new ArrayList<>();
    }

    @Override
    public void saveToSceneItem(SavantScene.SceneItem sceneItem) {

        //Remove unselected services from the scene first
        for (Map.Entry<RoomItem, List<CaptureServiceItem>> item : mRoomToServices.entrySet()) {
            for (CaptureServiceItem serviceItem : item.getValue()) {
                //Empty bad services / unselected devices stuff , etc..
                if(!serviceItem.status){
                    // The room title is the scope, the same value createFromSceneItem compared
                    // against.
                    filterSceneForSubServiceSelection(sceneItem, item.getKey().title(), serviceItem);
                }
            }
        }

        //We need to tell media to snapshot
        if(sceneItem.sceneServicesByType.containsKey("av")){

            Map<String, SavantScene.SceneService> avServices = sceneItem.sceneServicesByType.get("av");

            for (SavantScene.SceneService service : avServices.values()) {
                // Each media audio service becomes the current media service in scene context, and
                // the reply to its capture request is stored on the service. The queue name is
                // savantqueue plus a random UUID with its dashes removed, so each request gets its
                // own name.
                if(ServiceTypes.isSavantMediaAudio(service)){

                    //Tell media to snapshot
                    Savant.media.setCurrentService(service.getService());
                    Savant.media.setIsScenesContext(true);
                    service.media = Savant.media.sendSceneCaptureRequest("savantqueue" + UUID.randomUUID().toString().replace("-",""));
                }
            }
        }
    }

    @Override
    public void createFromSceneItem(Context context, SavantScene.SceneItem sceneItem) {

        List<RoomItem> rooms = new ArrayList<RoomItem>();

        SavantData data = Savant.control.getData();
        // With no data or no rooms, no rooms are processed and the model stays empty.
        if (data != null) {
            List<Room> roomList = data.getAllRooms();
            if (roomList != null && !roomList.isEmpty()) {
                for (Room room: roomList) {
                    rooms.add(new RoomItem(room));
                }
            }
        }

        for (RoomItem item : rooms) {

            List<CaptureServiceItem> serviceItems = new ArrayList<CaptureServiceItem>();

            // Power entry 1 is read as the lighting power-off: a room listed in its envRooms gets
            // one light-off row.
            SavantScene.ScenePower lightOffItem = sceneItem.powerItems.get(1);
            if(lightOffItem != null  ) {

                // The labelled block ends the search at the first match, so a room listed twice
                // still gets only one row.
                search_on:
                {
                    for (String sceneRoom : lightOffItem.envRooms) {
                        if (sceneRoom.equals(item.title)) {
                            serviceItems.add(new CaptureServiceItem(CaptureServiceItem.TYPE_LIGHT_POWER_OFF, context.getString(R.string.scenes_lighting_off)));
                            break search_on;
                        }
                    }
                }
            }

            SavantScene.ScenePower mediaOffItem = sceneItem.powerItems.get(0);
            if(mediaOffItem != null ){

                search_av_on:
                {
                    for (Map.Entry<String, Map<String, String>> sceneRoom : mediaOffItem.avRooms.entrySet()) {
                        // A media-off row appears only when the room maps to an empty map. A room
                        // with per-service keys under it gets no media-off row.
                        if (sceneRoom.getValue().isEmpty() && sceneRoom.getKey().equals(item.title)) {
                            serviceItems.add(new CaptureServiceItem(CaptureServiceItem.TYPE_MEDIA_POWER_OFF, context.getString(R.string.scenes_media_off)) );
                            break search_av_on;
                        }
                    }
                }
            }

            //Get Sonos av group services
            if (sceneItem.sceneAvGroupsById != null && SceneUtils.isSonosEditSupported()) {

                for (List<SavantScene.SceneGroupService> sceneGroupService :
                        sceneItem.sceneAvGroupsById.values()) {

                    for(SavantScene.SceneGroupService service : sceneGroupService) {

                        for (Service s : service.services) {
                            // The break stops at a group's first service in this room, so each
                            // group adds at most one row per room. A group whose device cannot be
                            // found adds none.
                            if (s.zone.equals(item.title)) {
                                SavantDevice savantDevice = sceneItem.getSavantDeviceForSceneGroupService(service);
                                if(savantDevice != null)
                                    serviceItems.add(new CaptureServiceItem(CaptureServiceItem.TYPE_AV_GROUP_SERVICE, savantDevice));
                                break;
                            }
                        }
                    }
                }
            }

            //Get the av services
            if(sceneItem.sceneServicesByType.get("av") != null) {

                Map<String, SavantScene.SceneService> avServices = sceneItem.sceneServicesByType.get("av");

                // Removals are collected in roomToRemove and serviceToRemove and applied after
                // each loop, so the collections being walked are not changed mid-loop.
                List<String> serviceToRemove = new ArrayList<>();
                for (SavantScene.SceneService service : avServices.values()) {

                    List<String> roomToRemove = new ArrayList<>();
                    for (String serviceRoom : service.rooms) {
                        if (serviceRoom.equals(item.title)) {
                            SavantDevice savantDevice = sceneItem.getSavantDeviceForSceneService(service);
                            //if av service is valid
                            if(savantDevice != null) {
                                serviceItems.add(new CaptureServiceItem(CaptureServiceItem.TYPE_AV_SERVICE, savantDevice));
                            }//remove  Bad services
                            else {
                                Log.w(TAG, "There might be an invalid service in the scene item");
                                roomToRemove.add(serviceRoom);
                                SavantScene.ScenePower mediaItem = sceneItem.powerItems.get(0);
                                // The first key in the room's media power map that ends with this
                                // service's id is dropped, and the room leaves avRooms once
                                // nothing remains. For example, a room holding only this service's
                                // key is removed from avRooms entirely.
                                if(mediaItem != null && mediaItem.avRooms.get(serviceRoom) != null){

                                    for (String key : mediaItem.avRooms.get(serviceRoom).keySet()) {
                                        if(key.endsWith(service.serviceID)){
                                            mediaItem.avRooms.get(serviceRoom).remove(key);
                                            break;
                                        }
                                    }

                                    if(mediaItem.avRooms.get(serviceRoom).isEmpty()){
                                        mediaItem.avRooms.remove(serviceRoom);
                                    }
                                }
                            }
                        }
                    }

                    //Remove all bad rooms
                    service.rooms.removeAll(roomToRemove);

                    // The empty service is later removed from avServices using its scope as the
                    // key.
                    if(service.rooms.isEmpty())
                        serviceToRemove.add(service.scope);
                }

                //Remove bad service
                for (String s : serviceToRemove) {
                    avServices.remove(s);
                }
            }

            //Get the hvac services
            if(sceneItem.sceneServicesByType.get("hvac") != null) {
                Map<String, SavantScene.SceneService> hvacServices = sceneItem.sceneServicesByType.get("hvac");
                for (SavantScene.SceneService service : hvacServices.values()) {

                    for (String serviceRoom : service.rooms) {
                        if (serviceRoom.equals(item.title)) {
                            CaptureServiceItem hvacItem = new CaptureServiceItem(CaptureServiceItem.TYPE_HVAC_SERVICE, context.getString(R.string.climate));
                            hvacItem.scope = service.scope;
                            serviceItems.add(hvacItem);
                        }
                    }
                }
            }

            //Get hvacSSP
            if(sceneItem.sceneServicesByType.get("hvacSSP") != null) {
                Map<String, SavantScene.SceneService> hvacSSPServices = sceneItem.sceneServicesByType.get("hvacSSP");
                for (SavantScene.SceneService service : hvacSSPServices.values()) {

                    for (String serviceRoom : service.rooms) {
                        if (serviceRoom.equals(item.title)) {
                            CaptureServiceItem hvacItem = new CaptureServiceItem(CaptureServiceItem.TYPE_HVAC_SERVICE, context.getString(R.string.climate));
                            hvacItem.scope = service.scope;
                            serviceItems.add(hvacItem);
                        }
                    }
                }
            }

            //Get the light services
            if(sceneItem.sceneServicesByType.get("lighting") != null) {
                Map<String, SavantScene.SceneService> lightingServices = sceneItem.sceneServicesByType.get("lighting");

                List<SavantScene.SceneService> validLightServices = new ArrayList<>();
                for (SavantScene.SceneService service : lightingServices.values()) {
                    for (String serviceRoom : service.rooms) {
                        if (serviceRoom.equals(item.title)) {
                            validLightServices.add(service);
                        }
                    }
                }

                //only Add 1 check
                if(validLightServices.size() == 1){
                    serviceItems.add(new CaptureServiceItem(CaptureServiceItem.TYPE_LIGHT_SERVICE,  context.getString(R.string.lighting)));
                }
                else if(validLightServices.size() > 1){
                    //Add multiple items.
                    for (SavantScene.SceneService validLightService : validLightServices) {
                        CaptureServiceItem lightItem = new CaptureServiceItem(CaptureServiceItem.TYPE_LIGHT_SERVICE, validLightService.getService().component + " - " +  context.getString(R.string.lighting));
                        lightItem.scope = validLightService.scope;
                        serviceItems.add(lightItem);
                    }
                }
            }

            //Get the shade services
            if(sceneItem.sceneServicesByType.get("shade") != null) {

                Map<String, SavantScene.SceneService> shadeServices = sceneItem.sceneServicesByType.get("shade");

                List<SavantScene.SceneService> validShadeServices = new ArrayList<>();
                for (SavantScene.SceneService service : shadeServices.values()) {
                    for (String serviceRoom : service.rooms) {
                        if (serviceRoom.equals(item.title)) {
                            validShadeServices.add(service);
                        }
                    }
                }

                //only Add 1 check
                if(validShadeServices.size() == 1){
                    serviceItems.add(new CaptureServiceItem(CaptureServiceItem.TYPE_SHADE_SERVICE, context.getString(R.string.shades)));
                }
                else if(validShadeServices.size() > 1){
                    //Add multiple items.
                    for (SavantScene.SceneService validShadeService : validShadeServices) {
                        CaptureServiceItem shadeItem = new CaptureServiceItem(CaptureServiceItem.TYPE_SHADE_SERVICE, validShadeService.getService().component + " - " +  context.getString(R.string.shades));
                        shadeItem.scope = validShadeService.scope;
                        serviceItems.add(shadeItem);
                    }
                }
            }

            //Get the fan service
            if(sceneItem.sceneServicesByType.get("fan") != null) {
                Map<String, SavantScene.SceneService> fanServices = sceneItem.sceneServicesByType.get("fan");
                for (SavantScene.SceneService service : fanServices.values()) {

                    for (String serviceRoom : service.rooms) {
                        if (serviceRoom.equals(item.title)) {
                            CaptureServiceItem fanItem = new CaptureServiceItem(CaptureServiceItem.TYPE_FAN_SERVICE, context.getString(R.string.fan));
                            fanItem.scope = service.scope;
                            serviceItems.add(fanItem);
                        }
                    }
                }
            }

            // A room is stored even when it has no rows, so every processed room appears in both
            // collections.
            mRoomToServices.put(item, serviceItems);
            mRoomItems.add(item);
        }
    }


    /**
     * Drops the room from the lighting power-off's envRooms. A scene without that entry is left as
     * it is.
     */
    private void filterSceneForUnselectionLightPowerOff(SavantScene.SceneItem sceneItem, String roomScope) {

        SavantScene.ScenePower power = sceneItem.powerItems.get(1);
        if(power != null){
            power.envRooms.remove(roomScope);
        }
    }

    /**
     * Removes the room's whole entry from the media power-off, including any per-service keys
     * under it.
     */
    private void filterSceneForUnselectedAVPowerOff(SavantScene.SceneItem sceneItem, String roomScope) {

        SavantScene.ScenePower power = sceneItem.powerItems.get(0);
        if(power != null){
            power.avRooms.remove(roomScope);
        }
    }

    /**
     * Light, shade, climate and fan rows carry no device. Unchecking one removes the room from
     * the service its scope names, or from every service of that type when it has no scope, and a
     * service is deleted once it has no rooms left.
     */
    private void filterSceneForUnselectedService(SavantScene.SceneItem sceneItem, String roomScope, CaptureServiceItem serviceItem){

        // Service types: 0 av, 1 lighting, 2 shade, 3 hvac, 4 fan
        for (Map<String, SavantScene.SceneService> entry : sceneItem.sceneServicesByType.values()) {
            // An explicit iterator lets services with no rooms left be removed while the map is
            // being walked.
            Iterator<Map.Entry<String, SavantScene.SceneService>> it = entry.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, SavantScene.SceneService> item = it.next();
                SavantScene.SceneService sceneService = item.getValue();
                // An unscoped row matches every service of its type, so the room leaves all of
                // them. A scoped row matches only the service whose key equals its scope.
                if(sceneService.type == 1 && serviceItem.type.equals(CaptureServiceItem.TYPE_LIGHT_SERVICE) && (serviceItem.scope == null || serviceItem.scope.equals(item.getKey()))) {
                    sceneService.rooms.remove(roomScope);
                    if(sceneService.rooms.isEmpty())
                        it.remove();
                } else if(sceneService.type == 3 && serviceItem.type.equals(CaptureServiceItem.TYPE_HVAC_SERVICE) && (serviceItem.scope == null || serviceItem.scope.equals(item.getKey()))) {
                    sceneService.rooms.remove(roomScope);
                    if(sceneService.rooms.isEmpty())
                        it.remove();
                } else if(sceneService.type == 2 && serviceItem.type.equals(CaptureServiceItem.TYPE_SHADE_SERVICE) && (serviceItem.scope == null || serviceItem.scope.equals(item.getKey()))) {
                    sceneService.rooms.remove(roomScope);
                    if(sceneService.rooms.isEmpty())
                        it.remove();
                } else if(sceneService.type == 4 && serviceItem.type.equals(CaptureServiceItem.TYPE_FAN_SERVICE) && (serviceItem.scope == null || serviceItem.scope.equals(item.getKey()))) {
                    sceneService.rooms.remove(roomScope);
                    if(sceneService.rooms.isEmpty())
                        it.remove();
                } else if(sceneService.type == 0 && serviceItem.type.equals(CaptureServiceItem.TYPE_AV_SERVICE)) {
                    if(serviceItem.savantDevice != null && serviceItem.savantDevice.getStateScope().equals(item.getKey())){
                        sceneService.rooms.remove(roomScope);
                        sceneItem.volume.remove(roomScope);
                        if(sceneService.rooms.isEmpty())
                            it.remove();

                        SavantScene.ScenePower mediaItem = sceneItem.powerItems.get(0);
                        if(mediaItem != null){
                            mediaItem.avRooms.remove(roomScope);
                        }
                    }
                }
            }
        }

        //Group services...
        if(serviceItem.savantDevice != null)
        {
            if (SceneUtils.isSonosEditSupported() && sceneItem.sceneAvGroupsById != null) {

                List<SavantScene.SceneGroupService>  groupServiceList =  sceneItem.sceneAvGroupsById.get(serviceItem.savantDevice.serviceID);
                if(groupServiceList != null)
                {
                    //Get Sonos av group services
                    Iterator<SavantScene.SceneGroupService> listIterator = groupServiceList.listIterator();

                    while (listIterator.hasNext())
                    {
                        SavantScene.SceneGroupService service = listIterator.next();

                        Iterator<Service> it = service.services.listIterator();
                        while(it.hasNext())
                        {
                            Service s = it.next();
                            // Only the first service in this room is removed from each group, and
                            // the room's volume and media power entry go with it.
                            if (s.zone.equals(roomScope)) {

                                //remove this service
                                it.remove();

                                //remove volumes
                                sceneItem.volume.remove(roomScope);

                                //Remove power
                                SavantScene.ScenePower mediaItem = sceneItem.powerItems.get(0);
                                if(mediaItem != null){
                                    mediaItem.avRooms.remove(roomScope);
                                }
                                break;
                            }
                        }

                        //We might be empty....
                        if(service.services.isEmpty())
                        {
                            listIterator.remove();
                        }
                    }

                    //The entire group is empty
                    if(groupServiceList.isEmpty()){
                        sceneItem.sceneAvGroupsById.remove(serviceItem.savantDevice.serviceID);
                    }
                }
            }
        }
    }

    /**
     * Sends an unchecked row to the filter for its type. The two power-off kinds edit the power
     * entries, the other six known types go through filterSceneForUnselectedService, and an
     * unknown type changes nothing.
     */
    private void filterSceneForSubServiceSelection(SavantScene.SceneItem sceneItem, String roomScope, CaptureServiceItem serviceItem) {

        switch (serviceItem.type){
            case CaptureServiceItem.TYPE_LIGHT_POWER_OFF:
                filterSceneForUnselectionLightPowerOff(sceneItem, roomScope);
                break;
            case CaptureServiceItem.TYPE_MEDIA_POWER_OFF:
                filterSceneForUnselectedAVPowerOff(sceneItem, roomScope);
                break;
            case CaptureServiceItem.TYPE_AV_GROUP_SERVICE:
            case CaptureServiceItem.TYPE_AV_SERVICE:
            case CaptureServiceItem.TYPE_LIGHT_SERVICE:
            case CaptureServiceItem.TYPE_FAN_SERVICE:
            case CaptureServiceItem.TYPE_SHADE_SERVICE:
            case CaptureServiceItem.TYPE_HVAC_SERVICE:
                filterSceneForUnselectedService(sceneItem, roomScope, serviceItem);
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the map as a count followed by key and row-list pairs, then the room list. The
        // Parcel constructor must read them back in the same order.
        dest.writeInt(this.mRoomToServices.size());
        for (Map.Entry<RoomItem, List<CaptureServiceItem>> entry : this.mRoomToServices.entrySet()) {
            dest.writeParcelable(entry.getKey(), flags);
            dest.writeTypedList(entry.getValue());
        }
        dest.writeList(this.mRoomItems);
    }

    /**
     * After unparceling, the map keys and mRoomItems hold separate RoomItem objects. Looking up
     * one collection with a room from the other then depends on RoomItem's equals and hashCode.
     */
    protected CaptureRoomModel(Parcel in) {
        int mRoomToServicesSize = in.readInt();
        this.mRoomToServices = new HashMap<RoomItem, List<CaptureServiceItem>>();
        for (int i = 0; i < mRoomToServicesSize; i++) {
            RoomItem key = in.readParcelable(RoomItem.class.getClassLoader());
            List<CaptureServiceItem> value = new ArrayList<CaptureServiceItem>();
            in.readTypedList(value, CaptureServiceItem.CREATOR);
            this.mRoomToServices.put(key, value);
        }
        this.mRoomItems = new ArrayList<RoomItem>();
        in.readList(this.mRoomItems, RoomItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<CaptureRoomModel> CREATOR = new Parcelable.Creator<CaptureRoomModel>() {
        @Override
        public CaptureRoomModel createFromParcel(Parcel source) {
            return new CaptureRoomModel(source);
        }

        @Override
        public CaptureRoomModel[] newArray(int size) {
            return new CaptureRoomModel[size];
        }
    };
}
