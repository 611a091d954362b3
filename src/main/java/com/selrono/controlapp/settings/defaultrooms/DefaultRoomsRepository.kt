/*
 * Reads and writes one "default rooms" automation scene per music-streamer device by exchanging
 * DIS requests through the control facade and receiving replies as events on the bus. For reading,
 * getDefaultRooms fetches the scenes and turns each one's power item at key 0 into StreamerRoom
 * entries. For writing, updateDefaultRooms fetches the device's scene, or builds an empty one,
 * replaces its volume and power parts, then sends a create or update request. A scene is matched
 * to its device by name: the component of the device's first service plus a fixed suffix.
 * getSceneItems registers its bus listener before it sends the request, so the reply event has a
 * receiver.
 */
package com.selrono.controlapp.settings.defaultrooms

import android.util.SparseArray
import com.selrono.control.events.dis.DISResultsUpdateEvent
import com.selrono.control.messaging.SavantScene.SceneItem
import com.selrono.control.messaging.SavantScene.ScenePower
import com.selrono.core.connection.SavantMessages
import com.selrono.core.connection.SavantMessages.DISRequest
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.async.AppSchedulers
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.service.ServiceRepository
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import io.reactivex.Completable
import io.reactivex.Single

class DefaultRoomsRepository(private val bus: Bus, private val serviceRepository: ServiceRepository, private val control: SavantControlFacade, private val schedulers: AppSchedulers) {

    fun getMusicStreamers(): Single<List<SavantDevice>> = serviceRepository.getSavantDevices(Service.fromServiceID("SVC_AV_SAVANTMUSIC"))

    fun getDefaultRooms(devices: List<SavantDevice>): Single<Map<SavantDevice, List<StreamerRoom>>> {
        return getSceneItems(devices).map {
            it.mapValues { entry ->
                generateStreamersForSceneItem(entry.key, entry.value)
            }
        }
    }

    /**
     * Returns an empty list for a null scene item. For each room it uses only the first service
     * key. Example: avRooms {"Kitchen": {"svcA": "1"}} with no volume entry for Kitchen yields
     * StreamerRoom("Kitchen", 0, service).
     */
    private fun generateStreamersForSceneItem(device: SavantDevice, sceneItem: SceneItem?): List<StreamerRoom> {
        val streamers = mutableListOf<StreamerRoom>()

        sceneItem?.powerItems?.get(0)?.avRooms?.forEach { entry ->
            val roomId = entry.key
            val streamer = entry.value.keys.firstOrNull() ?: ""

            if (streamer.isNotEmpty()) {
                // Uses the device's own service for that room when its string matches. Otherwise
                // it builds one from the bare string, and an invalid service drops the room.
                var service = device.getServicesForRoom(Room(roomId)).firstOrNull { it.serviceString == streamer }
                if (service == null) {
                    service = Service(streamer)
                }
                if (service.isValid) {
                    val volumes = sceneItem.volume
                    if (volumes != null && volumes.containsKey(roomId)) {
                        val volume = SavantMessages.getIntValue(sceneItem.volume[roomId])
                        streamers += StreamerRoom(roomId, volume, service)
                    } else {
                        streamers += StreamerRoom(roomId, 0, service)
                    }
                }
            }
        }

        return streamers
    }

    /**
     * Every room missing from the given list is removed from the scene, because both the volume
     * and power parts are replaced outright.
     */
    fun updateDefaultRooms(device: SavantDevice, rooms: List<StreamerRoom>): Completable {
        return getSceneItems(listOf(device)).flatMapCompletable {
            Completable.create { emitter ->
                val sceneItem = it[device] ?: buildEmptyScene(device)

                // First, update the volume portion of the scene item for all the requested rooms
                sceneItem.volume = rooms.filter { it.service.hasDiscreteVolume }.associate { it.roomId to it.volume }.toMap()

                // Then update the power portion of the scene item
                val avRooms = mutableMapOf<String, Map<String, String>>()
                val scenePower = ScenePower(0, avRooms)
                rooms.forEach {
                    // Marks one service per room. The read path later takes the first key, so it
                    // gets this service back.
                    avRooms[it.roomId] = mapOf(it.service.serviceString to "1")
                }
                // A new SparseArray discards any other power items. Only key 0 remains, which is
                // the one the read path reads.
                sceneItem.powerItems = SparseArray<ScenePower>()
                sceneItem.powerItems.put(0, scenePower)

                saveScene(sceneItem)

                // Completes as soon as the request is sent and does not wait for any reply from
                // the system.
                emitter.onComplete()
            }
        }
    }

