/*
 * Wraps one light entity with the UI state a lighting row needs: dim percentage, colour, slider
 * and daylight flags, touch tracking, previous brightness, curve and a pending back-off task. The
 * type checks read the entity's numeric type and subtype, and updateValues takes the percentage
 * from a state event. Items are Parcelable and count as equal when their entities are equal,
 * whatever their UI state.
 */
package com.selrono.controlapp.services.lighting.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.control.events.states.content.ContentStateEvent;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;

import org.apache.commons.lang3.builder.EqualsBuilder;

import savant.savantmvp.model.environmental.lighting.ColorUpdate;

public class LightEntityItem implements Parcelable {

    public final SavantEntities.LightEntity entity;
    public boolean trackingTouch = false;
    public int percentage;
    /**
     * Default colour for a new item; the parcel constructor replaces it with the value that was
     * written.
     */
    public ColorUpdate color = new ColorUpdate(255, 0, 1, 0, 0, 0, 0, 0, -1, false);

    public boolean showSlider;
    public boolean isSelectedAsDayLight;
    public float previousBrightness;
    public String currentCurve;

    /**
     * Not written to the parcel, so a restored item has no task pending.
     */
    public Runnable backOffRunnable;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding a field means
     * changing both together.
     */
    protected LightEntityItem(Parcel in) {
        entity = in.readParcelable(SavantEntities.LightEntity.class.getClassLoader());
        percentage = in.readInt();
        showSlider = in.readByte() != 0;
        isSelectedAsDayLight = in.readByte() != 0;
        trackingTouch = in.readByte() != 0;
        color = in.readParcelable(ColorUpdate.class.getClassLoader());
        previousBrightness = in.readFloat();
        currentCurve = in.readString();
    }

    public LightEntityItem(SavantEntities.LightEntity entity) {
        this.entity = entity;
    }

    public String getStateEnding() {
        return SavantEntities.Entity.endingFromState(entity.stateName);
    }

    public boolean isOn() {
        // Any positive percentage counts as on; zero or a negative value is off.
        return percentage > 0;
    }

    public boolean hasState() { return entity != null && entity.getStates().size() > 0; }

    public boolean containsState(String state) { return entity != null && entity.getStates().contains(state); }

    /**
     * Type 3 is not a dimmer here, even though the tab host counts it as a load.
     */
    public boolean isDimmer() {
        return entity != null &&
                (entity.type == 2 ||
                        entity.type == 5 ||
                        entity.type == 6 ||
                        entity.type == 7 ||
                        entity.type == 8);
    }

    public void updateValues(ContentStateEvent event){
        if(isSmartBulb()){
            // smart bulbs carry the dim percentage in the fifth CSV field
            percentage= SavantMessages.getIntValue(event.getCSV(4));
        }else{
            // Other types take the event's single integer value directly.
            percentage=event.getIntValue();
        }
    }

    public boolean isSmartBulb() {
        return entity != null && entity.type == 6;
    }

    public boolean isDMX(){
        return entity != null && entity.type == 7;
    }

    public boolean isDMXTunableWhitesOnly() {
        // The subtype must be non-null for DMX entities, since equals is called on it; only the
        // subtypes CW and WW match.
        return entity != null
                && isDMX()
                && (entity.entitySubType.equals("CW")
                || entity.entitySubType.equals("WW"));
    }

    public boolean is0To10V() {
        return entity != null && entity.type == 8;
    }

    public boolean is0To10Dual() {
        return entity != null
                && is0To10V()
                && entity.entitySubType.equals("Dual");
    }

    @Override
    public boolean equals(Object obj) {
        // Only the entity is compared, so two items for the same light with different percentages
        // or colours are equal.
        if (obj == null) return false;
        return (obj instanceof  LightEntityItem) && new EqualsBuilder().append(this.entity, ((LightEntityItem)obj).entity).isEquals();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the parcel constructor.
        dest.writeParcelable(entity, 0);
        dest.writeInt(percentage);
        dest.writeByte((byte) (showSlider ? 1 : 0));
        dest.writeByte((byte) (isSelectedAsDayLight ? 1 : 0));
        dest.writeByte((byte) (trackingTouch ? 1 : 0));
        dest.writeParcelable(color, 0);
        dest.writeFloat(previousBrightness);
        dest.writeString(currentCurve);
    }

    public static final Parcelable.Creator<LightEntityItem> CREATOR = new Parcelable.Creator<LightEntityItem>() {
        @Override
        public LightEntityItem createFromParcel(Parcel source) {
            return new LightEntityItem(source);
        }

        @Override
        public LightEntityItem[] newArray(int size) {
            return new LightEntityItem[size];
        }
    };
}
