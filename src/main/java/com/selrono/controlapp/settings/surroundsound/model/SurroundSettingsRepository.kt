/*
 * Runs WiSA surround speaker setup against the controller: each action is sent as an MCIRequest
 * through the control facade, and replies come back as MCINotificationEvent posts on the Otto bus.
 * Each request method wraps a short-lived bus listener in an Rx source. The listener is registered
 * before the request goes out and is unregistered when the subscriber disposes. Speaker lists
 * arrive as raw configuration maps that generateSpeakers turns into WisaSpeaker objects, and
 * saveConfig turns speakers back into maps with the same keys. Discovery state and sound bar
 * connection are read from the content state model rather than from the bus.
 */
package com.selrono.controlapp.settings.surroundsound.model

import com.selrono.control.events.mci.MCINotificationEvent
import com.selrono.controlapp.settings.surroundsound.model.WisaSurroundType.LEFT_SURROUND
import com.selrono.controlapp.settings.surroundsound.model.WisaSurroundType.RIGHT_SURROUND
import com.selrono.controlapp.settings.surroundsound.model.WisaSurroundType.SUB
import com.selrono.core.connection.SavantMessages
import com.selrono.core.connection.SavantMessages.MCIRequest
import com.selrono.core.connection.SavantMessages.getIntValue
import com.selrono.core.connection.SavantMessages.getStringValue
import com.selrono.core.data.service.Service
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.states.ContentStateModel
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class SurroundSettingsRepository(
        private val bus: Bus,
        private val contentStateModel: ContentStateModel,
        private val control: SavantControlFacade
) {
    /**
     * Sends a chime for one speaker and emits every chime notification whose MAC matches it. It
     * never completes by itself, so the caller must dispose the subscription to unregister the
     * listener.
     */
    fun locateDevice(service: Service, device: WisaSpeaker): Observable<MCINotificationEvent> {
        return Observable.create<MCINotificationEvent> { e ->
            val listener = object {
                @Subscribe
                fun onMciEvent(event: MCINotificationEvent) {
                    // We are subscribed to ALL mci events. Filter out the ones we care about and feed to the Listener.
                    if (event.actionId == ACTION_ID_CHIME && event.macAddress == device.macAddress) {
                        // Only onNext is called, so several matching notifications each reach the
                        // subscriber.
                        e.onNext(event)
                    }
                }
            }

            // Registering before sendMessage lets a reply that arrives right after the send still
            // find a listener. subscribeOn and unsubscribeOn keep registering and unregistering on
            // the main thread.
            bus.register(listener)
            e.setCancellable { bus.unregister(listener) }

            val chimeRequest = generateWisaRequest(ACTION_ID_CHIME, service)
            // requestArgs is a new empty map from generateWisaRequest, so the MAC is the only
            // argument sent.
            chimeRequest.requestArgs[MAC] = device.macAddress
            control.sendMessage(chimeRequest)
        }.subscribeOn(AndroidSchedulers.mainThread())
         .unsubscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Emits every SaveConfig notification, without checking the service or the response flag. Like
     * locateDevice, it stays open until disposed.
     */
    fun saveConfig(service: Service, speakers: List<WisaSpeaker>): Observable<MCINotificationEvent> {
        return Observable.create<MCINotificationEvent> { e ->
            val listener = object {
                @Subscribe
                fun onMciEvent(event: MCINotificationEvent) {
                    // We are subscribed to ALL mci events. Filter out the ones we care about and feed to the Listener.
                    if (event.actionId == ACTION_ID_SAVE) {
                        e.onNext(event)
                    }
                }
            }

            bus.register(listener)
            e.setCancellable { bus.unregister(listener) }

            val saveConfigRequest = generateWisaRequest(ACTION_ID_SAVE, service)
            // Speakers go out as a list of maps built by getSpeakerData.
            saveConfigRequest.requestArgs[SPEAKERS] = getSpeakersData(speakers)
            control.sendMessage(saveConfigRequest)
        }.subscribeOn(AndroidSchedulers.mainThread())
         .unsubscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fire and forget: no listener is registered and no reply is awaited.
     */
    fun cancelSetup(service: Service) {
        val cancelRequest = generateWisaRequest(CANCEL_SETUP, service)
        control.sendMessage(cancelRequest)
    }

    /**
     * Resolves on the first DiscoverDevices notification. After onSuccess or onError the Single
     * emitter runs its cancellable, so the listener unregisters after that single reply.
     */
    fun discoverSpeakers(service: Service): Single<List<WisaSpeaker>> {
        return Single.create<List<WisaSpeaker>> { e ->
            val listener = object {
                @Subscribe
                fun onMciEvent(event: MCINotificationEvent) {
                    // We are subscribed to ALL mci events. Filter out the ones we care about and feed to the Listener.
                    if (event.actionId == DISCOVER_DEVICES) {
                        if (event.response) {
                            val configuration = event.configuration
                            e.onSuccess(generateSpeakers(configuration))
                        } else {
                            // A negative response becomes an error whose message is the event's
                            // reason.
                            e.onError(Throwable(event.reason))
                        }
                    }
                }
            }

            bus.register(listener)
            e.setCancellable { bus.unregister(listener) }

            val fetchConfigRequest = generateWisaRequest(DISCOVER_DEVICES, service)
            control.sendMessage(fetchConfigRequest)
        }.subscribeOn(AndroidSchedulers.mainThread())
         .unsubscribeOn(AndroidSchedulers.mainThread())
    }

    fun fetchCurrentConfig(service: Service): Single<List<WisaSpeaker>> {
        // Builds a Single of the raw configuration, ignoring the response flag. The conversion
        // runs in the map below, so a cast failure in generateSpeakers arrives as onError.
        return Single.create<List<Any>> { e ->
            val listener = object {
                @Subscribe
                fun onMciEvent(event: MCINotificationEvent) {
                    // We are subscribed to ALL mci events. Filter out the ones we care about and feed to the Listener.
                    if (event.actionId == GET_CONFIG) {
                        e.onSuccess(event.configuration)
                    }
                }
            }

            bus.register(listener)
            e.setCancellable { bus.unregister(listener) }

            val fetchConfigRequest = generateWisaRequest(GET_CONFIG, service)
            control.sendMessage(fetchConfigRequest)
        }.subscribeOn(AndroidSchedulers.mainThread())
         .unsubscribeOn(AndroidSchedulers.mainThread())
         .map(::generateSpeakers)
    }

    fun observeDiscoveryState(): Observable<WisaDiscoveryState> {
        // The integer content state is converted with WisaDiscoveryState.fromInt on each change.
        return contentStateModel.observeContentState(DISCOVERY_ACTIVE)
                                .map { WisaDiscoveryState.fromInt(it.intValue) }
    }

    fun observeSoundBarStatus(service: Service): Observable<Boolean> {
        // For a component named Bar the key is global.Bar.ControlIsConnected.
        val key = "$GLOBAL_STATE.${service.component}.$CONTROL_IS_CONNECTED"
        return contentStateModel.observeContentState(key)
                                .map { SavantMessages.getBoolValue(it.value) }
    }

    /**
     * Sends nothing and only waits for the controller's Config Timeout notification. It yields
     * that event's response flag from the first such event.
     */
    fun observeConfigTimeout(): Single<Boolean> {
        return Single.create<Boolean> { e ->
            val listener = object {
                @Subscribe
                fun onMciEvent(event: MCINotificationEvent) {
                    if (event.actionId == ACTION_ID_TIMEOUT) {
                        e.onSuccess(event.response)
                    }
                }
            }

            bus.register(listener)
            e.setCancellable { bus.unregister(listener) }
        }.subscribeOn(AndroidSchedulers.mainThread())
         .unsubscribeOn(AndroidSchedulers.mainThread())
    }

    //region Helpers
    private fun generateWisaRequest(requestString: String, service: Service): MCIRequest {
        // Every request targets the wisa app and gets a new empty argument map, so arguments from
        // one request never carry into another.
        return MCIRequest(service, WISA_APP).apply {
            request = requestString
            requestArgs = mutableMapOf()
        }
    }

    /**
     * Each configuration entry must be a HashMap, or the cast throws ClassCastException.
     */
    private fun generateSpeakers(configuration: List<Any>): List<WisaSpeaker> {
        val speakers = mutableListOf<WisaSpeaker>()
        for (device in configuration) {
            @Suppress("UNCHECKED_CAST") val deviceMap = device as HashMap<*, *>
            // Drops keys that are not Strings and drops null values, so a missing field and a null
            // field look the same to the lookups below.
            @Suppress("UNCHECKED_CAST") val extractedSpeakerData = deviceMap.filterKeys { it is String }
                                                                        .filterValues { it != null } as HashMap<String, Any>

            // Speaker specific information.
            val status = generateSpeakerStatus(extractedSpeakerData[STATUS])
            val fwVersion = getStringValue(extractedSpeakerData[FW_VERSION])
            // Description falls back to an empty string, while the other string fields may stay
            // null.
            val description = getStringValue(extractedSpeakerData[DESCRIPTION]) ?: ""
            val vendor = getStringValue(extractedSpeakerData[VENDOR_ID])
            val type = HardwareType.fromString(getStringValue(extractedSpeakerData[HW_TYPE]))
            val macAddress = getStringValue(extractedSpeakerData[MAC_ADDRESS])
            val maxSampleRate = getIntValue(extractedSpeakerData[MAX_SAMPLE_RATE])
            val model = getStringValue(extractedSpeakerData[MODEL])
            val wisaSurroundType = WisaSurroundType.fromString(getStringValue(extractedSpeakerData[SLOT]))
            val wisaPreAssignedSlot = WisaPreAssignedSlot.fromString(getStringValue(extractedSpeakerData[PRESET_SLOT]))

            // The setup options from Control are a list of strings and need to be converted for our data model.
            @Suppress("UNCHECKED_CAST") val extractedSetupOptions: List<String>? = extractedSpeakerData[OPTIONS] as? List<String>
            // Non-empty Options are mapped one by one. Without them, SUB hardware gets [SUB] and
            // anything else gets [LEFT_SURROUND, RIGHT_SURROUND]. An Options value that is not a
            // List casts to null and also falls back.
            val setupOptions: List<WisaSurroundType> = if (!extractedSetupOptions.isNullOrEmpty()) {
                extractedSetupOptions.map { WisaSurroundType.fromString(it) }

            } else if (type == HardwareType.SUB) {
                listOf(SUB)
            } else {
                listOf(LEFT_SURROUND, RIGHT_SURROUND)
            }
            // A speaker counts as configured when its slot is anything but NONE.
            val isAssigned = wisaSurroundType != WisaSurroundType.NONE

            // activeImage is always 0 for parsed speakers.
            speakers += WisaSpeaker(status, vendor, activeImage = 0, model = model, maxSampleRate = maxSampleRate, macAddress = macAddress, description = description, fwVersion = fwVersion, type = type, setupOptions = setupOptions, surroundType = wisaSurroundType, isConfigured = isAssigned, preAssignedSlot = wisaPreAssignedSlot)
        }

        return speakers
    }

    private fun getSpeakersData(speakers: List<WisaSpeaker>): List<Map<String, Any?>> {
        return speakers.map { getSpeakerData(it) }
    }

    /**
     * Writes the same keys that generateSpeakers reads, with null values kept. Hardware type and
     * slot are sent as their enum keys.
     */
    private fun getSpeakerData(speaker: WisaSpeaker): Map<String, Any?> {
        return mutableMapOf<String, Any?>().apply {
            put(STATUS, speaker.status)
            put(VENDOR_ID, speaker.vendorId)
            put(ACTIVE_IMAGE, speaker.activeImage)
            put(MAX_SAMPLE_RATE, speaker.maxSampleRate)
            put(MODEL, speaker.model)
            put(MAC_ADDRESS, speaker.macAddress)
            put(DESCRIPTION, speaker.description)
            put(FW_VERSION, speaker.fwVersion)
            put(HW_TYPE, speaker.type.key)
            put(SLOT, speaker.surroundType.key)
            // Options go back as a list of key strings, the same form parsed from the controller.
            put(OPTIONS, speaker.setupOptions.map { it.key })
        }
    }

    private fun generateSpeakerStatus(statusCode: Any?): Boolean {
        // A status code of 5 or less counts as true, so 3 gives true and 6 gives false.
        return SavantMessages.getIntValue(statusCode) <= 5
    }
    //endregion

    companion object {
        /**
         * App name put on every MCIRequest.
         */
        private const val WISA_APP = "wisa"
        
        // Observer Ids
        private const val GLOBAL_STATE = "global"
        /**
         * Content state key observed for discovery progress.
         */
        private const val DISCOVERY_ACTIVE = "WISA.DiscoveryActive"
        private const val CONTROL_IS_CONNECTED = "ControlIsConnected"

        // Notification Action Ids
        const val ACTION_ID_TIMEOUT = "Config Timeout"
        private const val ACTION_ID_SAVE = "SaveConfig"
        const val ACTION_ID_DISCOVER_DEVICES = "DiscoverDevices"
        private const val ACTION_ID_CHIME = "Chime"

        // Configuration Conditions
        const val MODEL = "Model"
        /**
         * Keys of one speaker's configuration map, read by generateSpeakers and written by
         * getSpeakerData.
         */
        const val HW_TYPE = "HW Type"
        const val VENDOR_ID = "Vendor"
        const val STATUS = "Status"
        const val FW_VERSION = "FW Version"
        const val DESCRIPTION = "Description"
        const val MAX_SAMPLE_RATE = "Max Sample Rate"
        const val MAC_ADDRESS = "MAC Address"
        private const val ACTIVE_IMAGE = "Active Image"
        const val SLOT = "Slot"
        const val PRESET_SLOT = "Preset Slot"
        private const val OPTIONS = "Options"

        // Actions Conditions
        const val DISCOVER_DEVICES = "DiscoverDevices"
        const val CHIME = "Chime"
        const val SAVE_CONFIG = "SaveConfig"
        const val GET_CONFIG = "GetConfig"
        /**
         * Argument key for the chime target. It is separate from MAC_ADDRESS, which is used inside
         * speaker maps.
         */
        const val MAC = "MAC"
        private const val SPEAKERS = "Speakers"
        const val CANCEL_SETUP = "CancelSetup"
    }
}
