/*
 * Lists the normal and celestial scheduling types, and adds countdown only when showCountdown
 * enabled it.
 */
package com.selrono.controlapp.setup.scheduling

import com.selrono.controlapp.R

class SchedulingTypeBottomSheet : SchedulingBottomSheet<String>() {

    private var showCountdown = false

    override fun getSheetItems(): List<SchedulingSheetItem<String>> {
        return arrayListOf<SchedulingSheetItem<String>>().apply {
            add(SchedulingSheetItem("normal", R.string.scenes_schedule_normal))
            add(SchedulingSheetItem("celestial", R.string.scenes_schedule_celestial))
            if(showCountdown) {
                add(SchedulingSheetItem("countdown", R.string.scenes_schedule_countdown_timer))
            }
        }
    }

    /**
     * Call this before the sheet attaches, because the flag is read when the items are built.
     * Returns this so calls can be chained.
     */
    fun showCountdown(visible: Boolean): SchedulingTypeBottomSheet {
        showCountdown = visible
        return this
    }
}
