/*
 * Holds one climate set-point entry, either a single desired value or a lower/upper pair, together
 * with a time of day and a humidity flag, and carries it between Android components as a
 * Parcelable. Constructors fill either desiredPoint or the two bounds, set hasDualSetPoints to
 * match, and use midnight when no time is given. correctSetPoints then fits whatever values are
 * present into a device's limits, widens a pair to a minimum gap and drops seconds from the time,
 * changing the instance it is given. getSetPointTypeFromHVACEntity picks the set-point layout an
 * entity supports, and the rounded getters report Integer.MIN_VALUE for absent values.
 */
package com.selrono.controlapp.services.hvac;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.core.data.SavantEntities;

import org.joda.time.DateTimeFieldType;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.msgpack.annotation.NotNullable;

public class SetPointGroupModel implements Parcelable
{
    /**
     * Set-point layouts a control can show; getSetPointTypeFromHVACEntity returns every value
     * except NONE.
     */
    public enum SetPointType
    {
        DUAL_SETPOINTS,
        ONLY_UPPER,
        ONLY_LOWER,
        ONLY_DESIRED,
        NONE
    }

    /**
     * True only when the bounds pair is in use: the single-value constructors set it false and
     * leave both bounds null, the pair constructors set it true and leave desiredPoint null.
     */
    public boolean hasDualSetPoints;
    /**
     * Boxed so an unused value stays null; correctSetPoints and the rounded getters test for null
     * to skip it.
     */
    public Float desiredPoint;
    public Float lowerBound;
    public Float upperBound;
    public LocalTime time;
    public boolean isHumidity;

    /**
     * The string must match HH:mm:ss, for example "07:30:00"; LocalTime.parse throws on any other
     * form, while null gives midnight.
     */
    public SetPointGroupModel(float desiredPoint, String time, boolean isHumidity)
    {
        this.desiredPoint = desiredPoint;

        if (time != null)
            this.time = LocalTime.parse(time, DateTimeFormat.forPattern("HH:mm:ss"));
        else
            this.time = LocalTime.MIDNIGHT;

        this.isHumidity = isHumidity;
        hasDualSetPoints = false;
    }

    /**
     * Same as the string form but takes the time directly; a null time is still accepted and
     * replaced by midnight.
     */
    public SetPointGroupModel(float desiredPoint, @NotNullable LocalTime time, boolean isHumidity)
    {
        this.desiredPoint = desiredPoint;

        if (time != null)
            this.time = time;
        else
            this.time = LocalTime.MIDNIGHT;

        this.isHumidity = isHumidity;
        hasDualSetPoints = false;
    }


    /**
     * Builds a pair; an upper bound below the lower one is raised to it, so lower 72 and upper 68
     * give 72 and 72.
     */
    public SetPointGroupModel(float lowerBound, float upperBound, String time, boolean isHumidity)
    {
        this.lowerBound = lowerBound;

        // Never let the upper bound fall below the lower bound.
        this.upperBound = upperBound;
        if (this.upperBound < this.lowerBound)
        {
            this.upperBound = this.lowerBound;
        }

        if (time != null)
            this.time = LocalTime.parse(time, DateTimeFormat.forPattern("HH:mm:ss"));
        else
            this.time = LocalTime.MIDNIGHT;

        this.isHumidity = isHumidity;
        hasDualSetPoints = true;

    }

    public SetPointGroupModel(float lowerBound, float upperBound, @NotNullable LocalTime time, boolean isHumidity)
    {
        this.lowerBound = lowerBound;

        // Never let the upper bound fall below the lower bound.
        this.upperBound = upperBound;
        if (this.upperBound < this.lowerBound)
        {
            this.upperBound = this.lowerBound;
        }

        if (time != null)
            this.time = time;
        else
            this.time = LocalTime.MIDNIGHT;

        this.isHumidity = isHumidity;
        hasDualSetPoints = true;
    }

