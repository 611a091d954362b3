/*
 * One band of a preset: a key, an integer amplitude and frequency, and q kept as text. It is
 * parcelled in the fixed order key, amplitude, frequency, q. CREATOR reads the values back as
 * positional constructor arguments, which Kotlin evaluates left to right, so they line up with the
 * write order.
 */
package com.selrono.controlapp.settings.equalizer.model

import android.os.Parcel
import android.os.Parcelable

data class EqualizerPresetBand(val key: String,
                               val amplitude: Int,
                               val frequency: Int,
                               val q: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeInt(amplitude)
        dest.writeInt(frequency)
        dest.writeString(q)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EqualizerPresetBand> = object : Parcelable.Creator<EqualizerPresetBand> {
            override fun createFromParcel(source: Parcel): EqualizerPresetBand {
                // Both strings are asserted non-null, so a null read here throws.
                return EqualizerPresetBand(source.readString()!!, source.readInt(), source.readInt(), source.readString()!!)
            }

            override fun newArray(size: Int): Array<EqualizerPresetBand?> {
                return arrayOfNulls(size)
            }
        }
    }

}
