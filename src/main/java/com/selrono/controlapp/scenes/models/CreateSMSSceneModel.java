/*
 * Extends the AV scene item to attach a media selection to the scene. saveToSceneItem lets the
 * parent save first. For Sonos devices it then builds or updates a group entry in
 * sceneAvGroupsById; otherwise it sets the media request on the device's existing "av" service.
 * mQueueId holds the constructor's directive and is used only for SMS devices through
 * Savant.media.endSceneCreate. Parcelling appends the media item and queue id after the parent's
 * fields.
 */
package com.selrono.controlapp.scenes.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.Savant;
import com.selrono.control.media.MediaItem;
import com.selrono.control.media.MediaUtils;
import com.selrono.control.messaging.SavantScene;
import com.selrono.control.utility.ListUtils;
import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class CreateSMSSceneModel extends CreateAVServiceItem {

    /**
     * May be null, in which case the non-Sonos path sets no media.
     */
    public MediaItem mMediaItem;
    public String mQueueId;

    public CreateSMSSceneModel(SavantDevice dev, String directive) {
        super(dev);
        mQueueId = directive;
    }

    @Override
    public void saveToSceneItem(SavantScene.SceneItem sceneItem) {
        super.saveToSceneItem(sceneItem);

        if (ServiceTypes.isSONOS(mSavantDevice)) {
            // The group list for this device's serviceID is created and registered on first use,
            // so the groups below always have a list to live in.
            List<SavantScene.SceneGroupService> scenes = sceneItem.sceneAvGroupsById.get(mSavantDevice.serviceID);
            if (scenes == null) {
                scenes = new ArrayList<>();
                sceneItem.sceneAvGroupsById.put(mSavantDevice.serviceID, scenes);
            }
            // Reuses the group whose services match the device's services; otherwise a new group
            // is appended.
            SavantScene.SceneGroupService scene = getSonosSceneGroupService(sceneItem);
            if (scene == null) {
                scene = new SavantScene.SceneGroupService(mSavantDevice.serviceID);
                scenes.add(scene);
            }
            // The group's services are rebuilt from rooms whose status is true, using each room's
            // chosen service variant.
            scene.services.clear();
            for (NowPlayingItem item : mRoomVolumes) {
                if (item.status) {
                    scene.services.add(item.selectedServiceVariant);
                }
            }
            // The media request is built from the first selected service, so get(0) throws
            // IndexOutOfBoundsException when no room is selected.
            scene.media = MediaUtils.getRequestFromNode(scene.services.get(0), mMediaItem);
            // remove these services from the other groups, dropping groups left empty
            ListIterator<SavantScene.SceneGroupService> li = scenes.listIterator();
            while (li.hasNext()) {
                SavantScene.SceneGroupService existScene = li.next();
                if (existScene != scene) {
                    for (Service ser : scene.services) {
                        existScene.services.remove(ser);
                    }
                    if (existScene.services.isEmpty()) {
                        li.remove();
                    }
                }
            }
        } else { // non-sonos
            Map<String, SavantScene.SceneService> map = sceneItem.sceneServicesByType.get("av");
            if (map != null) {
                SavantScene.SceneService sceneService = map.get(mSavantDevice.getStateScope());
                // A media item whose query is "Back 1" leaves the service's media unchanged.
                if (mMediaItem != null && !mMediaItem.getQuery().equals("Back 1")) {
                    if (ServiceTypes.isSMS(mSavantDevice)) {
                        sceneService.media = Savant.media.endSceneCreate(mQueueId);
                    } else {
                        sceneService.media = MediaUtils.getRequestFromNode(mSavantDevice.getFirstService(), mMediaItem);
                    }
                }
            }
        }
    }

    /**
     * A group matches when it has the same number of services and, once both lists are sorted by
     * zone, the lists are equal; the first match wins. Both lists are sorted in place, so the
     * device's and the group's service order change as a side effect.
     */
    private SavantScene.SceneGroupService getSonosSceneGroupService(SavantScene.SceneItem sceneItem) {
        List<SavantScene.SceneGroupService> scenes = sceneItem.sceneAvGroupsById.get(mSavantDevice.serviceID);
        if (!ListUtils.isEmpty(scenes)) {
            for (SavantScene.SceneGroupService scene : scenes) {
                if (scene.services.size() == mSavantDevice.services.size()) {
                    sortServiceList(scene.services);
                    sortServiceList(mSavantDevice.services);
                    if (scene.services.equals(mSavantDevice.services)) {
                        return scene;
                    }
                }
            }
        }
        return null;
    }

    private void sortServiceList(List<Service> list) {
        // Compares zones case-insensitively, so "Den" and "den" sort together; a null zone on the
        // first argument throws NullPointerException.
        Collections.sort(list, (service0, service1) -> service0.zone.compareToIgnoreCase(service1.zone));
    }

    //region - - - - - - - - - - - - - - - Parcelable - - -  - - - - - - - - - - - - - - - - - - - - -

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields come first, then the media item and queue id; the Parcel constructor reads
        // them back in the same order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.mMediaItem, 0);
        dest.writeString(this.mQueueId);
    }

    protected CreateSMSSceneModel(Parcel in) {
        super(in);
        this.mMediaItem = in.readParcelable(MediaItem.class.getClassLoader());
        this.mQueueId = in.readString();
    }

    public static final Parcelable.Creator<CreateSMSSceneModel> CREATOR = new Parcelable.Creator<CreateSMSSceneModel>() {
        @Override
        public CreateSMSSceneModel createFromParcel(Parcel source) {
            return new CreateSMSSceneModel(source);
        }

        @Override
        public CreateSMSSceneModel[] newArray(int size) {
            return new CreateSMSSceneModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    //endregion
}
