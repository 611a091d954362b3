/*
 * Carries the arguments for the device more-info screen. It writes them to a Parcel by hand and
 * reads them back through the nested Creator, which is exposed as the CREATOR field.
 */
package com.selrono.controlapp.settings.thirdpartydevices.moreinfo

import android.os.Parcel
import android.os.Parcelable

import com.selrono.core.data.OAuthVendor
import com.evrino.mvi.MviArgs

data class DeviceMoreInfoArgs(
        val vendor: OAuthVendor,
        val componentName: String,
        val linked: Boolean,
        val vendorDescription: String?
): MviArgs {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // The vendor is stored by its enum name, so createFromParcel must rebuild it with
            // OAuthVendor.valueOf.
            writeString(vendor.name)
            writeString(componentName)
            // The linked flag is stored as an int: true writes 1 and false writes 0, and any
            // nonzero value reads back as true.
            writeInt(if (linked) 1 else 0)
            writeString(vendorDescription)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceMoreInfoArgs> = Creator()
    }

    class Creator : Parcelable.Creator<DeviceMoreInfoArgs> {
        override fun createFromParcel(parcel: Parcel): DeviceMoreInfoArgs {
            // Reads must follow the write order: vendor name, component name, linked int, then the
            // description. Only the description may come back null.
            return DeviceMoreInfoArgs(OAuthVendor.valueOf(parcel.readString()!!), parcel.readString()!!, parcel.readInt() != 0, parcel.readString())
        }

        override fun newArray(size: Int): Array<DeviceMoreInfoArgs?> {
            return arrayOfNulls(size)
        }
    }
}
