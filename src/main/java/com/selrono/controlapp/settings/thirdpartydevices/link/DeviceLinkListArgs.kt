/*
 * Carries the vendor, component id and device name to the link list screen, parcelled so they can
 * be passed between Android components.
 */
package com.selrono.controlapp.settings.thirdpartydevices.link

import android.os.Parcel
import android.os.Parcelable

import com.selrono.core.data.OAuthVendor
import com.evrino.mvi.MviArgs

data class DeviceLinkListArgs(
    val vendor: OAuthVendor,
    val componentId: String,
    val deviceName: String
) : MviArgs {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The vendor travels as its enum name and is restored with valueOf.
        writeString(vendor.name)
        writeString(componentId)
        writeString(deviceName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceLinkListArgs> = object : Parcelable.Creator<DeviceLinkListArgs> {
            // Reads follow the write order; !! throws if a string is missing.
            override fun createFromParcel(source: Parcel) = DeviceLinkListArgs(OAuthVendor.valueOf(source.readString()!!), source.readString()!!, source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<DeviceLinkListArgs>(size)
        }
    }
}
