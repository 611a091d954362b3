/*
 * Receives taps on a single distribution list item.
 */
package com.selrono.controlapp.distribution

interface OnDistributionClickListener {
    fun onDistributionItemClicked(item: DeviceDistributionListItem)
}
