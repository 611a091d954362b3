/*
 * Parcelable schedule of active weekdays plus an optional date range. Seven booleans indexed 0 to
 * 6 mark the active days; both constructors start with a range from now to three months ahead and
 * the all-year flag off. Clearing both dates through any date setter turns the flag on, but
 * setting a date never turns it off again. writeToParcel and the Parcel constructor share a
 * byte-flagged layout that must stay in the same order.
 */
package com.selrono.uielements.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class DaySchedule implements Parcelable {
    /**
     * Always seven entries after either public constructor; index 0 to 6 maps to a day, with no
     * meaning fixed here.
     */
    private List<Boolean> mDayStates;

    private boolean mIsAllYear;
    private DateTime mStartDate;
    private DateTime mEndDate;

    public DaySchedule() {
        mDayStates = new ArrayList<Boolean>(Arrays.asList(true, true, true, true, true, true, true));
        setIsAllYear(false);
        setDateRange(new DateTime(), new DateTime().plusMonths(3));
    }
    public DaySchedule(Set<Integer> days) {
        mDayStates = new ArrayList<Boolean>(Arrays.asList(false, false, false, false, false, false, false));
        for (Integer i : days) {
            // Each value must lie in 0 to 6 or List.set throws; e.g. {1, 3} gives [false, true,
            // false, true, false, false, false], and duplicates in a Set cannot occur.
            mDayStates.set(i, true);
        }
        setIsAllYear(false);
        setDateRange(new DateTime(), new DateTime().plusMonths(3));
    }

    public void setDateRange(DateTime start, DateTime end) {
        mStartDate = start;
        mEndDate = end;

        // Only the case where both dates are null changes the flag, so a non-null range leaves an
        // earlier true flag in place.
        if (mStartDate == null && mEndDate == null) {
            mIsAllYear = true;
        }
    }

    public void setStartDate(DateTime startDate) {
        mStartDate = startDate;
        if (mStartDate == null && mEndDate == null) {
            mIsAllYear = true;
        }
    }

    public void setEndDate(DateTime endDate) {
        mEndDate = endDate;
        if (mStartDate == null && mEndDate == null) {
            mIsAllYear = true;
        }
    }

    public void setIsAllYear(boolean isAllYear) {
        mIsAllYear = isAllYear;
    }

    public boolean isAllYear() {
        return mIsAllYear;
    }

    public DateTime getStartDate() {
        return mStartDate;
    }

    public DateTime getEndDate() {
        return mEndDate;
    }

    /**
     * Get the state of a single day
     *
     * @param day a value ranging from 0 - 6
     * @return the boolean state of the day, or false if an invalid parameter is passed!
     */
    public boolean getDayState(int day) {
        if (day >= 0 && day < 7) {
            // Out-of-range days never reach the list, so for example -1 and 7 both return false.
            return mDayStates.get(day);
        } else {
            return false;
        }
    }

    public void setDayState(int day, boolean state) {
        if (day >= 0 && day < 7) {
            mDayStates.set(day, state);
        }
    }

    /**
     * Indices come back in ascending order, e.g. [1, 3] for the schedule built from {1, 3}.
     */
    public List<Integer> getSelectedDays() {
        List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < 7; i++) {
            if (getDayState(i)) {
                result.add(i);
            }
        }
        return result;
    }

    protected DaySchedule(Parcel in) {
        // The fields are read back in exactly the order writeToParcel writes them: list flag and
        // list, all-year byte, then flag and millis for the start and for the end.
        if (in.readByte() == 0x01) {
            mDayStates = new ArrayList<>();
            in.readList(mDayStates, Boolean.class.getClassLoader());
        } else {
            mDayStates = null;
        }
        mIsAllYear = in.readByte() != 0x00;
        if (in.readByte() == 0x01) {
            // Only the millisecond instant is stored, so the rebuilt DateTime uses the default
            // time zone, not necessarily the zone of the written one.
            mStartDate = new DateTime(in.readLong());
        }
        if (in.readByte() == 0x01) {
            mEndDate = new DateTime(in.readLong());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A leading byte of 0 or 1 tells the reader whether a value follows, which lets null
        // fields survive the round trip.
        if (mDayStates == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mDayStates);
        }
        dest.writeByte((byte) (mIsAllYear ? 0x01 : 0x00));
        if (mStartDate == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(mStartDate.getMillis());
        }
        if (mEndDate == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(mEndDate.getMillis());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static field to rebuild DaySchedule objects from a Parcel.
     */
    public static final Creator<DaySchedule> CREATOR = new Creator<DaySchedule>() {
        @Override
        public DaySchedule createFromParcel(Parcel in) {
            return new DaySchedule(in);
        }

        @Override
        public DaySchedule[] newArray(int size) {
            return new DaySchedule[size];
        }
    };
}
