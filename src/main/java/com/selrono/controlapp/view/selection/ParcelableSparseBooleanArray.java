/*
 * Lets a SparseBooleanArray be written to and read from a Parcel, so a map of position-to-checked
 * flags can travel in a Bundle or Intent. writeToParcel writes the entry count, then each key and
 * value in index order, and the private constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package com.selrono.controlapp.view.selection;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

public class ParcelableSparseBooleanArray extends SparseBooleanArray implements Parcelable {

    public static Creator<ParcelableSparseBooleanArray> CREATOR = new Creator<ParcelableSparseBooleanArray>() {
        @Override
        public ParcelableSparseBooleanArray createFromParcel(Parcel parcel) {
            return new ParcelableSparseBooleanArray(parcel);
        }

        @Override
        public ParcelableSparseBooleanArray[] newArray(int i) {
            return new ParcelableSparseBooleanArray[i];
        }
    };

    public ParcelableSparseBooleanArray() { }

    private ParcelableSparseBooleanArray(Parcel parcel) {
        final int numberOfItems = parcel.readInt();
        for (int i=0; i < numberOfItems; i++) {
            // readValue returns the boxed Boolean that writeValue stored; a count of zero leaves
            // the array empty.
            put(parcel.readInt(), (Boolean)parcel.readValue(null));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(size());
        for (int x=0; x < size(); x++) {
            parcel.writeInt(keyAt(x));
            parcel.writeValue(valueAt(x));
        }
    }
}
