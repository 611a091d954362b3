/*
 * Reads and writes Spotify Connect endpoint settings, which are stored as automation scenes on the
 * controller. Reading works by registering a bus listener, sending a "GetAVAutomationScenes" DIS
 * request and completing a Single with the results keyed by scene name. getSpotifyEndpoints then
 * joins those scenes to music-streamer devices by component prefix. Writing fetches the scenes
 * again, edits the matching scene or builds a new one, registers a second listener and sends a
 * create or update request. Listeners are registered before each request is sent and unregistered
 * when the Single is disposed, and both Singles subscribe and unsubscribe on the main scheduler.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import android.util.SparseArray
import com.selrono.control.events.dis.DISResultsUpdateEvent
import com.selrono.control.messaging.SavantScene
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.async.AppSchedulers
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.service.ServiceRepository
import com.selrono.data.states.ContentStateModelImpl
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter

class SpotifyConnectEndpointsRepository internal constructor(
    private val bus: Bus,
    private val serviceRepository: ServiceRepository,
    private val control: SavantControlFacade,
    private val contentStateModelImpl: ContentStateModelImpl,
    private val schedulers: AppSchedulers
) {

    fun getMusicStreamers(): Single<List<SavantDevice>> {
        return serviceRepository.getSavantDevices(Service.fromServiceID("SVC_AV_SAVANTMUSIC"))
    }

    fun getSpotifyEndpoints(devices: List<SavantDevice>): Single<List<SpotifyConnectEndpoint>> {

        // If two devices share a component, the last one wins. A device with no services is keyed
        // under an empty string.
        val componentToDevice = devices.associateBy { getComponent(it) }
        return getSceneItems()
            .map {
                it.mapNotNull { (n, sceneItem) ->
                    val device = componentToDevice[n.substringBefore('.')]
                    val spotifyRoomGroup = if (device != null && sceneItem != null) {
                        val rooms = buildSpotifyRoomsListForSceneItem(sceneItem.scene, device)

                        // A scene with no usable rooms produces no endpoint, so it never appears
                        // in the returned list.
                        if (rooms.isNotEmpty()) {
                            val endpoint = SpotifyEndpointStreamer(
                                device = device,
                                endpointRooms = rooms
                            )
                            SpotifyConnectEndpoint(endpoint, sceneItem.name, sceneItem.scene.name, sceneItem.scene.id)
                        } else null
                    } else null

                    spotifyRoomGroup
                }.toList()
            }
    }

    /**
     * Only the rooms marked selected are written. The resulting Single emits the errorCode from
     * the matching create or update response.
     */
    fun updateSpotifyEndpoints(spotifyConnectEndpoint: SpotifyConnectEndpoint, slot: Int) = with(spotifyConnectEndpoint) {
        val device = streamer.device
        val rooms = streamer.endpointRooms.filter { it.isSelected }
        getSceneItems().flatMap { map ->
            Single.create<Int> { emitter ->
                val sceneItem = map[spotifyConnectEndpoint.sceneName]?.scene ?: buildEmptyScene(device, slot)

                // Only ADJUST rooms get a volume entry. When read back, an absent entry yields
                // DEFAULT, so the volume type survives a save.
                sceneItem.volume = rooms.filter { it.volumeType == SpotifyEndpointVolumeType.ADJUST }
                    .associate { it.name to it.volume }
                    .toMap()

                // Each selected room maps its service string to "1". The whole set is written as
                // power item 0, the only index buildSpotifyRoomsListForSceneItem reads.
                // LinkedHashMap keeps rooms in selection order.
                val avRooms = LinkedHashMap<String, Map<String, String>>()
                val scenePower = SavantScene.ScenePower(0, avRooms)
                rooms.forEach { avRooms[it.name] = mapOf(it.service.serviceString to "1") }

                val powerItems = SparseArray<SavantScene.ScenePower>()
                powerItems.put(0, scenePower)
                sceneItem.powerItems = powerItems

                // The listener must be registered before saveScene sends the request, or the
                // response event could arrive with nobody listening.
                val listener = UpdateListener(emitter)
                bus.register(listener)
                emitter.setCancellable { bus.unregister(listener) }

                saveScene(sceneItem, spotifyConnectEndpoint.name, isNewScene)
            }.subscribeOn(schedulers.main).unsubscribeOn(schedulers.main)
        }
    }

    private fun buildSpotifyRoomsListForSceneItem(sceneItem: SavantScene.SceneItem, device: SavantDevice): List<SpotifyEndpointRoom> {
        // Only the first service key of each room is used. A room with no keys passes an empty
        // string, which buildSpotifyRoom rejects.
        return sceneItem.powerItems?.get(0)?.avRooms?.mapNotNull { (roomId, services) ->
            val service = services.keys.firstOrNull() ?: ""
            buildSpotifyRoom(roomId, sceneItem, device, service)
        } ?: listOf()
    }

    private fun buildSpotifyRoom(
        roomId: String,
        sceneItem: SavantScene.SceneItem,
        device: SavantDevice,
        serviceString: String
    ): SpotifyEndpointRoom? {
        if (serviceString.isEmpty()) {
            return null
        }

        // When the device has no matching service for the room, a Service is built from the bare
        // string. The validity check below then decides whether the room is kept.
        val service = device.getServicesForRoom(Room(roomId)).firstOrNull { it.serviceString == serviceString }
            ?: Service(serviceString)

        if (!service.isValid) {
            return null
        }

        val volumes = sceneItem.volume
        // A stored volume whose int value is 0 is treated as DEFAULT, while 35 gives ADJUST with
        // 35. Every room read from a scene is marked selected.
        return if (volumes?.containsKey(roomId) == true) {
            val volume = SavantMessages.getIntValue(volumes[roomId])
            val type = if (volume == 0) SpotifyEndpointVolumeType.DEFAULT else SpotifyEndpointVolumeType.ADJUST
            SpotifyEndpointRoom(roomId, true, volume, service, type)
        } else {
            SpotifyEndpointRoom(roomId, true, 0, service, SpotifyEndpointVolumeType.DEFAULT)
        }
    }

    fun deleteSpotifyEndpoint(spotifyConnectEndpoint: SpotifyConnectEndpoint) = with(spotifyConnectEndpoint) {
        // The remove request is sent without waiting for or checking any response.
        control.sendMessage(SavantScene.removeSceneRequest(sceneId))
    }

    /**
     * Observers
     */
    private class SceneItemsListener(private val emitter: SingleEmitter<Map<String, SpotifyConnectEndpointScene>>) {
        @Subscribe
        fun onDISResultsUpdateEvent(event: DISResultsUpdateEvent) {
            // Every DISResultsUpdateEvent reaches this listener, so only responses to the scene
            // query are handled.
            if (event.results.request == REQUEST) {
                event.results.resultsList
                    .asSequence()
                    // keep only map results, dropping entries with null keys or values
                    .mapNotNull { result ->
                        (result as? Map<*, *>)?.let { raw ->
                            val nonNull = HashMap<Any, Any>(raw.size)
                            // Copies the raw result while skipping null keys and null values, so
                            // SceneItem receives a non-null map.
                            for ((key, value) in raw) {
                                if (key != null && value != null) {
                                    nonNull[key] = value
                                }
                            }
                            nonNull
                        }
                    }
                    .filter { it.containsKey(ALIAS_KEY) }
                    .map { SpotifyConnectEndpointScene(it[ALIAS_KEY] as? String ?: "", SavantScene.SceneItem(it)) }
                    .associateBy { it.scene.name }
                    .let { emitter.onSuccess(it) }
            }
        }
    }

    private class UpdateListener(private val emitter: SingleEmitter<Int>) {
        @Subscribe
        fun onDISResultsUpdateEvent(event: DISResultsUpdateEvent) {
            // Both create and update responses complete the Single, because saveScene may send
            // either request. The error code is passed through unchanged.
            if (event.results.request == UPDATE_SCENE || event.results.request == CREATE_SCENE) {
                emitter.onSuccess(event.results.errorCode)
            }
        }
    }

    /**
     * Helpers
     */
    internal fun sendSceneRequest() {
        // The reply comes back asynchronously as a DISResultsUpdateEvent, which SceneItemsListener
        // picks up.
        val request = SavantMessages.DISRequest()
        request.app = DIS_APP
        request.request = REQUEST
        control.sendMessage(request)
    }

    private fun getSceneItems(): Single<Map<String, SpotifyConnectEndpointScene>> {
        return Single.create<Map<String, SpotifyConnectEndpointScene>> { emitter ->
            val listener = SceneItemsListener(emitter)
            bus.register(listener)
            emitter.setCancellable { bus.unregister(listener) }
            sendSceneRequest()
        }.subscribeOn(schedulers.main).unsubscribeOn(schedulers.main)
    }



    private fun getComponent(device: SavantDevice): String {
        // The component is taken from the device's first service. It falls back to an empty string
        // when the device has none.
        return device.services.getOrNull(0)?.component ?: ""
    }

    internal fun buildEmptyScene(device: SavantDevice, slotNumber: Int): SavantScene.SceneItem {
        // For component "Streamer1" and slot 2, the name is "Streamer1.2.RoomGroupSettings". The
        // trigger key is "Streamer1.PlaybackIndexExternallyTriggered", set to match Equal "2".
        val sceneItem = SavantScene.SceneItem("${getComponent(device)}.${slotNumber}$SCENE_NAME_SUFFIX")
        sceneItem.triggers["${getComponent(device)}$TRIGGER_SUFFIX"] = mapOf(
            MATCH_LOGIC_KEY to "Equal",
            MATCH_VALUE_KEY to slotNumber.toString()
        )
        return sceneItem
    }

    internal fun saveScene(sceneItem: SavantScene.SceneItem, name: String, isNewScene: Boolean) {
        SavantMessages.DISRequest().run {
            app = DIS_APP
            request = if (isNewScene) CREATE_SCENE else UPDATE_SCENE

            // The alias written here is what SceneItemsListener later reads back as the endpoint's
            // name. The systemUser entry is added alongside it.
            val body = sceneItem.toMap()
            body[SYSTEM_USER_KEY] = SYSTEM_USER_VALUE
            body[ALIAS_KEY] = name

            requestArguments = body
            control.sendMessage(this)
        }
    }

    fun getSpotifyEndpointSlotNumberState(device: SavantDevice): Observable<String> {
        // Observes the content state "<component>.SpotifyRoomGroups" and emits its string value on
        // each change.
        return contentStateModelImpl.observeContentState("${getComponent(device)}$SPOTIFY_ROOM_GROUP")
            .map { it.stringValue }
    }

    companion object {
        private const val REQUEST = "GetAVAutomationScenes"
        private const val DIS_APP = "dashboard"
        private const val ALIAS_KEY = "alias"
        private const val SPOTIFY_ROOM_GROUP = ".SpotifyRoomGroups"

        private const val TRIGGER_SUFFIX = ".PlaybackIndexExternallyTriggered"
        const val SCENE_NAME_SUFFIX = ".RoomGroupSettings"

        private const val CREATE_SCENE = "CreateScene"
        private const val UPDATE_SCENE = "UpdateScene"


        private const val SYSTEM_USER_KEY = "systemUser"
        private const val SYSTEM_USER_VALUE = "AVAutomation"

        private const val MATCH_LOGIC_KEY = "matchLogic"
        private const val MATCH_VALUE_KEY = "matchValue"
    }
}
