/*
 * Carries a camera entity and a controls flag to the fullscreen camera screen. It is parcelled by
 * hand, and the entity is written first, then the flag.
 */
package com.selrono.controlapp.dev.cameras.fullscreen

import android.os.Parcel
import android.os.Parcelable
import com.selrono.core.data.SavantEntities.CameraEntity
import com.evrino.mvi.MviArgs

data class CameraFullScreenArgs(
    val entity: CameraEntity,
    val allowControls: Boolean = true
) : MviArgs, Parcelable {
    /**
     * Reads the fields in the order writeToParcel wrote them, and any nonzero int means true. The
     * !! throws if the parcelled entity is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(CameraFullScreenArgs::class.java.classLoader)!!,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(entity, flags)
        parcel.writeInt(if (allowControls) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable contract looks up a CREATOR to rebuild instances, and createFromParcel
     * delegates to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<CameraFullScreenArgs> {
        override fun createFromParcel(parcel: Parcel): CameraFullScreenArgs {
            return CameraFullScreenArgs(parcel)
        }

        override fun newArray(size: Int): Array<CameraFullScreenArgs?> {
            return arrayOfNulls(size)
        }
    }
}
