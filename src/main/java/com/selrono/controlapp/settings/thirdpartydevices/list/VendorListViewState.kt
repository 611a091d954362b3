/*
 * Screen state holding the vendor load, which starts as Uninitialized before any request runs.
 */
package com.selrono.controlapp.settings.thirdpartydevices.list

import com.selrono.core.data.OAuthVendor
import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class VendorListViewState(
    val vendors: Async<List<OAuthVendor>> = Uninitialized
) : MviState
