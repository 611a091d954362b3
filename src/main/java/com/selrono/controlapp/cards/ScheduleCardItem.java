/*
 * Holds the data for one schedule card and carries it across Android Parcels: a set-point group, a
 * layout type, a next-date label and two flags. newCard builds a fresh card with both flags set
 * and an empty date. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, after the superclass's own fields. compareTo orders cards first by layout type and
 * then by set-point time.
 */
package com.selrono.controlapp.cards;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.controlapp.services.hvac.HVACSchedulerDataModel;
import com.selrono.controlapp.services.hvac.SetPointGroupModel;

import org.apache.commons.lang3.builder.CompareToBuilder;

public class ScheduleCardItem extends CardItem implements Comparable {
    public HVACSchedulerDataModel.CardLayoutType layoutMode;
    public String nextDate;

    public boolean needsSort;
    public boolean selectDate;
    public SetPointGroupModel mSetPoints;

    /**
     * Starts selectDate and needsSort as true and nextDate as "" rather than null, so writeString
     * and the card view get a real string.
     */
    public static ScheduleCardItem newCard(SetPointGroupModel setPoints, HVACSchedulerDataModel.CardLayoutType layoutMode ){
        ScheduleCardItem returnItem = new ScheduleCardItem();
        returnItem.mSetPoints=setPoints;
        returnItem.selectDate = true;
        returnItem.needsSort = true;
        returnItem.layoutMode=layoutMode;
        returnItem.nextDate = "";
        return returnItem;
    }

    public ScheduleCardItem(){
        super(CardFactory.CardType.SCHEDULE);
    }



    protected ScheduleCardItem(Parcel in) {
        super(in);
        // The read order must match writeToParcel field for field; swapping any two steps misreads
        // every value after them.
        mSetPoints= in.readParcelable(SetPointGroupModel.class.getClassLoader());
        selectDate = in.readByte() != 0;
        needsSort = in.readByte() != 0;
        // The layout type travels as its enum ordinal, so reordering the enum constants changes
        // what a stored parcel decodes to. An int outside the values() range throws
        // ArrayIndexOutOfBoundsException.
        layoutMode= HVACSchedulerDataModel.CardLayoutType.values()[in.readInt()];
        nextDate=in.readString();
    }

    public static final Parcelable.Creator<ScheduleCardItem> CREATOR = new Parcelable.Creator<ScheduleCardItem>() {
        @Override
        public ScheduleCardItem createFromParcel(Parcel in) {
            return new ScheduleCardItem(in);
        }

        @Override
        public ScheduleCardItem[] newArray(int size) {
            return new ScheduleCardItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(Object other) {
        // Both cards need a non-null mSetPoints, or reading .time throws NullPointerException.
        // Equal layout types fall through to the time comparison, so cards of one type sort by
        // time.
        if (other instanceof ScheduleCardItem) {
            CompareToBuilder builder = new CompareToBuilder();
            builder.append(this.layoutMode, ((ScheduleCardItem) other).layoutMode);
            builder.append(this.mSetPoints.time, ((ScheduleCardItem) other).mSetPoints.time);
            return builder.build();
        }
        // Any object that is not a ScheduleCardItem compares as smaller than this card.
        return 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mSetPoints,flags);
        dest.writeByte((byte) (selectDate ? 1 : 0));
        dest.writeByte((byte) (needsSort ? 1 : 0));
        dest.writeInt(layoutMode.ordinal());
        dest.writeString(nextDate);
    }

}
