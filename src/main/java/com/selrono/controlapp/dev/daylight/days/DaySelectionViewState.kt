package com.selrono.controlapp.dev.daylight.days

import com.evrino.mvi.MviState

data class DaySelectionViewState (
    val days: List<Boolean> = listOf(false, false, false, false, false, false, false),
    val showAllDays: Boolean = false
) : MviState {

    // Add an extra "All Days" item to the list when showAllDays is set to true
    private companion object {
        fun allDaysList(selectedDays: List<Boolean>): List<Boolean> {
            val list = mutableListOf<Boolean>()
            // Slot 0 is true only when every day is selected; an empty selectedDays gives just
            // [true].
            list.add(0, selectedDays.all { it })
            list.addAll(selectedDays)
            return list
        }
    }

    /**
     * Without the option, the list is used as given.
     */
    constructor(args: DaysSelectionArgs) : this(
        if (args.showAllDays) allDaysList(args.selectedDays) else args.selectedDays,
        args.showAllDays
    )
}
