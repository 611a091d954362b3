/*
 * Holds now-playing and volume state for one room or device, and forwards volume and mute commands
 * to up to two targets: a bound ExternalAudioProvider and the active Service through
 * VolumeRequests. Each command method checks both targets on its own, so a command reaches
 * whichever targets are present and does nothing when neither is set. The volume and mute latchers
 * exist only between initializeLatches and destroyLatches, and they are seeded from the volume and
 * isMuted fields, so those fields should be filled in first. Identity for equals and hashCode
 * comes from room and device alone. The item is passed around as a Parcelable that carries the
 * display and volume fields but not the latchers, the provider or trackingTouch.
 */
package com.selrono.controlapp.rooms;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.control.messaging.volume.VolumeRequests;
import com.selrono.controlapp.nowplaying.NowPlayingTransportItem;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.data.ContinuousValueLatcher;
import com.selrono.elements.data.DiscreteValueLatcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import savant.savantmvp.SavantMVP;
import savant.savantmvp.model.injectables.UtilsModel;

/**
 * Audio zone data element. The ExternalAudioProvider is a proxy to an audio zone controller that
 * may have multiple zones present within it. It also handles volume commands for the current
 * audio zone.
 */

@SuppressWarnings("unused")
public class NowPlayingItem implements Parcelable {

    /**
     * Target for volume and mute commands once bound with bind; the item also reads the stream
     * range from getMinimumVolume and getMaximumVolume.
     */
    public interface ExternalAudioProvider {
        int getAdapterPosition();

        void setServiceMute(boolean muted);
        boolean isMuted();

        void setRelativeVolume(boolean relativeCommand);
        void repeatStop();

        void setDiscreteVolume(int volume);
        int getVolume();

        String getName(int adapterPosition);

        void bind(int adapterPosition);
        int getMaximumVolume();
        int getMinimumVolume();
    }

    public Room room;
    public SavantDevice device;

    public boolean discreteAvailable;
    public int volume;
    /**
     * Baseline volume that resetVolumeStartValue copies from the volume latcher; it is parcelled
     * alongside volume.
     */
    public int volumeStartValue;
    public boolean isMuted;
    public String nowPlayingInfo;

    public SavantDevice completeDevice;

    public boolean status;

    public String artworkUrl;
    public List<NowPlayingTransportItem> transportCommands;

    public Service activeService;
    public int activeServiceIcon;

    public List<Service> supportVolumeControlServices;
    public Service selectedServiceVariant;

    public boolean isPaused;

    public ContinuousValueLatcher<Integer> volumeLevelLatcher;
    public DiscreteValueLatcher<Boolean> muteLatcher;

    public boolean trackingTouch;

    /**
     * Starts as true for items built by the public constructors; the Parcel constructor overwrites
     * it with the stored flag.
     */
    public boolean canBeMuted = true;

    /**
     * Null while unbound; every volume method checks it before forwarding.
     */
    protected ExternalAudioProvider externalAudioProvider;

    public NowPlayingItem(Room room) {
        this(room, null);
    }

    public NowPlayingItem(SavantDevice device) {
        this(null, device);
    }

    /**
     * Both lists start empty rather than null, so callers can add to them at once. Either room or
     * device may be null, but getName needs a room.
     */
    public NowPlayingItem(Room room, SavantDevice device) {
        transportCommands = new ArrayList<>();
        supportVolumeControlServices = new ArrayList<>();

        this.room = room;
        this.device = device;
    }

    public String getName() {
        return room.name;
    }

    /**
     * Clears any previous provider before storing the new one, so at most one provider is held at
     * a time.
     */
    public void bind(ExternalAudioProvider provider) {
        unbind();

        externalAudioProvider = provider;
    }

    public void unbind() {
        externalAudioProvider = null;
    }

    // Volume commands go to both the external audio provider and the active service

    public void toggleServiceMute() {
        // Sends the opposite of the cached isMuted and leaves the field unchanged. For example,
        // with isMuted false both targets are told to mute, and isMuted stays false after this
        // method returns.
        if (externalAudioProvider != null) externalAudioProvider.setServiceMute(!isMuted);
        if (activeService != null) VolumeRequests.setServiceMute(activeService, !isMuted);
    }

    public void setServiceMute(boolean isMuted) {
        if (externalAudioProvider != null) externalAudioProvider.setServiceMute(isMuted);
        if (activeService != null) VolumeRequests.setServiceMute(activeService, isMuted);
    }

    public void setRelativeVolume(boolean value) {
        if (externalAudioProvider != null) externalAudioProvider.setRelativeVolume(value);
        if (activeService != null) VolumeRequests.setRelativeVolume(activeService, value);
    }

    public void repeatStop() {
        if (externalAudioProvider != null) externalAudioProvider.repeatStop();
        if (activeService != null) VolumeRequests.repeatStop(activeService);
    }

    public void setDiscreteVolume(int volume) {
        if (externalAudioProvider != null) externalAudioProvider.setDiscreteVolume(volume);
        if (activeService != null) VolumeRequests.setDiscreteVolume(activeService, volume);
    }

