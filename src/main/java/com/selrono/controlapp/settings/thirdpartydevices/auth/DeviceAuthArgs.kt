/*
 * Carries the vendor to the auth screen. It writes the vendor to the parcel by enum name, and
 * createFromParcel reads it back with valueOf.
 */
package com.selrono.controlapp.settings.thirdpartydevices.auth

import android.os.Parcel
import android.os.Parcelable
import com.selrono.core.data.OAuthVendor
import com.evrino.mvi.MviArgs

data class DeviceAuthArgs(val vendor: OAuthVendor) : MviArgs, Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeString(vendor.name)
    }

    companion object CREATOR : Parcelable.Creator<DeviceAuthArgs> {

        override fun createFromParcel(parcel: Parcel): DeviceAuthArgs {
            // This throws if the parcel holds no string or holds a name that matches no
            // OAuthVendor constant.
            return DeviceAuthArgs(vendor = OAuthVendor.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<DeviceAuthArgs?> {
            return arrayOfNulls(size)
        }
    }
}
