/*
 * Works out, for one room, which lighting tabs to offer (loads, scenes, rooms), whether daylight
 * control is available, and the room's daylight toggle state. On construction it starts two
 * independent queries: the room's lighting entities and the room's daylight capability. Only a
 * capable room subscribes to its daylight status stream, which feeds roomToggleStatus through a
 * StateLatch. toggleRoomDaylight shows the new value at once and then sends a curve activation
 * through that same latch. Every subscription and the latch are registered with disposeOnClear,
 * and the last selected tab is kept in local settings.
 */
package com.selrono.controlapp.dev.lighting.tabhost

import com.selrono.controlapp.dev.daylight.model.DaylightRepository
import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.entity.EntityRepository
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.settings.SettingsRepository
import com.selrono.logger.logE
import com.evrino.mvi.Success
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems
import com.evrino.mvi.util.StateLatch
import io.reactivex.Single
import javax.inject.Provider

class LightingTabHostViewModel(
    initialState: LightingTabHostViewState,
    arguments: LightingTabHostArgs,
    private val daylight: DaylightRepository,
    private val entities: EntityRepository,
    private val control: SavantControlFacade,
    private val settings: SettingsRepository
) : BaseViewModelArgs<LightingTabHostViewState, LightingTabHostArgs>(initialState, arguments) {

    /**
     * The latch is given updateRoomDaylightStatus as its change callback; the status stream feeds
     * it with setState and toggleRoomDaylight feeds it with sendState.
     */
    private val daylightRoomStatusLatch = StateLatch<Boolean>(onChange = ::updateRoomDaylightStatus)

    init {
        getTabOptions(arguments.room)
        fetchDaylightCapability(arguments.room)
        disposeOnClear(daylightRoomStatusLatch)
    }

    private fun getTabOptions(room: Room) {
        // The entity query is limited to this room's zone and the lighting service ID, so only
        // lighting entities from this room come back.
        val service = Service().apply {
            zone = room.id
            serviceID = "SVC_ENV_LIGHTING"
        }
        disposeOnClear(
            entities.getEntities(room, null, service)
                .flatMap { entities ->
                    Single.just(entities.filterIsInstance<SavantEntities.LightEntity>())
                }
                .subscribe { entities ->
                    var hasLoads = false
                    var hasScenes = false
                    // The loop stops as soon as both flags are true, because later entities cannot
                    // change either flag. Any type not listed below leaves both flags unchanged.
                    // For example, with [scene, dimmer, switch] the loop stops after the dimmer.
                    for (entity in entities) {
                        // Light entity type codes: 1 and 4 are scenes, the rest listed are loads
                        when (entity.type) {
                            SavantEntities.LightEntity.TYPE_BUTTON, SavantEntities.LightEntity.TYPE_SCENE -> hasScenes = true
                            SavantEntities.LightEntity.TYPE_DIMMER, SavantEntities.LightEntity.TYPE_SWITCH,
                            SavantEntities.LightEntity.TYPE_COLOR_DIMMER, SavantEntities.LightEntity.TYPE_SAVANT_SMART_BULB,
                            SavantEntities.LightEntity.TYPE_DMX, SavantEntities.LightEntity.TYPE_010V -> hasLoads = true
                        }
                        if (hasLoads && hasScenes) break
                    }
                    // The rooms tab depends on the room having loads. With loads it follows the
                    // manifest's roomLightingControlsEnabled, and it defaults to true when
                    // getUIManifestSettings returns null. With no loads it is false whatever the
                    // manifest says.
                    if (hasLoads) {
                        setState {
                            copy(hasRooms = Success(control.getUIManifestSettings()?.roomLightingControlsEnabled ?: true))
                        }
                    } else {
                        setState { copy(hasRooms = Success(false)) }
                    }

                    // hasRooms is set in its own setState just before this one, so observers can
                    // briefly see hasRooms updated while the load and scene flags still hold their
                    // old values.
                    setState { copy(hasLoads = Success(hasLoads), hasScenes = Success(hasScenes)) }
                }
        )
    }

    private fun fetchDaylightCapability(room: Room) {
        disposeOnClear(
            daylight.isDaylightCapable(room)
                .subscribe { isCapable ->
                    if (isCapable) {
                        // A room that is not capable keeps its initial hasDaylight value, and its
                        // status is never observed.
                        setState { copy(hasDaylight = true) }
                        observeDaylightRoomStatus(room)
                    }
                }
        )
    }

    /**
     * The status is looked up by room name, not by room id, matching the name-based match used
     * when a curve is activated.
     */
    private fun observeDaylightRoomStatus(room: Room) {
        disposeOnClear(
            daylight.observeRoomStatus(room.name)
                .subscribe { isEnabled -> daylightRoomStatusLatch.setState(isEnabled) }
        )
    }

    fun getSavedTab() = settings.localSettings.getString(LAST_TAB_KEY)

    fun saveCurrentTab(tabKey: String) {
        settings.localSettings.put(LAST_TAB_KEY, tabKey)
    }

    /**
     * The state changes at once, before the curve loads. If loading fails, the error is only
     * logged and roomToggleStatus keeps the new value.
     */
    fun toggleRoomDaylight(isChecked: Boolean) {
        // Update the cached room status
        updateRoomDaylightStatus(isChecked)

        // Get the room from the loaded daylight curve and activate the update
        disposeOnClear(
            daylight.getCurve().subscribe(
                { curve ->
                    daylightRoomStatusLatch.sendState {
                        // Only the curve room whose name matches this room gets the new isActive;
                        // every other room keeps its current status.
                        val roomName = arguments?.room?.name
                        // The full room list of the curve is sent back under its own name, with
                        // only the matching room changed.
                        daylight.activateCurve(
                            curveName = curve.name,
                            rooms = curve.rooms.updateItems(predicate = { it.roomName == roomName })
                            { it.copy(isActive = isChecked) }
                        )
                    }
                },
                { e ->
                    logE(tag, e) { "Could not load curve" }
                }
            )
        )
    }

    /**
     * This runs both as the latch's change callback and directly from toggleRoomDaylight.
     */
    private fun updateRoomDaylightStatus(isEnabled: Boolean) {
        setState { copy(roomToggleStatus = isEnabled) }
    }

    class Factory(
        private val daylight: Provider<DaylightRepository>,
        private val entities: Provider<EntityRepository>,
        private val control: Provider<SavantControlFacade>,
        private val settings: Provider<SettingsRepository>,
    ) : InjectableViewModelFactory<LightingTabHostViewModel, LightingTabHostViewState, LightingTabHostArgs> {
        override fun create(
            initialState: LightingTabHostViewState,
            arguments: LightingTabHostArgs?
        ): LightingTabHostViewModel {
            // If arguments is null, checkNotNull throws an IllegalStateException with the given
            // message. Each dependency is taken from its Provider each time create is called.
            return LightingTabHostViewModel(initialState, checkNotNull(arguments) {
                "Required arguments not provided"
            }, daylight.get(), entities.get(), control.get(), settings.get())
        }
    }

    companion object {
        /**
         * getSavedTab and saveCurrentTab share this key, so a saved tab is read back from the same
         * local setting.
         */
        private const val LAST_TAB_KEY = "LightingTabHost.lastSelectedTab"
    }
}