    /**
     * Copies every field and gives the copy its own LocalTime object; Float values are immutable,
     * so sharing them does not link the two objects.
     */
    public SetPointGroupModel(SetPointGroupModel other)
    {
        desiredPoint = other.desiredPoint;
        lowerBound = other.lowerBound;
        upperBound = other.upperBound;
        time = new LocalTime(other.time);
        isHumidity = other.isHumidity;
        hasDualSetPoints = other.hasDualSetPoints;
    }

    /**
     * Copies the values but replaces the time; a null newTime becomes midnight.
     */
    public SetPointGroupModel(SetPointGroupModel other, LocalTime newTime)
    {
        desiredPoint = other.desiredPoint;
        lowerBound = other.lowerBound;
        upperBound = other.upperBound;

        if (newTime != null)
            time = newTime;
        else
            time = LocalTime.MIDNIGHT;

        isHumidity = other.isHumidity;
        hasDualSetPoints = other.hasDualSetPoints;
    }

    /**
     * Mutates and returns the same instance, so callers holding it see the changes. Each present
     * value is clamped into minSetPoint..maxSetPoint, a crossed pair is merged, the pair is
     * widened to minRange, and seconds are zeroed.
     */
    public static SetPointGroupModel correctSetPoints(SetPointGroupModel setPointGroupModel, float maxSetPoint, float minSetPoint, float minRange)
    {
        if (setPointGroupModel.desiredPoint != null)
        {
            setPointGroupModel.desiredPoint = Math.min(setPointGroupModel.desiredPoint, maxSetPoint);
            setPointGroupModel.desiredPoint = Math.max(setPointGroupModel.desiredPoint, minSetPoint);
        }

        if (setPointGroupModel.upperBound != null)
        {
            // Clamp from above, then from below; with limits 50..90 an upper bound of 95 becomes
            // 90.
            setPointGroupModel.upperBound = Math.min(setPointGroupModel.upperBound, maxSetPoint);
            setPointGroupModel.upperBound = Math.max(setPointGroupModel.upperBound, minSetPoint);

        }

        if (setPointGroupModel.lowerBound != null)
        {
            setPointGroupModel.lowerBound = Math.min(setPointGroupModel.lowerBound, maxSetPoint);
            setPointGroupModel.lowerBound = Math.max(setPointGroupModel.lowerBound, minSetPoint);
        }

        if (setPointGroupModel.upperBound != null && setPointGroupModel.lowerBound != null)
        {
            // Clamping keeps a pair's order, so this only catches a pair that was already crossed
            // before the call.
            if (setPointGroupModel.upperBound < setPointGroupModel.lowerBound)
            {
                // Both ends collapse to the rounded midpoint: upper 70 and lower 73 give 71.5,
                // which Math.round turns into 72.
                float tempValue = Math.round((setPointGroupModel.upperBound + setPointGroupModel.lowerBound) / 2);
                setPointGroupModel.upperBound = tempValue;
                setPointGroupModel.lowerBound = tempValue;
            }

            float rangeDifference = setPointGroupModel.upperBound - setPointGroupModel.lowerBound;
            // A gap narrower than minRange is widened by lowering the bottom first. With limits
            // 50..90 and minRange 3, 70/71 becomes 68/71; 51/52 can only drop to 50, so the
            // remaining 1 raises the top to 53.
            if (rangeDifference < minRange)
            {
                rangeDifference = minRange - rangeDifference;
                float previousLowerBound = setPointGroupModel.lowerBound;
                setPointGroupModel.lowerBound = Math.max((setPointGroupModel.lowerBound - rangeDifference), minSetPoint);
                // Whatever the lower bound could not absorb is pushed onto the upper bound.
                rangeDifference -= previousLowerBound - setPointGroupModel.lowerBound;
                // The top is capped at maxSetPoint, so when both limits are reached the gap can
                // stay below minRange.
                if (rangeDifference > 0f)
                    setPointGroupModel.upperBound = Math.min((setPointGroupModel.upperBound + rangeDifference), maxSetPoint);
            }
        }

        if (setPointGroupModel.time != null)
        {
            // Only the seconds field is reset, for example 07:30:45 becomes 07:30:00.
            if (setPointGroupModel.time.get(DateTimeFieldType.secondOfMinute()) != 0)
                setPointGroupModel.time = setPointGroupModel.time.withField(DateTimeFieldType.secondOfMinute(), 0);
        }

        return setPointGroupModel;
    }

