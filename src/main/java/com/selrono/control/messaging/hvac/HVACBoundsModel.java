/*
 * Holds the temperature and humidity limits, and the minimum gaps a set-point editor works within.
 * The values come from defaults, from an HVAC entity plus a loaded profile, or from the profile
 * alone. getValidPoints turns these bounds into three starting points. The Parcelable members let
 * the immutable model travel between Android components.
 */
package com.selrono.control.messaging.hvac;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.service.ServiceTypes;

import java.util.Map;

public class HVACBoundsModel implements Parcelable {

    /**
     * Every field is final and is set exactly once by whichever constructor runs, including the
     * Parcel one.
     */
    public final float humidityMaxPoint;
    public final float humidityMinPoint;
    public final float temperatureMaxPoint;
    public final float temperatureMinPoint;
    public final int temperaturePointBuffer;
    public final int humidityPointBuffer;
    public final boolean isCelsius;
    public final boolean isSingleSetPoint;

    /**
     * Uses the same fallback numbers that the map-based constructors apply when profile data is
     * absent.
     */
    public HVACBoundsModel() {
        humidityMaxPoint = 90;
        humidityMinPoint = 10;
        temperatureMaxPoint = 95;
        temperatureMinPoint = 45;
        temperaturePointBuffer = 3;
        humidityPointBuffer = 5;
        isCelsius = false;
        isSingleSetPoint = false;
    }

    /**
     * loadProfileProperties must be non-null. Only the humidity values come from its nested
     * ProfileProperties map, each with its own default when the key or the map is missing;
     * temperature range, buffer and scale come from the entity.
     */
    public HVACBoundsModel(SavantEntities.HVACEntity entity, Map<String,Object> loadProfileProperties) {
        Map profileProperties = (Map) loadProfileProperties.get("ProfileProperties");
            humidityMaxPoint = (profileProperties != null && profileProperties.containsKey("HumidityPointMax")) ? SavantMessages.getFloatValue(profileProperties.get("HumidityPointMax")) : 90;
            humidityMinPoint = (profileProperties != null && profileProperties.containsKey("HumidityPointMin")) ? SavantMessages.getFloatValue(profileProperties.get("HumidityPointMin")) : 10;

            humidityPointBuffer = (profileProperties != null && profileProperties.containsKey("HumidityBuffer")) ? SavantMessages.getIntValue((profileProperties.get("HumidityBuffer"))) : 5;

        temperatureMaxPoint = entity.tempMaxRange;
        temperatureMinPoint = entity.tempMinRange;
        temperaturePointBuffer = entity.tempBuffer;
        isCelsius = entity.isCelsius;
        isSingleSetPoint = ServiceTypes.isSingleSPHvac(entity.service);
    }

    /**
     * Unlike the entity constructor, a present ProfileProperties map supplies every value with no
     * per-key default. isCelsius is true only when TemperatureScale equals "Celsius". A missing
     * map falls back to all the defaults at once.
     */
    public HVACBoundsModel(Map<String, Object> loadProfileProperties) {
        Map profileProperties = (Map) loadProfileProperties.get("ProfileProperties");
        if (profileProperties != null) {
            temperatureMaxPoint = SavantMessages.getFloatValue(profileProperties.get("TemperaturePointMax"));
            temperatureMinPoint = SavantMessages.getFloatValue(profileProperties.get("TemperaturePointMin"));
            temperaturePointBuffer = SavantMessages.getIntValue(profileProperties.get("TemperatureBuffer"));
            humidityMaxPoint = SavantMessages.getFloatValue(profileProperties.get("HumidityPointMax"));
            humidityMinPoint = SavantMessages.getFloatValue(profileProperties.get("HumidityPointMin"));
            humidityPointBuffer = SavantMessages.getIntValue((profileProperties.get("HumidityBuffer")));
            isCelsius = TextUtils.equals((String) profileProperties.get("TemperatureScale"), "Celsius");
        } else {
            humidityMaxPoint = 90;
            humidityMinPoint = 10;
            temperatureMaxPoint = 95;
            temperatureMinPoint = 45;
            temperaturePointBuffer = 3;
            humidityPointBuffer = 5;
            isCelsius = false;
        }
        // A profile alone gives no service to check, so this constructor always reports a dual set
        // point.
        isSingleSetPoint = false;
    }

    /**
     * Returns lower, upper and middle points at 33%, 66% and 50% of the range, then widens the
     * outer pair one unit at a time until upper minus middle reaches the buffer. The default 45 to
     * 95 gives 61.5, 78 and 70, and the loop is skipped. A range of 45 to 50 with buffer 3 starts
     * at 46.65, 48.3 and 47.5, and three passes move the outer points to 43.65 and 51.3.
     */
    public float[] getValidPoints(Boolean isHumidity) {
        float[] results = new float[3];
        if (isHumidity) {
            results[0] = (float)((humidityMaxPoint - humidityMinPoint) * .33) + humidityMinPoint;
            results[1] = (float)((humidityMaxPoint - humidityMinPoint) * .66) + humidityMinPoint;
            results[2] = (float)((humidityMaxPoint - humidityMinPoint) * .5) + humidityMinPoint;
            //Try to make sure neither point infringes on the other points buffer.
            while (results[1] - results[2] < humidityPointBuffer) {
                results[0] -= 1F;
                results[1] += 1F;
            }
        } else {
            results[0] = (float)((temperatureMaxPoint - temperatureMinPoint) * .33) + temperatureMinPoint;
            results[1] = (float)((temperatureMaxPoint - temperatureMinPoint) * .66) + temperatureMinPoint;
            results[2] = (float)((temperatureMaxPoint - temperatureMinPoint) * .5) + temperatureMinPoint;
            //Try to make sure neither point infringes on the other points buffer.
            while (results[1] - results[2] < temperaturePointBuffer) {
                results[0] -= 1F;
                results[1] += 1F;
            }
        }
        return results;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly, because Parcel
     * values are positional; booleans travel as 1 or 0 ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.humidityPointBuffer);
        dest.writeInt(this.temperaturePointBuffer);
        dest.writeFloat(this.humidityMaxPoint);
        dest.writeFloat(this.humidityMinPoint);
        dest.writeFloat(this.temperatureMaxPoint);
        dest.writeFloat(this.temperatureMinPoint);
        dest.writeInt(this.isCelsius ? 1 : 0);
        dest.writeInt(this.isSingleSetPoint ? 1 : 0);
    }

    private HVACBoundsModel(Parcel in) {
        this.humidityPointBuffer = in.readInt();
        this.temperaturePointBuffer = in.readInt();
        this.humidityMaxPoint = in.readFloat();
        this.humidityMinPoint = in.readFloat();
        this.temperatureMaxPoint = in.readFloat();
        this.temperatureMinPoint = in.readFloat();
        this.isCelsius = in.readInt() == 1;
        this.isSingleSetPoint = in.readInt() == 1;
    }

    /**
     * Android reads this static CREATOR field to rebuild the model from a Parcel.
     */
    public static final Parcelable.Creator<HVACBoundsModel> CREATOR = new Parcelable.Creator<HVACBoundsModel>() {
        @Override
        public HVACBoundsModel createFromParcel(Parcel source) {
            return new HVACBoundsModel(source);
        }

        @Override
        public HVACBoundsModel[] newArray(int size) {
            return new HVACBoundsModel[size];
        }
    };
}
