/*
 * Immutable equalizer preset with an id, a label, default and original flags, and its list of
 * bands, made Parcelable by hand. writeToParcel and CREATOR must keep the same field order: id,
 * label, default flag, original flag, band count, then each band in EqualizerPresetBand's own
 * parcel format. Any change to one side must be mirrored on the other, or every later field is
 * misread.
 */
package com.selrono.controlapp.settings.equalizer.model

import android.os.Parcel
import android.os.Parcelable

data class EqualizerPreset(val id: Int,
                           val label: String,
                           val isDefault: Boolean,
                           val isOriginal: Boolean,
                           val bands: List<EqualizerPresetBand>) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(label)
        // Booleans travel as ints, 1 for true and 0 for false. On reading, any nonzero value
        // counts as true.
        dest.writeInt(if (isDefault == true) 1 else 0)
        dest.writeInt(if (isOriginal) 1 else 0)
        // The count goes before the bands so the reader knows how many records follow. For
        // example, three bands write 3 and then three band records.
        dest.writeInt(bands.size)
        for (band in bands) {
            band.writeToParcel(dest, 0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EqualizerPreset> = object : Parcelable.Creator<EqualizerPreset> {
            override fun createFromParcel(source: Parcel): EqualizerPreset {
                val id = source.readInt()
                // The !! throws if the parcel yields a null label.
                val label = source.readString()!!
                val isDefault = source.readInt() != 0
                val isOriginal = source.readInt() != 0
                val size = source.readInt()
                val bands = mutableListOf<EqualizerPresetBand>()
                for (i in 0 until size) {
                    bands.add(EqualizerPresetBand.CREATOR.createFromParcel(source))
                }
                return EqualizerPreset(id, label, isDefault, isOriginal, bands)
            }

            override fun newArray(size: Int): Array<EqualizerPreset?> {
                return arrayOfNulls(size)
            }
        }
    }

}
