/*
 * Holds the day selection list and toggles its entries while keeping index 0, the all-days entry,
 * consistent with the seven single days at indexes 1 to 7.
 */
package com.selrono.controlapp.dev.daylight.days

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItem
import com.evrino.mvi.extensions.updateItems

class DaySelectionViewModel(
        initialState: DaySelectionViewState, arguments: DaysSelectionArgs?
) : BaseViewModelArgs<DaySelectionViewState, DaysSelectionArgs?>(initialState, arguments) {

    /**
     * The second setState reads the days after the first toggle has been applied.
     */
    fun toggleSelection(dayIndex: Int) {
        setState { copy(days = days.updateItem(dayIndex) { !it }) }
        // Index 0 is the "all days" entry; keep it in sync with the individual days
        setState(DaySelectionViewState::showAllDays) {
            if (dayIndex == 0) {
                // Copies the new value at index 0 to every day that differs from it, so turning
                // all-days on turns all seven days on.
                copy(days = days.updateItems(
                        predicate = { it != days[0] },
                        update = { days[0] }
                ))
            } else {
                // All-days becomes true only when indexes 1 to 7 are all true, and subList(1, 8)
                // needs at least eight entries.
                copy(days = days.updateItem(0) { _ -> days.subList(1, 8).all { it } })
            }
        }
    }

    /**
     * Builds the view model from the injected initial state and the optional arguments.
     */
    class Factory : InjectableViewModelFactory<DaySelectionViewModel, DaySelectionViewState, DaysSelectionArgs> {
        override fun create(initialState: DaySelectionViewState, arguments: DaysSelectionArgs?): DaySelectionViewModel {
            return DaySelectionViewModel(initialState, arguments)
        }
    }
}
