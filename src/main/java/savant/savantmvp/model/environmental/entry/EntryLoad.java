/*
 * Wraps one entry device entity, holding its latest reported states and sending state changes back
 * to the home. EntryGroupModel feeds the package-private setters as updates arrive; they write
 * into a private EntryStateModel, which the public getters and is-checks read back. endRing,
 * setOnCall and setAnsweringState build service-state messages on the entity and send them through
 * HomeModel without touching the stored values. The load also carries an optional camera load and
 * a button control model.
 */
package savant.savantmvp.model.environmental.entry;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.selrono.Savant;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.customscreens.CustomScreen;
import com.selrono.core.discovery.SavantHome;

import java.util.Set;

import savant.savantmvp.model.customscreens.CustomScreenControlModel;
import savant.savantmvp.model.environmental.EnvironmentalLoad;
import savant.savantmvp.model.environmental.camera.CameraLoad;
import savant.savantmvp.model.sdk.HomeModel;

public final class EntryLoad extends EnvironmentalLoad {

    /**
     * Written from EntryGroupModel's main-thread step; it has no locking of its own.
     */
    private final EntryStateModel state;
    private final CameraLoad cameraLoad;
    private final CustomScreenControlModel buttonControlModel;

    EntryLoad(SavantEntities.Entity entity, CameraLoad cameraLoad, HomeModel homeModel) {
        super(entity, homeModel);
        state = new EntryStateModel();
        this.cameraLoad = cameraLoad;
        CustomScreen buttonConfigScreen = null;
        if (entity instanceof SavantEntities.EntryEntity) {
            buttonConfigScreen = ((SavantEntities.EntryEntity)entity).buttonConfigurationScreen;
        }
        // Null when the entity is not an EntryEntity or has no button configuration screen, so
        // callers of getButtonControlModel must handle null.
        buttonControlModel = (buttonConfigScreen != null) ? new CustomScreenControlModel(homeModel, buttonConfigScreen) : null;
    }

    @Override
    public SavantEntities.EntryEntity getEntity() {
        return (SavantEntities.EntryEntity) entity;
    }

    public Set<String> getStates() {
        return entity.getStates();
    }

    void setCallConfig(EntryCallConfig config) {
        this.state.setCallConfig(config);
    }

    @Nullable
    public EntryCallConfig getCallConfig() {
        return this.state.getCallConfig();
    }

    void setRingTimeStamp(long timestamp) {
        this.state.setRingTimeStamp(timestamp);
    }

    public long getRingTimeStamp() {
        return this.state.getRingTimeStamp();
    }

    /**
     * True when the stored ring timestamp is above zero: e.g. 42 means ringing, while 0 (the
     * default, or the value endRing sends) means not.
     */
    public boolean isRinging() {
        return this.state.isRinging();
    }

    void setKeyPressTimeStamp(long timestamp) {
        this.state.setKeyPressTimeStamp(timestamp);
    }

    void setMotionTimeStamp(long timestamp) {
        this.state.setMotionTimeStamp(timestamp);
    }

    public boolean isMotionDetected() {
        return this.state.isMotionDetected();
    }

    void setNoiseTimeStamp(long timestamp) {
        this.state.setNoiseTimeStamp(timestamp);
    }

    public boolean isNoiseDetected() {
        return this.state.isNoiseDetected();
    }

    void setTamperingTimeStamp(long timestamp) {
        this.state.setTamperingTimeStamp(timestamp);
    }

    public boolean isTamperingDetected() {
        return this.state.isTamperingDetected();
    }

    void setOnCallDeviceId(String deviceId) {
        this.state.setOnCallDeviceId(deviceId);
    }

    public String getOnCallDeviceId() {
        return this.state.getOnCallDeviceId();
    }

    void setDeviceLinkedStatus(boolean status) {
        this.state.setOnCallDeviceLink(status);
    }

    public boolean getDeviceLinkedStatus() {
        return this.state.getOnCallDeviceLink();
    }

