package com.selrono.controlapp.dev.daylight.days

import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

/**
 * With the default, the view state prepends an All Days entry to selectedDays.
 */
@Parcelize
data class DaysSelectionArgs (
    val title: String? = null,
    val surtitle: String? = null,
    val showAllDays: Boolean = true, // Add an Extra "All Days" item at the top of the list?
    val selectedDays: List<Boolean> = listOf()
) : MviArgs
