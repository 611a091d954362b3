/*
 * Wraps one shade entity with the UI state that a shade row needs: its level percentage, whether a
 * slider is shown, whether the user is dragging it, and a pending back-off task. The wrapper can
 * be parceled. Two wrappers are equal when their entities are equal, so lists can be matched by
 * entity whatever their UI state.
 */
package com.selrono.controlapp.services.shades.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.data.SavantEntities;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class ShadeEntityItem implements Parcelable {


    public enum CommandType {
        NORMAL, PUSH, RELEASE
    }

    public final SavantEntities.ShadeEntity entity;

    /**
     * Level as a percentage; any value above zero counts as on in isOn.
     */
    public int percentage;
    public boolean showSlider;
    public boolean trackingTouch = false;
    /**
     * This field is not written to the parcel, so an item rebuilt from a parcel has it as null.
     */
    public Runnable backOffRunnable;

    public ShadeEntityItem(SavantEntities.ShadeEntity e) {
        entity = e;
        // Every type except 4 gets a slider; type 4 is also the one value isVariable accepts.
        if (e.type != 4) {
            showSlider = true;
        }
    }

    public String getStateEnding() {
        return SavantEntities.Entity.endingFromState(entity.stateName);
    }

    public boolean isOn() {
        return (percentage > 0);
    }

    /**
     * A non-empty release command takes priority and yields RELEASE; otherwise a non-empty press
     * yields PUSH; with neither, NORMAL. Null and empty strings are treated alike.
     */
    public CommandType getCommandType() {
        String onCommand = entity.release;
        String offCommand = entity.press;
        if (onCommand != null && !onCommand.isEmpty()) {
            return CommandType.RELEASE;
        } else if (offCommand != null && !offCommand.isEmpty()) {
            return CommandType.PUSH;
        } else {
            return CommandType.NORMAL;
        }
    }

    public boolean hasState() {
        // Null-safe on the entity, unlike containsState, which assumes there is one.
        return entity != null && entity.getStates().size() > 0;
    }

    public boolean containsState(String state) {
        return entity.getStates().contains(state);
    }

    public boolean isVariable() {
        return entity.type == 4;
    }

    @Override
    public boolean equals(final Object obj) {
        // The instanceof test already rejects null. Equality compares only the entity and ignores
        // percentage and the other UI fields.
        if (obj == null || !(obj instanceof ShadeEntityItem)) {
            return false;
        }

        final ShadeEntityItem other = (ShadeEntityItem) obj;
        return new EqualsBuilder().append(entity, other.entity).isEquals();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: the entity, the percentage,
     * then the two flags as bytes. The two orders must stay in step.
     */
    protected ShadeEntityItem(Parcel in) {
        entity = in.readParcelable(SavantEntities.ShadeEntity.class.getClassLoader());
        percentage = in.readInt();
        showSlider = in.readByte() != 0;
        trackingTouch = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(entity, 0);
        dest.writeInt(percentage);
        dest.writeByte((byte) (showSlider ? 1 : 0));
        dest.writeByte((byte) (trackingTouch ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShadeEntityItem> CREATOR = new Creator<ShadeEntityItem>() {
        @Override
        public ShadeEntityItem createFromParcel(Parcel in) {
            return new ShadeEntityItem(in);
        }

        @Override
        public ShadeEntityItem[] newArray(int size) {
            return new ShadeEntityItem[size];
        }
    };

}
