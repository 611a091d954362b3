/*
 * Carries the node being removed from the home grid and its index through a Parcel as MVI
 * arguments; writeToParcel stores node then index, and CREATOR must read them back in that same
 * order.
 */
package com.selrono.controlapp.dev.music.home

import android.os.Parcel
import android.os.Parcelable

import com.selrono.controlapp.dev.music.model.MusicNode
import com.evrino.mvi.MviArgs

/**
 * Arguments identifying the MusicNode to delete from the home grid and its position.
 */
data class HomeGridItemDeleteArgs(
        val node: MusicNode,
        val index: Int
) : MviArgs {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(node, 0)
        parcel.writeInt(index)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HomeGridItemDeleteArgs> {
            // The non-null assertion throws if the parcel holds a null node.
            override fun createFromParcel(input: Parcel): HomeGridItemDeleteArgs = HomeGridItemDeleteArgs(
                input.readParcelable<MusicNode>(MusicNode::class.java.classLoader)!!,
                input.readInt()
            )

            override fun newArray(size: Int): Array<HomeGridItemDeleteArgs?> = arrayOfNulls(size)
        }
    }
}
