/*
 * Holds one video clip record, built either from a JSON object or from an Android Parcel, and
 * written back to a Parcel. The JSON constructor requires only localEventId, and every other field
 * falls back to the org.json opt defaults. writeToParcel and CREATOR must list fields in the same
 * order, because a Parcel is read back by position.
 */
package com.selrono.core.data.entry

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONException
import org.json.JSONObject

data class VideoClip(val localEventId: String,
                val clipId: String,
                val cameraId: String,
                val clipSize: Long,
                val thumbUrl: String,
                val viewUrl: String,
                val downloadUrl: String,
                val startTime: String,
                val endTime: String,
                val expireTime: String?,
                val protected: Boolean,
                val nextToken: String = ""): Parcelable {

    /**
     * Throws only when "localEventId" is absent or unconvertible; missing string fields become
     * empty strings, clipSize becomes 0 and protected false, so expireTime is never null on this
     * path.
     */
    @Throws(JSONException::class)
    constructor(clipInfo: JSONObject, nextToken: String): this(
            clipInfo.getString("localEventId"), // eventId
            clipInfo.optString("clipId"),
            clipInfo.optString("cameraId"),
            clipInfo.optLong("clipSize"),
            clipInfo.optString("thumbUrl"),
            clipInfo.optString("viewUrl"),
            clipInfo.optString("downloadUrl"),
            clipInfo.optString("startTime"),
            clipInfo.optString("endTime"),
            clipInfo.optString("expireTime"),
            clipInfo.optBoolean("protected"),
            nextToken

    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(localEventId)
            writeString(clipId)
            writeString(cameraId)
            writeLong(clipSize)
            writeString(thumbUrl)
            writeString(viewUrl)
            writeString(downloadUrl)
            writeString(startTime)
            writeString(endTime)
            writeString(expireTime)
            // Stored as 1 for true and 0 for false; createFromParcel treats any nonzero value as
            // true.
            writeInt(if(protected) 1 else 0)
            writeString(nextToken)
        }
    }

    companion object CREATOR : Parcelable.Creator<VideoClip> {
        override fun createFromParcel(parcel: Parcel): VideoClip {
            // Reads in exactly the write order; every string but expireTime is asserted non-null,
            // so a null there throws.
            return VideoClip(parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<VideoClip?> {
            return arrayOfNulls(size)
        }
    }

}
