/*
 * Offers dawn, dusk, sunrise and sunset in the scheduling sheet. Each choice hands its string key
 * to the listener set through setItemListener.
 */
package com.selrono.controlapp.setup.scheduling

import com.selrono.controlapp.R

class CelestialReferenceBottomSheet : SchedulingBottomSheet<String>() {
    override fun getSheetItems(): List<SchedulingSheetItem<String>> = arrayListOf(
        SchedulingSheetItem("dawn", R.string.celestial_reference_dawn),
        SchedulingSheetItem("dusk", R.string.celestial_reference_dusk),
        SchedulingSheetItem("sunrise", R.string.celestial_reference_sunrise),
        SchedulingSheetItem("sunset", R.string.celestial_reference_sunset)
    )
}
