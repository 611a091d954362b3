/*
 * Entry settings stored as JSON: days holds seven flags with index 0 for Sunday, and the times are
 * parsed with the pattern "hh:mm a".
 */
package com.selrono.controlapp.entry

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EntryPreferences(
        val toneVolume: Int = 100,
        val doNotDisturb: Boolean = false,
        val hasSchedule: Boolean = false,
        val days: List<Boolean> = listOf(true, true, true, true, true, true, true),
        val startTime: String = "9:00 PM",
        val endTime: String = "7:00 AM")
