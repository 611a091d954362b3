/*
 * Reads equalizer state from `ContentStateModel` streams whose keys start with "dis.equalizer",
 * and turns their untyped maps into preset, room and service objects. It also sends DIS requests
 * through the control facade to apply, copy, rename, reset and delete presets. The two preset
 * observers keep emitting for as long as they are subscribed. The room and service lookups take
 * the first matching value and return it as a `Single`. The write methods send a message and
 * return at once, and the class keeps no state beyond its two collaborators.
 */
package com.selrono.controlapp.settings.equalizer.model

import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.service.Service
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.states.ContentStateModel
import io.reactivex.Observable
import io.reactivex.Single

class EqualizerModel(private val contentStateModel: ContentStateModel, private val control: SavantControlFacade) {

    companion object {
        const val NEW_PRESET_ID = -1
        /**
         * Sent as the `PresetID` of a `CopyPreset` request, so every new preset is created from
         * this id with the caller's bands and label.
         */
        const val FLAT_PRESET_ID = 2

        const val DEFAULT_Q = "1.414"

        const val DIS = "dis.equalizer"

        const val APP_NAME = "equalizer"

        const val APPLY_PRESET = "ApplyPreset"
        const val COPY_PRESET = "CopyPreset"
        const val DELETE_PRESET = "RemovePreset"
        const val RENAME_PRESETS = "RenamePresets"
        const val RESET_PRESET = "ResetPreset"

        const val ID = "id"
        const val ZONES = "Zones"
        const val LABEL = "Label"
        const val DEFAULT = "Default"
        const val IS_ORIGINAL = "isOriginal"
        const val BANDS = "Bands"
        const val SERVICES = "Services"

        /**
         * These suffixes are appended to `DIS`, sometimes with a preset label or room name in
         * between. For example, room "Den" gives "dis.equalizer.Den.servicesForZone" and the list
         * gives "dis.equalizer.presetsList".
         */
        const val PRESET_SETTINGS = ".presetSettings"
        const val PRESET_LIST = ".presetsList"
        const val ACTIVE_ZONE_PRESETS = ".activeZonePresets"
        const val PRESET_SERVICES_FOR_ZONE = ".servicesForZone"

        const val SETTINGS = "Settings"
        const val PRESET_ID = "PresetID"

        //Bands
        const val AMPLITUDE = "Amplitude"
        const val FREQUENCY = "Frequency"
        const val Q = "Q"

        val DEFAULT_BAND_FREQUENCIES = arrayOf(60, 120, 360, 1000, 2500, 7000, 16000)
    }

    fun observePresetsList(): Observable<List<EqualizerPreset>> {
        // The filter drops updates for other states on the shared stream. A value that is not a
        // map parses as an empty list instead of failing.
        return contentStateModel.observeContentStates(setOf("$DIS$PRESET_LIST"))
                .filter { it.state == "$DIS$PRESET_LIST" }
                .map { it.value as? Map<String, Any> ?: emptyMap() }
                .map { parsePresetsList(it) }
    }

    fun observePresetDetails(presetLabel: String): Observable<EqualizerPreset> {
        // The cast here is unchecked, so a non-list value raises a `ClassCastException`, which
        // ends the stream with an error. An empty list fails in `parsePresetDetails` when it calls
        // `first()`.
        return contentStateModel.observeContentStates(setOf("$DIS.$presetLabel$PRESET_SETTINGS"))
                .filter { it.state == "$DIS.$presetLabel$PRESET_SETTINGS" }
                .map { it.value as ArrayList<HashMap<String, Any>> }
                .map { parsePresetDetails(it) }
    }

    fun getRoomsToPresetList(): Single<List<EqualizerRoomToPresets>> {
        // `firstOrError` completes after the first matching value. If the source completes without
        // one, it signals a `NoSuchElementException`.
        return contentStateModel.observeContentStates(setOf("$DIS$ACTIVE_ZONE_PRESETS"))
                .filter { it.state == "$DIS$ACTIVE_ZONE_PRESETS" }
                .map { it.value as Map<String, Any> }
                .map { parseActiveZonesPresets(it) }
                .firstOrError()
    }