    public CameraLoad getCameraLoad() {
        return this.cameraLoad;
    }

    public CustomScreenControlModel getButtonControlModel() {
        return this.buttonControlModel;
    }

    /**
     * Sends two messages, setting service state 1 to 0 and service state 7 to 0. The local ring
     * timestamp is not changed here; it changes when a ringing update is stored by
     * EntryGroupModel.
     */
    public void endRing() {
        // clear the ringing state
        SavantMessages.StateSet stopRingSet = entity.setServiceState(1, 0);
        homeModel.sendMessage(stopRingSet);

        SavantMessages.StateSet stopOnCall = entity.setServiceState(7, 0);
        homeModel.sendMessage(stopOnCall);
    }

    /**
     * Sends this device's connection uid to service state 6 when going on call, or "0" when
     * leaving it. "0" is also the default stored on-call id, so an unset id and a cleared one
     * compare equal.
     */
    public void setOnCall(boolean onCall) {
        String uid = "0";

        if (onCall)
            uid = Savant.control.getConnectionDevice().uid;

        // on-call device id state
        SavantMessages.StateSet onCallSet = entity.setServiceState(6, uid);
        homeModel.sendMessage(onCallSet);
    }

    /**
     * Sends service state 9 set to 1 unless there is no current home, its build version holder is
     * null, or the version string equals "9.1.1" exactly. TextUtils.equals treats a null version
     * as unequal, so a null version still sends.
     */
    public void setAnsweringState() {
        SavantHome currentHome = Savant.control.getCurrentHome();
        if (currentHome != null && currentHome.buildVersion != null) {
            if (!TextUtils.equals("9.1.1", currentHome.buildVersion.get())) {
                SavantMessages.StateSet answeringStateSet = entity.setServiceState(9, 1);
                homeModel.sendMessage(answeringStateSet);
            }
        }
    }

    /**
     * Timestamps default to 0, which every is-check reads as inactive. Any value above zero counts
     * as active; negative values also read as inactive.
     */
    private static class EntryStateModel {
        EntryCallConfig config;

        long ringTimeStamp;
        long keyPressTimeStamp;
        long motionTimeStamp;
        long noiseTimeStamp;
        long tamperingTimeStamp;

        /**
         * Starts as "0", matching the value setOnCall sends when not on call.
         */
        String onCallDeviceId = "0";

        boolean deviceLinkStatus;

        void setCallConfig(EntryCallConfig config) {
            this.config = config;
        }

        @Nullable
        EntryCallConfig getCallConfig() {
            return this.config;
        }

        void setRingTimeStamp(long timestamp) {
            this.ringTimeStamp = timestamp;
        }

        long getRingTimeStamp() {
            return this.ringTimeStamp;
        }

        boolean isRinging() {
            return this.ringTimeStamp > 0;
        }

        void setKeyPressTimeStamp(long timestamp) {
            this.keyPressTimeStamp = timestamp;
        }

        void setMotionTimeStamp(long timestamp) {
            this.motionTimeStamp = timestamp;
        }

        boolean isMotionDetected() {
            return this.motionTimeStamp > 0;
        }

        void setNoiseTimeStamp(long timestamp) {
            this.noiseTimeStamp = timestamp;
        }

        boolean isNoiseDetected() {
            return this.noiseTimeStamp > 0;
        }

        void setTamperingTimeStamp(long timestamp) {
            this.tamperingTimeStamp = timestamp;
        }

        boolean isTamperingDetected() {
            return this.tamperingTimeStamp > 0;
        }

        void setOnCallDeviceId(String deviceId) {
            this.onCallDeviceId = deviceId;
        }

        public String getOnCallDeviceId() {
            return this.onCallDeviceId;
        }

        void setOnCallDeviceLink(boolean deviceLinkStatus) {
            this.deviceLinkStatus = deviceLinkStatus;
        }

        boolean getOnCallDeviceLink() {
            return this.deviceLinkStatus;
        }
    }
}
