package com.selrono.controlapp.view.selection;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.data.selection.Selectable;

/**
 * A selectable list row made of an id and the text shown for it.
 */
public class StringItem implements Selectable {

    public final String id;
    public String title;

    public StringItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    protected StringItem(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String title() {
        return title;
    }

    /** Items are the same row when their ids match (WeekdayPickerActivity looks days up by id). */
    @Override
    public boolean equals(Object other) {
        return other instanceof StringItem && id.equals(((StringItem) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StringItem> CREATOR = new Parcelable.Creator<StringItem>() {
        @Override
        public StringItem createFromParcel(Parcel source) {
            return new StringItem(source);
        }

        @Override
        public StringItem[] newArray(int size) {
            return new StringItem[size];
        }
    };
}
