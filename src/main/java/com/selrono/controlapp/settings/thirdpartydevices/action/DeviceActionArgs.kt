/*
 * Argument types for linking or unlinking a third-party device; both parcelable subclasses carry
 * the vendor and component ID, and linking also carries a partner ID.
 */
package com.selrono.controlapp.settings.thirdpartydevices.action

import com.selrono.core.data.OAuthVendor
import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

sealed class DeviceActionArgs(open val vendor: OAuthVendor) : MviArgs {
    /**
     * Derived from the concrete subclass, so the sealed when stays exhaustive and any new subclass
     * must add a branch here.
     */
    val action: Action get() = when (this) {
        is DeviceLinkActionArgs -> Action.LINK
        is DeviceUnlinkActionArgs -> Action.UNLINK
    }

    @Parcelize
    data class DeviceLinkActionArgs(
            override val vendor: OAuthVendor,
            val partnerId: String,
            val componentId: String
    ) : DeviceActionArgs(vendor)

    @Parcelize
    data class DeviceUnlinkActionArgs(
            override val vendor: OAuthVendor,
            val componentId: String
    ) : DeviceActionArgs(vendor)

    enum class Action {
        LINK, UNLINK
    }
}
