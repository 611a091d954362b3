/*
 * Wraps an equalizer preset as screen arguments that can travel in a Parcel; writing and reading
 * both hand off to the preset's own parceling, so the two sides must stay symmetric.
 */
package com.selrono.controlapp.settings.equalizer.editpreset

import android.os.Parcel
import android.os.Parcelable

import com.selrono.controlapp.settings.equalizer.model.EqualizerPreset
import com.evrino.mvi.MviArgs

data class EQEditPresetArgs(val preset: EqualizerPreset): MviArgs, Parcelable {

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which Android looks up when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EQEditPresetArgs> = Creator()
    }

    class Creator : Parcelable.Creator<EQEditPresetArgs> {
        override fun createFromParcel(parcel: Parcel): EQEditPresetArgs {
            // Reads only the preset, matching writeToParcel, which writes nothing else.
            return EQEditPresetArgs(EqualizerPreset.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<EQEditPresetArgs?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            preset.writeToParcel(this, 0)
        }
    }
}