    /**
     * Requires initializeLatches to have run, or volumeLevelLatcher is null; if the latcher holds
     * no value yet, the old start value is kept.
     */
    public void resetVolumeStartValue() {
        if (volumeLevelLatcher.getValue() != null) volumeStartValue = volumeLevelLatcher.getValue();
    }

    /**
     * Without a bound provider the stream range falls back to 0 through 1 (see
     * getMaxStreamVolume).
     */
    public int getMinStreamVolume() {
        if (externalAudioProvider != null) return externalAudioProvider.getMinimumVolume();

        return 0;
    }

    public int getMaxStreamVolume() {
        if (externalAudioProvider != null) return externalAudioProvider.getMaximumVolume();

        return 1;
    }

    // Item Overrides and Parcel Methods

    @Override
    public boolean equals(Object obj) {
        // Two items are equal when their room and device are equal by their own equals. Volume,
        // activeService and the other fields are ignored, so an item with updated playback state
        // still matches its earlier copy.
        if (this == obj) return true;

        else if (obj == null || getClass() != obj.getClass()) return false;

        else {
            NowPlayingItem rhs = (NowPlayingItem) obj;
            return
                    new EqualsBuilder()
                    .append(room, rhs.room)
                    .append(device, rhs.device)
                    .isEquals();
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal items give the same hash; 17
        // and 37 are the builder's initial value and multiplier.
        return new HashCodeBuilder(17, 37)
                .append(room)
                .append(device)
                .toHashCode();
    }

    public void initializeLatches() {
        // The latchers get their timers and schedulers from a UtilsModel that the app's injection
        // component fills in.
        UtilsModel utilsModel = new UtilsModel();
        SavantMVP.getMVPComponent().inject(utilsModel);

        // The volume int is boxed into the latcher's Integer start value. Calling this again
        // replaces both latchers; only destroyLatches resets and detaches them.
        volumeLevelLatcher = new ContinuousValueLatcher<>(
                utilsModel.timers,
                utilsModel.schedulers,
                volume
        );

        muteLatcher = new DiscreteValueLatcher<>(
                utilsModel.timers,
                utilsModel.schedulers,
                isMuted
        );
    }

    /**
     * Resets each latcher and clears its listeners before dropping it; it does nothing for a
     * latcher that was never created.
     */
    public void destroyLatches() {
        if (volumeLevelLatcher != null) {
            volumeLevelLatcher.resetLatcher();
            volumeLevelLatcher.setUpdateListener(null);
            volumeLevelLatcher.setValueSender(null);
            volumeLevelLatcher = null;
        }

        if (muteLatcher != null) {
            muteLatcher.resetLatcher();
            muteLatcher.setUpdateListener(null);
            muteLatcher = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // region Parcelable
    ///////////////////////////////////////////////////////////////////////////
    protected NowPlayingItem(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; a change on one side must
        // be matched on the other, or every later field is read from the wrong position. Booleans
        // travel as single bytes, and any nonzero byte means true.
        room = in.readParcelable(Room.class.getClassLoader());
        device = in.readParcelable(SavantDevice.class.getClassLoader());
        completeDevice = in.readParcelable(SavantDevice.class.getClassLoader());
        status = in.readByte() != 0;
        activeServiceIcon = in.readInt();
        nowPlayingInfo = in.readString();
        artworkUrl = in.readString();
        activeService = in.readParcelable(Service.class.getClassLoader());
        volume = in.readInt();
        isMuted = in.readByte() != 0;
        isPaused = in.readByte() != 0;
        discreteAvailable = in.readByte() != 0;
        volumeStartValue = in.readInt();
        selectedServiceVariant = in.readParcelable(Service.class.getClassLoader());
        // The typed-list reads build new ArrayLists through each element type's CREATOR.
        supportVolumeControlServices = in.createTypedArrayList(Service.CREATOR);
        transportCommands = in.createTypedArrayList(NowPlayingTransportItem.CREATOR);
        canBeMuted = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(room, flags);
        dest.writeParcelable(device, flags);
        dest.writeParcelable(completeDevice, flags);
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeInt(activeServiceIcon);
        dest.writeString(nowPlayingInfo);
        dest.writeString(artworkUrl);
        dest.writeParcelable(activeService, flags);
        dest.writeInt(volume);
        dest.writeByte((byte) (isMuted ? 1 : 0));
        dest.writeByte((byte) (isPaused ? 1 : 0));
        dest.writeByte((byte) (discreteAvailable ? 1 : 0));
        dest.writeInt(volumeStartValue);
        dest.writeParcelable(selectedServiceVariant, flags);
        dest.writeTypedList(supportVolumeControlServices);
        dest.writeTypedList(transportCommands);
        dest.writeByte((byte) (canBeMuted ? 1 : 0));
    }

    public static final Creator<NowPlayingItem> CREATOR = new Creator<NowPlayingItem>() {
        @Override
        public NowPlayingItem createFromParcel(Parcel in) {
            return new NowPlayingItem(in);
        }

        @Override
        public NowPlayingItem[] newArray(int size) {
            return new NowPlayingItem[size];
        }
    };
    ///////////////////////////////////////////////////////////////////////////
    // endregion Parcelable
    ///////////////////////////////////////////////////////////////////////////

}
