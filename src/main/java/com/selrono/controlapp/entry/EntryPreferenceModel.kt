/*
 * Holds the entry preferences, loaded from app settings as JSON at construction and replaced by
 * savePreferences, and answers schedule and chime queries from them. withinSchedule turns the
 * stored start and end clock times into intervals on the days around a given moment. Each time the
 * home connection reports ready, the entry entities are fetched and their default chime ids are
 * cached for getChime.
 */
package com.selrono.controlapp.entry

import android.annotation.SuppressLint
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.service.Service
import com.selrono.data.connection.HomeConnectionModel
import com.selrono.data.entity.EntityRepository
import com.selrono.data.settings.SettingsRepository
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import io.reactivex.Single
import org.joda.time.DateTime
import org.joda.time.Interval
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

@SuppressLint("CheckResult")
class EntryPreferenceModel(
        private val settings: SettingsRepository,
        private val entityRepository: EntityRepository,
        connectionModel: HomeConnectionModel) {

    /**
     * Must be declared before entryPreferences, because property initializers run in order and
     * loadStoredPreferences uses this adapter.
     */
    private val preferencesAdapter = Moshi.Builder().build().adapter(EntryPreferences::class.java)
    private var entryPreferences = loadStoredPreferences()
    private val deviceChimeMap = HashMap<String, String>()

    private val formatter: DateTimeFormatter = DateTimeFormat.forPattern("hh:mm a")

    val preferences: EntryPreferences
        get() = entryPreferences

    init {
        // switchMap drops an in-flight fetch when readiness fires again, and a failed fetch yields
        // an empty list, which clears the chime map.
        connectionModel.observeHomeReady().switchMap {
            entityRepository.getEntities(null, null, Service.fromServiceID("SVC_ENV_ENTRY"))
                .flatMap {
                    Single.just(it.filterIsInstance<SavantEntities.EntryEntity>())
                }
                .onErrorReturnItem(listOf())
                .toObservable()
        }
        .subscribe {
            deviceChimeMap.clear()
            it.forEach {
                // A later entity with the same component key overwrites an earlier one.
                deviceChimeMap["${it.service.component}.${it.service.logicalComponent}"] = it.defaultChimeId
            }
        }
    }

    /**
     * Days are indexed by Joda dayOfWeek % 7, so Sunday (7) maps to 0 and Monday to 1, and days
     * needs seven entries. The previous day counts because an overnight window can reach into
     * today: 02:00 Wednesday lies in Tuesday 21:00 to Wednesday 07:00.
     */
    fun withinSchedule(date: DateTime): Boolean {
        val startTime = DateTime.parse(preferences.startTime, formatter)
        val endTime = DateTime.parse(preferences.endTime, formatter)

        val intervals = mutableListOf<Interval>()

        // Interval starting on the given day
        if (entryPreferences.days[date.dayOfWeek % 7])
            intervals.add(buildInterval(startTime, endTime, date))

        // Interval starting on the following day
        if (entryPreferences.days[date.plusDays(1).dayOfWeek % 7])
            intervals.add(buildInterval(startTime, endTime, date.plusDays(1)))

        // Interval starting on the previous day, which may run past midnight into the given day
        if (entryPreferences.days[date.minusDays(1).dayOfWeek % 7])
            intervals.add(buildInterval(startTime, endTime, date.minusDays(1)))

        intervals.forEach { interval -> if (interval.contains(date)) return true }
        return false
    }

    private fun buildInterval(startTime: DateTime, endTime: DateTime, day: DateTime): Interval {
        // The year is set before the day-of-year so that day 366 is checked against the target
        // year rather than the parsed value's year.
        val start = startTime.withYear(day.year).withDayOfYear(day.dayOfYear)

        // When start is not before end, the window crosses midnight, so equal times give a full
        // 24-hour window.
        val end =
            if (startTime.isBefore(endTime))
                endTime.withYear(day.year).withDayOfYear(day.dayOfYear)
            else
                endTime.withYear(day.year).withDayOfYear(day.dayOfYear).plusDays(1)

        return Interval(start, end)
    }

    fun savePreferences(preferences: EntryPreferences) {
        entryPreferences = preferences
        settings.appSettings.put(KEY_ENTRY_PREFERENCES, preferencesAdapter.toJson(preferences))
    }

    fun getChime(deviceKey: String) : String {
        return deviceChimeMap[deviceKey] ?: ""
    }

    // Helpers

    private fun loadStoredPreferences(): EntryPreferences {
        val stored = settings.appSettings.getString(KEY_ENTRY_PREFERENCES)
        return if (!stored.isNullOrBlank())
            // A stored JSON null gives the defaults, while malformed JSON throws from fromJson and
            // so out of construction.
            preferencesAdapter.fromJson(stored) ?: createDefaultPreferences()
        else
            createDefaultPreferences()
    }

    private fun createDefaultPreferences(): EntryPreferences {
        return EntryPreferences()
    }

    companion object {
        private const val KEY_ENTRY_PREFERENCES = "entry_preferences"
        const val DEFAULT_CHIME_ID = "Doorbell-1"
    }
}
