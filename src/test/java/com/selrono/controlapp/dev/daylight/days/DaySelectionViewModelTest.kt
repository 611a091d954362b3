package com.selrono.controlapp.dev.daylight.days

import org.junit.Assert.assertEquals
import org.junit.Test

/** The day picker's state: the "all days" entry and the seven days follow each other, one update after the other. */
class DaySelectionViewModelTest {

    private fun DaySelectionViewModel.days() = withState { it.days }

    @Test
    fun allDaysEntryAndTheDaysFollowEachOther() {
        val vm = DaySelectionViewModel(DaySelectionViewState(DaysSelectionArgs(selectedDays = List(7) { it < 6 })), null)
        assertEquals(listOf(false) + List(7) { it < 6 }, vm.days())
        vm.toggleSelection(7)
        assertEquals(List(8) { true }, vm.days())
        vm.toggleSelection(3)
        assertEquals(List(8) { it != 0 && it != 3 }, vm.days())
        vm.toggleSelection(0)
        assertEquals(List(8) { true }, vm.days())
        vm.toggleSelection(0)
        assertEquals(List(8) { false }, vm.days())

        // without the "all days" entry a toggle changes its own day only
        val plain = DaySelectionViewModel(DaySelectionViewState(DaysSelectionArgs(showAllDays = false, selectedDays = List(7) { true })), null)
        plain.toggleSelection(0)
        assertEquals(List(7) { it != 0 }, plain.days())
    }
}
