/*
 * Packs a browsed music node and its service arguments into a Parcel so they can be passed as the
 * browse screen's arguments. writeToParcel and CREATOR must use the same order: the node first,
 * then the service arguments' fields written inline.
 */
package com.selrono.controlapp.dev.music.browse

import android.os.Parcel
import android.os.Parcelable
import com.selrono.controlapp.dev.music.MusicServiceArgs
import com.selrono.controlapp.dev.music.model.MusicNode
import com.evrino.mvi.MviArgs

data class MusicBrowseArgs(val node: MusicNode, val serviceArgs: MusicServiceArgs): MviArgs {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(node, 0).apply { serviceArgs.writeToParcel(dest, 0) }
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MusicBrowseArgs> {
            override fun createFromParcel(source: Parcel): MusicBrowseArgs {
                // The !! throws if the parcel held a null node, and MusicServiceArgs reads its
                // fields straight from the same stream.
                return MusicBrowseArgs(source.readParcelable<MusicNode>(MusicNode::class.java.classLoader)!!, MusicServiceArgs.CREATOR.createFromParcel(source))
            }
            override fun newArray(size: Int): Array<MusicBrowseArgs?> = arrayOfNulls(size)
        }
    }
}