    fun getZoneToPresetState(roomName: String): Single<List<EqualizerRoomServiceToPreset>> {
        // A value that is not a map yields an empty list, so the `Single` still succeeds.
        return contentStateModel.observeContentStates(setOf("$DIS.$roomName$PRESET_SERVICES_FOR_ZONE"))
                .filter { it.state == "$DIS.$roomName$PRESET_SERVICES_FOR_ZONE" }
                .map { it.value as? Map<String, Any> ?: emptyMap() }
                .map { parseServiceForZone(it) }
                .firstOrError()
    }

    /**
     * `Zones` maps the room to an empty list and `Services` maps it to the service strings. Unlike
     * `updatePreset`, the preset id is sent here as an `Int`.
     */
    fun updateServicePreset(roomName: String, presetName: String, presetId: Int, services: List<Service>) {
        val settingsMap = hashMapOf<String, Any>()
        settingsMap[ZONES] = mapOf(roomName to emptyList<String>())
        settingsMap[SERVICES] = mapOf(roomName to services.map { it.serviceString })
        control.sendMessage(SavantMessages.DISRequest().apply {
            app = APP_NAME
            request = APPLY_PRESET
            requestArguments = mapOf(
                    LABEL to presetName,
                    PRESET_ID to presetId,
                    SETTINGS to settingsMap
            )
        })
    }