    private fun getSceneItems(devices: List<SavantDevice>): Single<Map<SavantDevice, SceneItem?>> {
        return Single.create<Map<SavantDevice, SceneItem?>> { emitter ->
                val deviceNames = devices.associateBy { getComponent(it) + SCENE_NAME_SUFFIX }
                val responseListener = object {
                    @Subscribe
                    fun onDISResultsUpdateEvent(event: DISResultsUpdateEvent) {
                        // Any DIS result with this request name resolves the Single, including a
                        // reply to a request sent by another caller.
                        if (event.results.request == REQUEST) {
                            val sceneItemsMap = event.results.resultsList.asSequence()
                                // Skip results that are not maps and drop null keys and values
                                .mapNotNull {
                                    (it as? Map<*, *>)?.let { map ->
                                        val mutable = HashMap<Any, Any>(map.size)
                                        // Entries with null keys or values are skipped, so
                                        // SceneItem receives only non-null pairs.
                                        map.forEach { entry -> if (entry.key != null && entry.value != null) mutable.put(entry.key!!, entry.value!!) }
                                        mutable
                                    }
                                }
                                .map { SceneItem(it) }
                                .associateBy { it.name }

                            val response = mutableMapOf<SavantDevice, SceneItem?>()
                            // A device whose scene name is absent from the results maps to null.
                            // If two devices share a component, they share one name, and only the
                            // later device is kept.
                            deviceNames.forEach { (name, device) -> response.put(device, sceneItemsMap[name]) }

                            emitter.onSuccess(response)
                        }
                    }
                }

                bus.register(responseListener)

                // RxJava runs this when the Single is disposed and also after onSuccess, so the
                // listener is unregistered in both cases.
                emitter.setCancellable {
                    bus.unregister(responseListener)
                }

                sendSceneRequest()

            }.subscribeOn(schedulers.main).unsubscribeOn(schedulers.main)
    }

    /**
     * Example: component "X" gives a scene "X.DefaultRoomSettings" with the trigger
     * "X.PlaybackExternallyTriggered" set to matchLogic True. The scene has no id, so saving it
     * sends CreateScene.
     */
    internal fun buildEmptyScene(device: SavantDevice): SceneItem {
        val defaultSceneName = getComponent(device) + SCENE_NAME_SUFFIX
        val defaultSceneTrigger = getComponent(device) + TRIGGER_SUFFIX

        return SceneItem(defaultSceneName).apply {
            triggers.put(defaultSceneTrigger, mapOf("matchLogic" to "True"))
        }
    }

    internal fun saveScene(sceneItem: SceneItem) {
        control.sendMessage(DISRequest().apply {
            app = DIS_APP
            // A scene with no id has not been stored yet, so it is created; a scene with an id is
            // updated.
            request = if (sceneItem.id.isNullOrEmpty()) CREATE_SCENE else UPDATE_SCENE
            requestArguments = sceneItem.toMap().apply { put(SYSTEM_USER_KEY, SYSTEM_USER_VALUE) }
        })
    }

    internal fun sendSceneRequest() {
        control.sendMessage(DISRequest().apply {
            app = DIS_APP
            request = REQUEST
        })
    }

    private fun getScope(device: SavantDevice): String {
        return "${device.services.getOrNull(0)?.component}.${device.services.getOrNull(0)?.logicalComponent}"
    }

    internal fun getComponent(device: SavantDevice): String {
        // Returns an empty string when the device has no services. The scene name then becomes the
        // suffix alone.
        return device.services.getOrNull(0)?.component ?: ""
    }

    companion object {
        private const val DIS_APP = "dashboard"
        private const val REQUEST = "GetAVAutomationScenes"
        private const val CREATE_SCENE = "CreateScene"
        private const val UPDATE_SCENE = "UpdateScene"

        private const val SYSTEM_USER_KEY = "systemUser"
        private const val SYSTEM_USER_VALUE = "AVAutomation"

        private const val SCENE_NAME_SUFFIX = ".DefaultRoomSettings"
        private const val TRIGGER_SUFFIX = ".PlaybackExternallyTriggered"
    }
}
