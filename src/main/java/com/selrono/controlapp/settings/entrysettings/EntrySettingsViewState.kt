/*
 * Entry settings being edited; defaults are volume zero, no schedule, all seven days on, 9:00 PM
 * to 7:00 AM.
 */
package com.selrono.controlapp.settings.entrysettings

import com.evrino.mvi.MviState

data class EntrySettingsViewState(
	val toneVolume: Int = 0,
	val doNotDisturb: Boolean = false,
	val hasSchedule: Boolean = false,
	val days: List<Boolean> = listOf(true, true, true, true, true, true, true),
	val startTime: String = "9:00 PM",
	val endTime: String = "7:00 AM"
) : MviState