    /**
     * Temperature controls check the service's single-set-point grouping first, then the entity's
     * heat and cool abilities; humidity controls use the humidity set-point count. Any unmatched
     * case, such as a temperature entity with neither heat nor cool, or a humidity count other
     * than 1 or 2, stays ONLY_DESIRED.
     */
    public static SetPointType getSetPointTypeFromHVACEntity(SavantEntities.HVACEntity entity, boolean isHumidity)
    {
        SetPointType setPointType = SetPointType.ONLY_DESIRED;

        if (!isHumidity)
        {
            if (!ServiceGrouping.isSingleSetPointClimateService(entity.service.serviceID))
            {
                if (entity.hasCool && entity.hasHeat)
                    setPointType = SetPointType.DUAL_SETPOINTS;
                else if (entity.hasCool)
                    setPointType = SetPointType.ONLY_UPPER;
                else if (entity.hasHeat)
                    setPointType = SetPointType.ONLY_LOWER;
            }
            else
            {
                setPointType = SetPointType.ONLY_DESIRED;
            }
        }
        else
        {
            if (entity.humiditySPCount == 2)
                setPointType = SetPointType.DUAL_SETPOINTS;
            else if (entity.humiditySPCount == 1)
            {
                if (entity.hasDehumidify)
                    setPointType = SetPointType.ONLY_UPPER;
                else if (entity.hasHumidify)
                    setPointType = SetPointType.ONLY_LOWER;
            }
        }

        return setPointType;
    }

    @Override
    public String toString()
    {
        return "SetPointGroupModel{" +
                "desiredPoint=" + desiredPoint +
                ", lowerBound=" + lowerBound +
                ", upperBound=" + upperBound +
                ", time=" + time +
                ", isHumidity=" + isHumidity +
                ", hasDualSetPoints=" + hasDualSetPoints +
                '}';
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Rounds half up, so 71.5 gives 72; a missing bound gives Integer.MIN_VALUE, the same marker
     * ClimateControlPage treats as no value.
     */
    public int getRoundedLowerBound()
    {
        if (lowerBound != null)
            return Math.round(lowerBound);
        else
            return Integer.MIN_VALUE;
    }

    public int getRoundedUpperBound()
    {
        if (upperBound != null)
            return Math.round(upperBound);
        else
            return Integer.MIN_VALUE;
    }

    public int getRoundedDesiredPoint()
    {
        if (desiredPoint != null)
            return Math.round(desiredPoint);
        else
            return Integer.MIN_VALUE;
    }

    /**
     * Field order here must match the Parcel constructor exactly; writeValue records a type tag,
     * so null Floats survive, and the booleans go as single bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(this.desiredPoint);
        dest.writeValue(this.lowerBound);
        dest.writeValue(this.upperBound);
        dest.writeValue(this.time);
        dest.writeByte(this.isHumidity ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasDualSetPoints ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads back in the order writeToParcel wrote; any nonzero byte counts as true.
     */
    protected SetPointGroupModel(Parcel in)
    {
        this.desiredPoint = (Float) in.readValue(Float.class.getClassLoader());
        this.lowerBound = (Float) in.readValue(Float.class.getClassLoader());
        this.upperBound = (Float) in.readValue(Float.class.getClassLoader());
        this.time = (LocalTime) in.readValue(LocalTime.class.getClassLoader());
        this.isHumidity = in.readByte() != 0;
        this.hasDualSetPoints = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<SetPointGroupModel> CREATOR = new Parcelable.Creator<SetPointGroupModel>()
    {
        @Override
        public SetPointGroupModel createFromParcel(Parcel source)
        {
            return new SetPointGroupModel(source);
        }

        @Override
        public SetPointGroupModel[] newArray(int size)
        {
            return new SetPointGroupModel[size];
        }
    };
}
