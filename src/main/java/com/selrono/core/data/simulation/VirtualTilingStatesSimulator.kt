/*
 * Simulates the state of a tiling video display for a demo: it keeps layout, tile zone, audio zone
 * and active layout values, answers state queries, and turns incoming requests into lists of
 * StateUpdate messages. The init block fills the fields from a map keyed by full state names, and
 * that map also answers any other state name in generateState. Incoming messages enter through
 * route, and only a DISRequest is handled. It either sets the audio zone or applies one of two
 * fixed presets, which also change audioZone and activeLayout, so later generateState calls report
 * the new values.
 */
package com.selrono.core.data.simulation

import com.selrono.core.connection.SavantMessages

/**
 * Needed because init casts values from the demo map to generic collection types, and those casts
 * cannot check the element types.
 */
@Suppress("UNCHECKED_CAST")
class VirtualTilingStatesSimulator(
    tilingDemoData: Map<Any, Any>
) {
    /**
     * These five fields start empty or as "" and stay that way when the demo map is empty.
     * generateState returns these objects as they are, so callers get the same instances.
     */
    var enabledLayout: MutableList<Map<String, Any>> = mutableListOf()
    var layoutDefinitions: MutableMap<String, Map<String, Any>> = mutableMapOf()
    var tileZones: MutableList<String> = mutableListOf()
    var audioZone: String = ""
    var activeLayout: String = ""

    /**
     * Used as the fallback in generateState, looked up by the full state string, for any state not
     * backed by a field.
     */
    private val tilingDemoData = tilingDemoData

    /**
     * Dispatches on the request name. A name other than AudioFollowsZone or ActivePreset gives an
     * empty list.
     */
    private fun routeDISRequest(
        request: SavantMessages.DISRequest
    ): List<SavantMessages.StateUpdate>{
        val updates = mutableListOf<SavantMessages.StateUpdate>()
        when(request.request){
            AUDIO_FOLLOWS_ZONE -> {
                updates.addAll(generateActiveAudioTileState(request))
            }
            ACTIVE_PRESET -> {
                // PresetName must be present and a String, or the cast throws. The layout and
                // audio updates come first in the list, followed by the six tile ActiveService
                // updates.
                updates.addAll(generateActiveLayoutState(request.requestArguments[PRESET_NAME] as String))
                updates.addAll(generateTileActiveServiceForPreset(request.requestArguments[PRESET_NAME] as String))
            }
        }
        return updates
    }
    private fun generateActiveAudioTileState(
        message: SavantMessages.DISRequest
    ): List<SavantMessages.StateUpdate> {
        // Stores the zone before building the update, so a later generateState for AudioZone
        // returns it. A missing or non-String TileZoneName throws at this cast.
        audioZone = message.requestArguments[TILE_ZONE_NAME] as String
        return listOf(
            SavantMessages.StateUpdate().apply {
                state = "dis.smartView.Living Room.$AUDIO_ZONE"
                value = message.requestArguments[TILE_ZONE_NAME]
            }
        )
    }
    private fun generateActiveLayoutState(
        presetName: String
    ): List<SavantMessages.StateUpdate> {
        val states = mutableListOf<SavantMessages.StateUpdate>()
        // Only the exact name "Sunday Football" picks the 3 + 1 Top layout with audio on Tile4.
        // Any other name, including an empty one, gets 2 Alongside with audio on Tile1. Both
        // branches update the fields and emit two matching updates.
        if (presetName == "Sunday Football") {
            audioZone = "Living Room VOM Group__Tile4"
            activeLayout = "1920x1080 3 + 1 Top"
            states.add(
                SavantMessages.StateUpdate().apply {
                    state = "dis.smartView.Living Room.$ACTIVE_LAYOUT"
                    value = "1920x1080 3 + 1 Top"
                }
            )
            states.add(
                SavantMessages.StateUpdate().apply {
                    state = "dis.smartView.Living Room.$AUDIO_ZONE"
                    value = "Living Room VOM Group__Tile4"
                }
            )
        } else {
            audioZone = "Living Room VOM Group__Tile1"
            activeLayout = "1920x1080 2 Alongside"
            states.add(
                SavantMessages.StateUpdate().apply {
                    state = "dis.smartView.Living Room.$ACTIVE_LAYOUT"
                    value = "1920x1080 2 Alongside"
                }
            )
            states.add(
                SavantMessages.StateUpdate().apply {
                    state = "dis.smartView.Living Room.$AUDIO_ZONE"
                    value = "Living Room VOM Group__Tile1"
                }
            )
        }
        return states
    }
    private fun generateTileActiveServiceForPreset(
        presetName: String
    ):List<SavantMessages.StateUpdate>{
        val states = mutableListOf<SavantMessages.StateUpdate>()
        // Each branch emits exactly six updates, one for each of Tile1 to Tile6. Tiles with no
        // source get an empty value. Sunday Football fills Tile1 to Tile4, and every other preset
        // fills only Tile1 and Tile2.
        when(presetName){
            "Sunday Football"-> {
                states.add(
                    SavantMessages.StateUpdate().apply {
                        // The value format is zone-component-logicalComponent-variantID-serviceID,
                        // the same format that swapService builds.
                        state = "Living Room VOM Group__Tile1.$ACTIVE_SERVICE"
                        value = "Living Room VOM Group__Tile1-AppleTV-Media_server-3-SVC_AV_APPLEREMOTEMEDIASERVER"
                    }
                )
                states.add(
                    SavantMessages.StateUpdate().apply {
                        state = "Living Room VOM Group__Tile2.$ACTIVE_SERVICE"
                        value = "Living Room VOM Group__Tile2-Bluray-EnhancedDVD_player-3-SVC_AV_ENHANCEDDVD"
                    }
                )

                states.add(
                    SavantMessages.StateUpdate().apply {
                        state = "Living Room VOM Group__Tile3.$ACTIVE_SERVICE"
                        value = "Living Room VOM Group__Tile3-Bluray-EnhancedDVD_player-3-SVC_AV_ENHANCEDDVD"
                    }
                )
                states.add(
                    SavantMessages.StateUpdate().apply {
                        state = "Living Room VOM Group__Tile4.$ACTIVE_SERVICE"
                        value = "Living Room VOM Group__Tile4-DirecTV 1-Satellite_tv_tuner-3-SVC_AV_SATELLITETV"
                    }
                )

                states.add(
                    SavantMessages.StateUpdate().apply {
                        state = "Living Room VOM Group__Tile5.$ACTIVE_SERVICE"
                        value = ""
                    }
                )

                states.add(
                    SavantMessages.StateUpdate().apply {
                        state = "Living Room VOM Group__Tile6.$ACTIVE_SERVICE"
                        value = ""
                    }
                )
            }else->{
                states.add(
                    SavantMessages.StateUpdate().apply {
                        state = "Living Room VOM Group__Tile1.$ACTIVE_SERVICE"
                        value = "Living Room VOM Group__Tile1-AppleTV-Media_server-3-SVC_AV_APPLEREMOTEMEDIASERVER"
                    }
                )
                states.add(
                    SavantMessages.StateUpdate().apply {
                        state = "Living Room VOM Group__Tile2.$ACTIVE_SERVICE"
                        value = "Living Room VOM Group__Tile2-Bluray-EnhancedDVD_player-3-SVC_AV_ENHANCEDDVD"
                    }
                )

                states.add(
                    SavantMessages.StateUpdate().apply {
                        state = "Living Room VOM Group__Tile3.$ACTIVE_SERVICE"
                        value = ""
                    }
                )
                states.add(
                    SavantMessages.StateUpdate().apply {
                        state = "Living Room VOM Group__Tile4.$ACTIVE_SERVICE"
                        value = ""
                    }
                )

                states.add(
                    SavantMessages.StateUpdate().apply {
                        state = "Living Room VOM Group__Tile5.$ACTIVE_SERVICE"
                        value = ""
                    }
                )

                states.add(
                    SavantMessages.StateUpdate().apply {
                        state = "Living Room VOM Group__Tile6.$ACTIVE_SERVICE"
                        value = ""
                    }
                )
            }
        }
        return states
    }
    /**
     * Returns a fixed service for all six tiles, whatever the preset or the field values are. It
     * changes no field, so it can be called at any time.
     */
    fun generateActiveTileServices(): List<SavantMessages.StateUpdate>{
        val states = mutableListOf<SavantMessages.StateUpdate>()
        states.add(
            SavantMessages.StateUpdate().apply {
                state = "Living Room VOM Group__Tile1.$ACTIVE_SERVICE"
                value = "Living Room VOM Group__Tile1-AppleTV-Media_server-3-SVC_AV_APPLEREMOTEMEDIASERVER"
            }
        )
        states.add(
            SavantMessages.StateUpdate().apply {
                state = "Living Room VOM Group__Tile2.$ACTIVE_SERVICE"
                value = "Living Room VOM Group__Tile2-Bluray-EnhancedDVD_player-3-SVC_AV_ENHANCEDDVD"
            }
        )

        states.add(
            SavantMessages.StateUpdate().apply {
                state = "Living Room VOM Group__Tile3.$ACTIVE_SERVICE"
                value = "Living Room VOM Group__Tile3-Xbox-Game Console-3-SVC_AV_GAME"
            }
        )
        states.add(
            SavantMessages.StateUpdate().apply {
                state = "Living Room VOM Group__Tile4.$ACTIVE_SERVICE"
                value = "Living Room VOM Group__Tile4-DirecTV 1-Satellite_tv_tuner-3-SVC_AV_SATELLITETV"
            }
        )

        states.add(
            SavantMessages.StateUpdate().apply {
                state = "Living Room VOM Group__Tile5.$ACTIVE_SERVICE"
                value = "Living Room VOM Group__Tile5-Bluray-EnhancedDVD_player-3-SVC_AV_ENHANCEDDVD"
            }
        )

        states.add(
            SavantMessages.StateUpdate().apply {
                state = "Living Room VOM Group__Tile6.$ACTIVE_SERVICE"
                value = "Living Room VOM Group__Tile6-Xbox-Game Console-3-SVC_AV_GAME"
            }
        )
        return states
    }
    /**
     * Example: zone "Living Room VOM Group__Tile2", component "Bluray", logicalComponent
     * "EnhancedDVD_player", variantID 3 and serviceID "SVC_AV_ENHANCEDDVD" give the same value
     * that the presets use for Tile2. Nothing is stored, so a later generateState for this state
     * still reads the demo map.
     */
    fun swapService(message: SavantMessages.ServiceRequest): List<SavantMessages.StateUpdate>{
        return listOf(
            SavantMessages.StateUpdate().apply {
                state = "${message.zone}.$ACTIVE_SERVICE"
                value = "${message.zone}-${message.component}-${message.logicalComponent}-${message.variantID}-${message.serviceID}"
            }
        )
    }
    /**
     * The list of StateUpdate values from routeDISRequest is returned as MessageBase, so
     * StateUpdate must be a subtype of it. Every other message type gets an empty list.
     */
    fun route(message: SavantMessages.MessageBase): List<SavantMessages.MessageBase> {
        return when(message){
            is SavantMessages.DISRequest -> {
                routeDISRequest(message)
            }
            else -> emptyList()
        }
    }
    fun generateState(state: String):SavantMessages.StateUpdate{
        // Matches only on the text after the last dot, so any prefix works. For example,
        // "dis.smartView.Kitchen.AudioZone" also returns audioZone. A name with no dot is matched
        // as a whole.
        val value = when(state.substringAfterLast(".")){
            ENABLED_LAYOUTS ->{
                enabledLayout
            }
            LAYOUT_DEFINITIONS ->{
                layoutDefinitions
            }
            TILE_ZONES -> {
                tileZones
            }
            AUDIO_ZONE -> {
                audioZone
            }
            ACTIVE_LAYOUT -> {
                activeLayout
            }
            else -> {
                // A state with no field match is looked up by its full name, and a state missing
                // from the map gives "".
                tilingDemoData[state]?: ""
            }
        }
        // The state is echoed back unchanged, so the caller can pair the update with its query.
        val update = SavantMessages.StateUpdate()
        update.state = state
        update.value = value
        return update
    }
    /**
     * Holds the suffixes of the state names that generateState and the request handlers compare
     * against, plus the keys for request arguments.
     */
    companion object{
        const val ACTIVE_LAYOUT = "ActiveLayout"
        const val AUDIO_ZONE = "AudioZone"
        const val ACTIVE_PRESET = "ActivePreset"
        const val AUDIO_FOLLOWS_ZONE = "AudioFollowsZone"
        const val TILING_APP = "smartView"
        const val ENABLED_LAYOUTS = "EnabledLayouts"
        const val LAYOUT_DEFINITIONS = "LayoutDefinitions"
        const val TILE_ZONES = "TileZones"
        const val ACTIVE_SERVICE = "ActiveService"
        // Request argument keys
        const val PRESET_NAME = "PresetName"
        /**
         * Read by generateActiveAudioTileState. PresetName above is read by the ActivePreset
         * branch.
         */
        const val TILE_ZONE_NAME = "TileZoneName"
    }

    /**
     * When the map is not empty, all five Living Room keys must be present with these types. A
     * missing key or a wrong type throws at its cast and construction fails. The casts do not
     * copy, so the fields share their collection objects with the demo map.
     */
    init {
        if (!tilingDemoData.isEmpty()) {
            enabledLayout = tilingDemoData["dis.smartView.Living Room.$ENABLED_LAYOUTS"] as MutableList<Map<String, Any>>
            layoutDefinitions = tilingDemoData["dis.smartView.Living Room.$LAYOUT_DEFINITIONS"] as MutableMap<String, Map<String, Any>>
            tileZones = tilingDemoData["dis.smartView.Living Room.$TILE_ZONES"] as MutableList<String>
            audioZone = tilingDemoData["dis.smartView.Living Room.$AUDIO_ZONE"] as String
            activeLayout = tilingDemoData["dis.smartView.Living Room.$ACTIVE_LAYOUT"] as String
        }
    }

}
