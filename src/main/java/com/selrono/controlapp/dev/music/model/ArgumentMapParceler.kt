/*
 * Packs a string-keyed map into a byte array with ObjectPack and writes its length followed by the
 * bytes. Reading rebuilds the map from those bytes and falls back to an empty map if the result is
 * not a map.
 */
package com.selrono.controlapp.dev.music.model

import android.os.Parcel
import com.selrono.core.msgpack.ObjectPack
import kotlinx.android.parcel.Parceler

object ArgumentMapParceler : Parceler<Map<String, Any>> { //Map<String, Any> parcelling

    private val objectPack = ObjectPack()

    override fun Map<String, Any>.write(parcel: Parcel, flags: Int) {
        val atomArgumentsPacked = objectPack.write(this)
        parcel.writeInt(atomArgumentsPacked.size)
        parcel.writeByteArray(atomArgumentsPacked)
    }

    override fun create(parcel: Parcel): Map<String, Any> {
        // The length written first sets the buffer size, and readByteArray fills that buffer.
        val arrSize = parcel.readInt()
        val arr = ByteArray(arrSize)
        parcel.readByteArray(arr)

        // Keep only entries with a String key and a non-null value
        return (objectPack.readObject(arr) as? Map<*, *>)?.entries?.mapNotNull { (key, value) ->
            if (key !is String || value == null) null else key to value
        }?.toMap() ?: mapOf()
    }
}
