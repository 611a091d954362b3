/*
 * Wraps a SavantSchedule with a hold flag and the schedule's temperature set points as sorted by
 * ClimateUtils, and can be passed through a Parcel. Equality and hashing look only at the wrapped
 * schedule, while ordering puts active schedules first and then sorts by name.
 */
package com.selrono.controlapp.services.hvac.climate.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.selrono.control.messaging.hvac.SavantSchedule;
import com.selrono.elements.utillities.ClimateUtils;

import java.util.List;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SavantScheduleModel implements Parcelable, Comparable<SavantScheduleModel> {
    private SavantSchedule scheduleModel;
    private boolean isHolding;
    public List<SavantSchedule.SetPoint> tempSetPoints;

    /**
     * Reads scheduleModel.temperatureSetPoints, so a null schedule throws here; only the Parcel
     * constructor can produce a null schedule.
     */
    public SavantScheduleModel(SavantSchedule scheduleModel) {
        this.scheduleModel = scheduleModel;
        this.tempSetPoints = ClimateUtils.getSortedTempPoints(scheduleModel.temperatureSetPoints);
    }

    public boolean isHolding() {
        return isHolding;
    }

    public void setIsHolding(boolean isHolding) {
        this.isHolding = isHolding;
    }

    public SavantSchedule getSchedule() {
        return this.scheduleModel;
    }

    @Override
    public boolean equals(Object o) {
        // isHolding and tempSetPoints are ignored, so wrappers of equal schedules are equal
        // whatever their hold state, and hashCode uses the same single field to stay consistent.
        if (o == null || !(o instanceof SavantScheduleModel)) return false;
        SavantScheduleModel otherobj = (SavantScheduleModel) o;
        return new EqualsBuilder().append(this.scheduleModel, otherobj.scheduleModel).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.scheduleModel).toHashCode();
    }

    @Override
    public int compareTo(@NonNull SavantScheduleModel other) {
        if (this.scheduleModel != null && other.scheduleModel != null) {
            // Negating active puts active schedules first, because false sorts before true. Ties
            // are broken by schedule name, and a missing name sorts before any name.
            return new CompareToBuilder()
                    .append(!this.scheduleModel.active, !other.scheduleModel.active)
                    .append(this.scheduleModel.getScheduleName(), other.scheduleModel.getScheduleName())
                    .build();
        }
        // A null schedule sorts first, and two null schedules compare as equal.
        return new CompareToBuilder().append(this.scheduleModel, other.scheduleModel).build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: schedule, then the set point list,
        // then the hold flag as one byte, 1 for true.
        dest.writeParcelable(this.scheduleModel, flags);
        dest.writeTypedList(this.tempSetPoints);
        dest.writeByte(this.isHolding ? (byte) 1 : (byte) 0);
    }

    protected SavantScheduleModel(Parcel in) {
        this.scheduleModel = in.readParcelable(SavantSchedule.class.getClassLoader());
        this.tempSetPoints = in.createTypedArrayList(SavantSchedule.SetPoint.CREATOR);
        // Any non-zero byte reads back as holding.
        this.isHolding = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SavantScheduleModel> CREATOR = new Creator<SavantScheduleModel>() {
        @Override
        public SavantScheduleModel createFromParcel(Parcel source) {
            return new SavantScheduleModel(source);
        }

        @Override
        public SavantScheduleModel[] newArray(int size) {
            return new SavantScheduleModel[size];
        }
    };
}
