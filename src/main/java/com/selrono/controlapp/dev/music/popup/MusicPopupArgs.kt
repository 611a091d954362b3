/*
 * Carries one MusicNode into the popup as Parcelable arguments. writeToParcel writes only the
 * node, and the CREATOR rebuilds the args by reading that single node back.
 */
package com.selrono.controlapp.dev.music.popup

import android.os.Parcel
import android.os.Parcelable
import com.selrono.controlapp.dev.music.model.MusicNode
import com.evrino.mvi.MviArgs

data class MusicPopupArgs(
    val node: MusicNode
) : MviArgs {
    /**
     * The parcel holds only the node, so reading is left wholly to readParcelable and must
     * mirror writeToParcel.
     */
    companion object CREATOR : Parcelable.Creator<MusicPopupArgs> {
        override fun createFromParcel(parcel: Parcel): MusicPopupArgs {
            // The MusicNode class loader lets readParcelable rebuild the node, and the !! makes a
            // parcel without a node fail here.
            return MusicPopupArgs(
                node = parcel.readParcelable<MusicNode>(MusicNode::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<MusicPopupArgs?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(node, 0)
    }
}
