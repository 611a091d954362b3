/*
 * Lists every device offering the SVC_AV_SAVANTMUSIC service as a streamer item and keeps each
 * item's active flag, song info, pause state and volume current from repository streams.
 * Construction subscribes to the device list, and each emitted list replaces the items and starts
 * per-item subscriptions for active services, content states and master volume. Every update goes
 * through setState and touches only the item whose id matches. User actions send play/pause,
 * power-on and volume commands, and every subscription and the volume helper are disposed when the
 * view model is cleared.
 */
package com.selrono.controlapp.dev.music.streamers

import com.selrono.controlapp.dev.music.model.MusicRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.controlapp.services.requests.AVRequests
import com.selrono.controlapp.volume.CompositeDeviceMasterVolumeHelper
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.service.Service
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.service.ActiveServiceRepository
import com.selrono.data.service.ServiceRepository
import com.selrono.data.states.ContentStateModel
import com.selrono.data.volume.DeviceVolume
import com.selrono.data.volume.VolumeRepository
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems
import com.evrino.mvi.util.CompositeStateLatch
import javax.inject.Provider

class MusicStreamersViewModel (
    initialState: MusicStreamersViewState,
    private val activeServiceRepository: ActiveServiceRepository,
    private val contentStateModel: ContentStateModel,
    private val musicRepository: MusicRepository,
    private val serviceRepository: ServiceRepository,
    private val volumeRepository: VolumeRepository,
    private val control: SavantControlFacade
) : BaseViewModel<MusicStreamersViewState>(initialState) {

    /**
     * Streamer volume latches
     */
    private val masterVolumeLatch = CompositeDeviceMasterVolumeHelper(
        volumeRepository,
        this::updateDeviceVolume
    )

    /**
     * Keyed by item id; its update callback writes a pause flag back into the matching item.
     */
    private val playPauseStatusLatch = CompositeStateLatch<String,Boolean>(
        updateCallback = this::updatePlayPauseStatus
    )

    /**
     * Orders items by where their first service string appears in the UI manifest's serviceOrder;
     * with no manifest or order every pair compares equal, so the stable sort keeps input order.
     * indexOf gives -1 for a missing service, placing it before listed ones; e.g. indexes 3 and 7
     * give -4, so the first item sorts ahead.
     */
    internal val streamerComparator = Comparator<MusicStreamerItem> { o1, o2 ->
        val serviceString = control.getUIManifest()?.settings?.serviceOrder ?: return@Comparator 0

        val i1 = serviceString.indexOf(o1.completeDevice.getFirstService().getServiceString())
        val i2 = serviceString.indexOf(o2.completeDevice.getFirstService().getServiceString())

        i1 - i2
    }

    init {
        buildStreamersList()
        // Registering the volume helper ties its disposal to the view model's clear.
        disposeOnClear(masterVolumeLatch)
    }

    /**
     * Flips the shown pause flag at once, then sends the command through the latch under the item
     * id; an unpaused item gives setPaused true and so sends PAUSE to its first service.
     */
    fun playPauseButtonPressed(item: MusicStreamerItem) {
        val setPaused = !item.isPaused

        updatePlayPauseStatus(item.id, setPaused)

        playPauseStatusLatch.sendState(item.id) {
            musicRepository.sendCommand(
                item.completeDevice.getFirstService(),
                if (setPaused) AVRequests.PAUSE.request else AVRequests.PLAY.request
            )
        }
    }

    private fun updatePlayPauseStatus(deviceId: String, isPaused: Boolean) {
        setState {
            // Only items with a matching id are copied; the rest of the list is kept as is.
            copy(items = items.updateItems(predicate = { it.id == deviceId }) {
                copy(isPaused = isPaused)
            })
        }
    }

    private fun buildStreamersList() {
        val service = Service.fromServiceID("SVC_AV_SAVANTMUSIC")

        // Each emission rebuilds every item, taking its starting active flag from isDeviceActive
        // and a fresh DeviceVolume for the device.
        val disposable = serviceRepository.getSavantDevices(service)
            .map { devices ->
                devices
                    .map { device ->
                        MusicStreamerItem(
                            title = device.alias,
                            isActive = activeServiceRepository.isDeviceActive(device, false),
                            completeDevice = device,
                            deviceVolume = DeviceVolume(device)
                        )
                    }
                    .sortedWith(streamerComparator)
            }
            .subscribe { list ->
                setState {
                    // The new list replaces all items, so earlier per-item song, pause and volume
                    // values are dropped until their streams update them again.
                    copy(items = list)
                }

                // Each emission starts new status, content and volume subscriptions for every item
                // in it.
                list.forEach { item ->
                    observeStreamerStatus(item)
                    observeStreamerInfo(item)
                    setupMasterVolume(item)
                }
            }

        disposeOnClear(disposable)
    }


    private fun observeStreamerStatus(item: MusicStreamerItem) {
        // A device counts as active when its set of active services is non-empty;
        // distinctUntilChanged lets only changes of that flag reach state.
        val pairSubscribe = activeServiceRepository.observeDeviceActiveServices(item.completeDevice, false)
            .map { it.isNotEmpty() }
            .distinctUntilChanged()
            .subscribe { isActive ->
                updateStreamerStatus(item.id, isActive)
            }

        disposeOnClear(pairSubscribe)
    }

    private fun observeStreamerInfo(item: MusicStreamerItem) {
        // Asks for the four song-info states, with skipCache false, and tags each update with the
        // item id for routeState.
        val disposable = contentStateModel.observeDeviceContentStates(
            device = item.completeDevice,
            states = STREAMER_SONG_INFO_STATES,
            skipCache = false
        ).subscribe { update -> routeState(update, item.id) }

        disposeOnClear(disposable)
    }

    /**
     * Re-sorts after each status change: first by manifest order, then by !isActive, where false
     * sorts first, so active items lead. Because sortedBy is stable, manifest order holds within
     * each group; e.g. A (order 0, inactive) and B (order 1, active) become B, A.
     */
    private fun updateStreamerStatus(deviceId: String, isActive: Boolean) {
        setState {
            copy(items = items
                .updateItems(predicate = { it.id == deviceId }) {
                    copy(isActive = isActive)
                }
                .sortedWith(streamerComparator)
                .sortedBy { !it.isActive }
            )
        }
    }

    /**
     * Callback from the master volume helper, which stores the reported volume on the item with
     * that id.
     */
    private fun updateDeviceVolume(id: String, deviceVolume: DeviceVolume) {
        setState {
            copy(items = items.updateItems(predicate = {
                it.id == id
            }, update = {
                copy(deviceVolume = deviceVolume)
            }))
        }
    }

    private fun routeState(stateUpdate: SavantMessages.StateUpdate, id: String) {
        // Updates whose state name can't be resolved are ignored, as are names outside the four
        // handled here.
        val stateName = SavantMessages.getStateName(stateUpdate.state) ?: return
        when (stateName) {
            "CurrentSongName" -> setState {
                copy(items = items.updateItems(predicate = { it.id == id }) {
                    copy(songName = stateUpdate.getStringValue())
                })
            }
            "CurrentArtistName" -> setState {
                copy(items = items.updateItems(predicate = { it.id == id }) {
                    copy(artistName = stateUpdate.getStringValue())
                })
            }
            "CurrentArtworkPath" -> setState {
                copy(items = items.updateItems(predicate = { it.id == id }) {
                    // The artwork path is stored as the item's artworkKey.
                    copy(artworkKey = stateUpdate.getStringValue())
                })
            }
            "CurrentPauseStatus" -> setState {
                copy(items = items.updateItems(predicate = { it.id == id }) {
                    copy(isPaused = stateUpdate.getBoolValue())
                })
            }
            else -> return
        }
    }

    /**
     * Used to power on a streamer. It checks that the device is inactive, uniquely assigned
     * to a room and only has one service to default to.
     */
    fun powerOnDevice(item: MusicStreamerItem): Boolean =
        item.completeDevice.takeIf { !item.isActive && it.rooms.size == 1 && it.services.size == 1 }
            ?.getFirstService()
            ?.also { powerOnService(service = it) }
            ?.let { true } ?: false

    private fun powerOnService(service: Service) {
        // Sends the "PowerOn" request for the single service chosen by powerOnDevice.
        serviceRepository.sendServiceRequest("PowerOn", service)
    }

    /**
     * Helpers for tracking and setting the Master volume.
     */
    private fun setupMasterVolume(item: MusicStreamerItem) {
        // The helper tracks volume per complete device and reports changes through
        // updateDeviceVolume.
        masterVolumeLatch.setupHelper(item.completeDevice)
    }

    fun updateStartVolumeStates(item: MusicStreamerItem) {
        // Seeds the helper with the item's current volume as the starting value for a volume
        // change.
        masterVolumeLatch.setInitialValue(item.completeDevice, item.deviceVolume)
    }

    fun updateMasterVolume(item: MusicStreamerItem, volume: Int) {
        masterVolumeLatch.setVolume(item.completeDevice, volume)
    }


    /**
     * The following methods are used to determine how the Master Volume should be adjusted depending
     * on which is selected.
     */
    fun masterRepeatStop(item: MusicStreamerItem) {
        // Stopping a repeat goes straight to the volume repository with the item's DeviceVolume
        // rather than through the helper.
        volumeRepository.sendRepeatStop(item.deviceVolume)
    }

    fun decrementMasterVolume(item: MusicStreamerItem) {
        masterVolumeLatch.decrementVolume(item.completeDevice)
    }

    fun incrementMasterVolume(item: MusicStreamerItem) {
        masterVolumeLatch.incrementVolume(item.completeDevice)
    }

    fun toggleMasterMute(item: MusicStreamerItem) {
        // Requests the opposite of the item's current masterIsMuted flag.
        masterVolumeLatch.setMute(item.completeDevice, !item.masterIsMuted)
    }


    /**
     * Resolves each Provider only when create runs, so every view model gets the dependencies
     * current at that moment; the MviArgs are not used.
     */
    class Factory(
        private val activeServiceRepository: Provider<ActiveServiceRepository>,
        private val contentStateModel: Provider<ContentStateModel>,
        private val musicRepository: Provider<MusicRepository>,
        private val serviceRepository: Provider<ServiceRepository>,
        private val volumeRepository: Provider<VolumeRepository>,
        private val control: Provider<SavantControlFacade>,
    ) : InjectableViewModelFactory<MusicStreamersViewModel, MusicStreamersViewState, MviArgs> {

        override fun create(
            initialState: MusicStreamersViewState,
            arguments: MviArgs
        ) = MusicStreamersViewModel(
            initialState = initialState,
            activeServiceRepository = activeServiceRepository.get(),
            contentStateModel = contentStateModel.get(),
            musicRepository = musicRepository.get(),
            serviceRepository = serviceRepository.get(),
            volumeRepository = volumeRepository.get(),
            control = control.get()
        )
    }

    companion object {
        /**
         * These names are both the states requested per device and the cases routeState handles.
         */
        private val STREAMER_SONG_INFO_STATES =
            setOf("CurrentSongName", "CurrentArtistName", "CurrentArtworkPath", "CurrentPauseStatus")
    }
}
