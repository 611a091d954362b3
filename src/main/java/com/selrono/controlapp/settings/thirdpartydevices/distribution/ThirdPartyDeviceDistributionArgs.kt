/*
 * Carries the chosen OAuth vendor into the distribution screen as parcelable arguments. Only the
 * enum constant's name is written, and createFromParcel rebuilds the vendor from that one string.
 */
package com.selrono.controlapp.settings.thirdpartydevices.distribution

import android.os.Parcel
import android.os.Parcelable

import com.selrono.core.data.OAuthVendor
import com.evrino.mvi.MviArgs

data class ThirdPartyDeviceDistributionArgs(val vendor: OAuthVendor) : MviArgs {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(vendor.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ThirdPartyDeviceDistributionArgs> {
        override fun createFromParcel(parcel: Parcel): ThirdPartyDeviceDistributionArgs {
            // Throws if the string read is null or names no OAuthVendor constant.
            return ThirdPartyDeviceDistributionArgs(OAuthVendor.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<ThirdPartyDeviceDistributionArgs?> {
            return arrayOfNulls(size)
        }
    }
}
