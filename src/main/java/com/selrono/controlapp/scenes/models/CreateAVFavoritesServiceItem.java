/*
 * Extends the AV scene model with one remembered favorite channel for the device. saveToSceneItem
 * lets the parent build the "av" bucket first, then either empties that service's states or stores
 * the chosen channel under CurrentStation. createFromSceneItem reverses this after the parent has
 * rebuilt the room list, but keeps the stored channel only if it is still in the device's current
 * favorites list. The channel string is appended after the parent's parcel data, so write and read
 * order must match.
 */
package com.selrono.controlapp.scenes.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantScene;
import com.selrono.control.messaging.SavantScene.SceneItem;
import com.selrono.control.messaging.SavantScene.SceneService;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantFavoriteChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateAVFavoritesServiceItem extends CreateAVServiceItem {

    /**
     * Either PREVIOUS or a channel number string taken from the favorites list; PREVIOUS means no
     * station is written into the scene.
     */
    public String mCurrentStation;
    final private static String CURRENT_STATION = "CurrentStation";
    public final static String PREVIOUS = "previous";

    public CreateAVFavoritesServiceItem(SavantDevice device) {
        super(device);
        mCurrentStation = PREVIOUS;
    }

    public void saveToSceneItem(SceneItem sceneItem) {

        // Must run first, because the parent creates the "av" map and the scope's SceneService
        // that are looked up below.
        super.saveToSceneItem(sceneItem);

        Map<String, Map<String, SavantScene.SceneService>> serviceTypeStateScopeMap = sceneItem.sceneServicesByType;
        Map<String, SavantScene.SceneService> stateScopeServiceMap = serviceTypeStateScopeMap.get("av");
        SceneService sceneService = stateScopeServiceMap.get(mSavantDevice.getStateScope());

        if(mCurrentStation.equals(PREVIOUS)) {
            // Replacing the map drops any CurrentStation saved earlier, so saving with PREVIOUS
            // undoes a prior channel choice.
            sceneService.states = new HashMap<>();
        } else {
            sceneService.states.put(CURRENT_STATION, mCurrentStation);
        }
    }

    public void createFromSceneItem(Context context, SceneItem sceneItem) {
        super.createFromSceneItem(context, sceneItem);

        Map<String, SceneService> stateScopeServiceMap = sceneItem.sceneServicesByType.get("av");
        SceneService sceneService = null;

        if (stateScopeServiceMap != null) {
            sceneService = sceneItem.sceneServicesByType.get("av").get(mSavantDevice.getStateScope());
        }

        if (sceneService == null || sceneService.states == null || sceneService.states.isEmpty()) {
            mCurrentStation = PREVIOUS;
            return;
        }

        // Check to see if saved station is still in the controllers channel list.
        boolean isActiveStation = false;

        // Favorites are looked up by the scene service's serviceID; a null list is treated like a
        // list without the channel.
        List<SavantFavoriteChannel.Channel> channelList = Savant.states.getFavoriteChannelValues().getFavoriteChannels(sceneService.serviceID);

        if(channelList != null) {
            for (SavantFavoriteChannel.Channel channel : channelList) {
                if (channel.channelNum.equals(sceneService.states.get(CURRENT_STATION))) {
                    isActiveStation = true;
                    break;
                }
            }
        }

        // Example: stored "7" with favorites "5" and "12" falls back to PREVIOUS, while favorites
        // containing "7" restore it.
        if(isActiveStation) {
            mCurrentStation = sceneService.states.get(CURRENT_STATION);
        } else {
            mCurrentStation = PREVIOUS;
        }
    }

    /*
     * Parcelable interface
     **/
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Written after the parent's fields; the Parcel constructor reads it back at the same
        // position.
        parcel.writeString(mCurrentStation);
    }

    public static final Parcelable.Creator<CreateAVFavoritesServiceItem> CREATOR = new Parcelable.Creator<CreateAVFavoritesServiceItem>() {
        @Override
        public CreateAVFavoritesServiceItem createFromParcel(Parcel in) {
            return new CreateAVFavoritesServiceItem(in);
        }

        @Override
        public CreateAVFavoritesServiceItem[] newArray(int size) {
            return new CreateAVFavoritesServiceItem[size];
        }
    };

    protected CreateAVFavoritesServiceItem(Parcel in) {
        super(in);
        mCurrentStation = in.readString();
    }
}
