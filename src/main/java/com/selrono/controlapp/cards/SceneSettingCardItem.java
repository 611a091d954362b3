/*
 * Card item of SCENE_SERVICE type describing one part of a scene: AV or lighting power-off, a
 * single service, a service group, or an empty placeholder. type holds one of the four constants,
 * and each constructor fills only the fields that kind needs, with rooms kept as a set. Parceling
 * writes rooms as a list and reads it back into a set, in a field order both methods share.
 */
package com.selrono.controlapp.cards;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.control.messaging.SavantScene;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SceneSettingCardItem extends CardItem {

    public static final int POWER_AV = 0;
    public static final int POWER_LIGHTS = 1;
    public static final int SERVICE = 2;
    public static final int GROUP_SERVICE = 3;

    public int type;
    //null if not type 2
    public String serviceType;
    public String serviceScope;
    public String serviceId;
    public Set<String> rooms = new HashSet<>();
    public List<Service> services = new ArrayList<>();
    public String title;
    public int iconResId;
    public boolean isEmptyItem;
    public boolean isEditable = true;

    /**
     * type stays 0, which equals POWER_AV, so isEmptyItem is what marks the placeholder made by
     * noService.
     */
    public SceneSettingCardItem() {
        super(CardFactory.CardType.SCENE_SERVICE);
        // empty constructor for no service item
    }

    /**
     * Each member service adds its zone to rooms and itself to services; a zone shared by several
     * services appears once, since rooms is a set.
     */
    public SceneSettingCardItem(SavantScene.SceneGroupService service) {
        super(CardFactory.CardType.SCENE_SERVICE);
        type = GROUP_SERVICE;
        serviceId = service.serviceId;
        for (Service s : service.services) {
            rooms.add(s.zone);
            services.add(s);
        }
    }

    public SceneSettingCardItem(SavantScene.ScenePower scenePower) {
        super(CardFactory.CardType.SCENE_SERVICE);
        //If AV off POWER_AV else if lights off POWER_LIGHTS
        if (scenePower.type == 0) {
            type = POWER_AV;
            for (Map.Entry entry : scenePower.avRooms.entrySet()) {
                //only rooms without remaining sources are added
                Map sources = (Map) entry.getValue();
                // Example: avRooms with Kitchen mapped to an empty map and Den mapped to one
                // source gives rooms {Kitchen}; values must be Maps or the cast throws.
                if (sources.isEmpty()) {
                    rooms.add((String) entry.getKey());
                }
            }
        } else {
            // Any scene power type other than 0 takes every envRooms entry.
            type = POWER_LIGHTS;
            rooms.addAll(scenePower.envRooms);
        }
    }

    public SceneSettingCardItem(SavantScene.SceneService sceneService) {
        super(CardFactory.CardType.SCENE_SERVICE);
        type = SERVICE;
        serviceScope = sceneService.scope;
        serviceType = sceneService.getTypeKey();
        serviceId = sceneService.serviceID;
        rooms.addAll(sceneService.rooms);
        // Editing is off for services flagged by the ServiceTypes check and on for all others.
        isEditable = !ServiceTypes.isSONOS(sceneService);
    }

    public static SceneSettingCardItem noService() {
        SceneSettingCardItem item = new SceneSettingCardItem();
        item.isEmptyItem = true;
        return item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The rooms set is converted to a list for writeStringList; element order follows the
        // HashSet and is not preserved.
        dest.writeStringList(new ArrayList<>(rooms));
        dest.writeTypedList(this.services);
        dest.writeString(this.title);
        dest.writeInt(this.iconResId);
        dest.writeByte(isEmptyItem ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEditable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeString(this.serviceScope);
        dest.writeString(this.serviceType);
        dest.writeString(this.serviceId);
    }

    protected SceneSettingCardItem(Parcel in) {
        super(in);
        // Read order must match writeToParcel: rooms, services, title, icon, the two flags, type,
        // then scope, type key and id.
        ArrayList<String> roomsTest = in.createStringArrayList();
        rooms = new HashSet<>(roomsTest);
        this.services = in.createTypedArrayList(Service.CREATOR);
        this.title = in.readString();
        this.iconResId = in.readInt();
        this.isEmptyItem = in.readByte() != 0;
        this.isEditable = in.readByte() != 0;
        this.type = in.readInt();
        this.serviceScope = in.readString();
        this.serviceType = in.readString();
        this.serviceId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SceneSettingCardItem> CREATOR = new Parcelable.Creator<SceneSettingCardItem>() {
        @Override
        public SceneSettingCardItem createFromParcel(Parcel source) {
            return new SceneSettingCardItem(source);
        }

        @Override
        public SceneSettingCardItem[] newArray(int size) {
            return new SceneSettingCardItem[size];
        }
    };
}