    /**
     * Map keys are ignored and only the values are parsed. Labels sort case-insensitively, so
     * "bass", "Flat", "rock" keep that order.
     */
    private fun parsePresetsList(listValue: Map<String, Any>): List<EqualizerPreset> = listValue.map { it.value as HashMap<String, Any> }
            .map { singleValue -> parsePreset(singleValue) }
            .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.label })

    /**
     * Builds one entry per zone. A zone named by more than one preset becomes "-". For example,
     * with preset A on {Kitchen} and preset B on {Kitchen, Den}, the result is Den→B and
     * Kitchen→"-". The result is sorted case-insensitively by zone name.
     */
    private fun parseActiveZonesPresets(activeZonePresets: Map<String, Any>): List<EqualizerRoomToPresets> {
        val set = HashMap<String, EqualizerRoomToPresets>()
        activeZonePresets.forEach {
            val value = it.value as HashMap<String, Any>
            val presentName = value[LABEL] as String
            val zones = value[ZONES] as HashMap<String, Any>
            // The destructuring takes only the map key, which is the zone name. The zone's value
            // is not read.
            for ((zoneName) in zones) {
                if (set.containsKey(zoneName)) {
                    // Zone already has a preset from another entry: mark it as mixed
                    set[zoneName]?.let { existing -> set[zoneName] = existing.copy(presetName = "-") }
                } else {
                    set[zoneName] = EqualizerRoomToPresets(zoneName, presentName)
                }
            }
        }
        return set.toSortedMap(String.CASE_INSENSITIVE_ORDER).values.toList()
    }

    /**
     * Each service string is resolved through `control.data`. A string is skipped when that data
     * is null, nothing matches, or the match is hidden. The result is sorted by lowercase alias.
     */
    private fun parseServiceForZone(servicesForZone: Map<String, Any>): List<EqualizerRoomServiceToPreset> {
        val services = ArrayList<EqualizerRoomServiceToPreset>()
        servicesForZone.forEach { entry ->
            val zoneName = entry.key
            @Suppress("UNCHECKED_CAST") val servicesList = entry.value as List<String>
            servicesList.forEach { serviceString ->
                val service = control.data?.getServices(Service(serviceString))?.firstOrNull()
                if (service != null && !service.hidden) services.add(EqualizerRoomServiceToPreset(service, zoneName))
            }
        }
        return services.sortedBy { it.service.alias.toLowerCase() }
    }

    private fun parsePresetDetails(presetDetails: ArrayList<HashMap<String, Any>>): EqualizerPreset {
        return parsePreset(presetDetails.first())
    }

    /**
     * The flags arrive as strings, and only "1" counts as true. A missing `isOriginal` means
     * false, but a missing `Default`, `id` or `Label` fails on the cast to `String`. Numeric
     * strings go through `toInt`, so a value like "2.5" throws `NumberFormatException`. Bands keep
     * their map key and are sorted by ascending frequency.
     */
    private fun parsePreset(singleValue: Map<String, Any>): EqualizerPreset {
        val isDefault = singleValue[DEFAULT] as String == "1"
        val presetId = singleValue[ID] as String
        val label = singleValue[LABEL] as String
        val isOriginal = singleValue.containsKey(IS_ORIGINAL) && singleValue[IS_ORIGINAL] as String == "1"
        val settings = singleValue[BANDS] as HashMap<String, Any>
        val bands = ArrayList<EqualizerPresetBand>()
        settings.forEach { settingsEntry ->
            val bandSettings = settingsEntry.value as HashMap<String, String>
            val amplitude = bandSettings[AMPLITUDE] as String
            val frequency = bandSettings[FREQUENCY] as String
            val q = bandSettings[Q] as String
            val key = settingsEntry.key
            bands.add(EqualizerPresetBand(key, amplitude.toInt(), frequency.toInt(), q))
        }
        return EqualizerPreset(presetId.toInt(), label, isDefault, isOriginal, bands.sortedBy { it.frequency })
    }

    fun deletePreset(presetId: Int) {
        control.sendMessage(SavantMessages.DISRequest().apply {
            app = APP_NAME
            request = DELETE_PRESET
            requestArguments = mapOf(
                    PRESET_ID to presetId
            )
        })
    }

    /**
     * The arguments map the preset id itself to the new label, with no `PresetID` key.
     */
    fun renamePreset(presetId: Int, presetLabel: String) {
        control.sendMessage(SavantMessages.DISRequest().apply {
            app = APP_NAME
            request = RENAME_PRESETS
            requestArguments = mapOf(presetId to presetLabel)
        })
    }

    fun resetToOriginal(presetId: Int) {
        control.sendMessage(SavantMessages.DISRequest().apply {
            app = APP_NAME
            request = RESET_PRESET
            requestArguments = mapOf(
                    PRESET_ID to presetId.toString()
            )
        })
    }

    fun updatePreset(presetId: Int, band: EqualizerPresetBand) {
        updatePreset(presetId, listOf(band))
    }

    /**
     * Only the given bands are sent, nested as Settings → Bands → band key → {Amplitude,
     * Frequency, Q}. Amplitude and frequency are turned into strings and Q passes through
     * unchanged. Two bands with the same key leave only the last one.
     */
    fun updatePreset(presetId: Int, bands: List<EqualizerPresetBand>) {
        val bandsMap = hashMapOf<String, Any>()
        val settingsMap = hashMapOf<String, Any>()
        bands.forEach { band ->
            val bandMap = hashMapOf<String, Any>()
            bandMap[AMPLITUDE] = band.amplitude.toString()
            bandMap[FREQUENCY] = band.frequency.toString()
            bandMap[Q] = band.q
            settingsMap[band.key] = bandMap
        }
        bandsMap[BANDS] = settingsMap
        control.sendMessage(SavantMessages.DISRequest().apply {
            app = APP_NAME
            request = APPLY_PRESET
            requestArguments = mapOf(
                    PRESET_ID to presetId.toString(),
                    SETTINGS to bandsMap
            )
        })
    }

    /**
     * Uses the same nesting as `updatePreset`, but amplitude and frequency go out as `Int` values
     * rather than strings. The band keys come from the preset, and the label becomes the copy's
     * name.
     */
    fun addNewPreset(preset: EqualizerPreset) {
        val bandsMap = hashMapOf<String, Any>()
        val settingsMap = hashMapOf<String, Any>()
        preset.bands.forEach { band ->
            val bandMap = hashMapOf<String, Any>()
            bandMap[AMPLITUDE] = band.amplitude
            bandMap[FREQUENCY] = band.frequency
            bandMap[Q] = band.q
            settingsMap[band.key] = bandMap
        }
        bandsMap[BANDS] = settingsMap

        control.sendMessage(SavantMessages.DISRequest().apply {
            app = APP_NAME
            request = COPY_PRESET
            requestArguments = mapOf(
                    LABEL to preset.label,
                    PRESET_ID to FLAT_PRESET_ID.toString(),
                    SETTINGS to bandsMap
            )
        })
    }
}
