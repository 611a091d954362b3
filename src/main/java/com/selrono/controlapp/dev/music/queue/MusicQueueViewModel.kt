/*
 * Drives the music queue screen for one device and service taken from the arguments. Once the
 * device lookup completes, a page manager writes queue nodes into the view state, and the device's
 * content states are observed and routed into pause, progress, now-playing, repeat and shuffle
 * fields. User actions send requests or commands through the repository to that service. Repeat
 * and shuffle changes are written to state at once, and their commands go through latches whose
 * onChange callbacks also write into state.
 */
package com.selrono.controlapp.dev.music.queue

import android.util.Log
import com.selrono.controlapp.dev.music.MusicServiceArgs
import com.selrono.controlapp.dev.music.dialog.SectionListItem
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicRepeatMode
import com.selrono.controlapp.dev.music.model.MusicRepository
import com.selrono.controlapp.dev.music.utils.MusicPageManager
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.controlapp.services.requests.AVRequests
import com.selrono.core.connection.SavantMessages
import com.selrono.data.service.ServiceRepository
import com.selrono.data.states.ContentStateModel
import com.selrono.logger.logW
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.util.StateLatch
import io.reactivex.disposables.Disposable
import javax.inject.Provider

class MusicQueueViewModel(
    initialState: MusicQueueViewState,
    arguments: MusicServiceArgs,
    contentStateModel: ContentStateModel,
    serviceRepository: ServiceRepository,
    private val musicRepo: MusicRepository
) : BaseViewModelArgs<MusicQueueViewState, MusicServiceArgs>(initialState, arguments) {

    private val service      = arguments.requestService
    var pageManager:  MusicPageManager? = null

    /**
     * Each latch's onChange callback sets the matching state field, so values reported through the
     * latch reach the view state.
     */
    private val shuffleButtonLatch = StateLatch<Boolean>(onChange = ::updateShuffleStatus)
    private val repeatModeLatch = StateLatch<MusicRepeatMode>(onChange = ::updateRepeatMode)

    init {
        // The loaded device goes into completeDevice, which the subscription below watches.
        execute(serviceRepository.getSavantDevice(arguments.deviceIdentifier)) { copy(completeDevice = it) }

        // Both the page manager and the state stream need the device, so they are only built in
        // this success callback.
        asyncSubscribe(MusicQueueViewState::completeDevice, onSuccess = {
            pageManager = disposeOnClear(MusicPageManager(it, QUEUE_QUERY, musicRepo, { nodes ->
                setState { copy(nodes = nodes) }
            }))

            val deviceStates = contentStateModel.observeDeviceContentStates(it, QUEUE_STATES)
            disposeOnClear(deviceStates.subscribe { state -> routeState(state) })
        })

        // Tied to the view model's lifetime so the latches are released on clear.
        disposeOnClear(shuffleButtonLatch)
        disposeOnClear(repeatModeLatch)
    }

    /**
     * Held apart from the other subscriptions so a new menu fetch can cancel the previous one.
     */
    private var queueMenuItemsDisposable: Disposable? = null

    override fun onCleared() {
        super.onCleared()
        queueMenuItemsDisposable?.dispose()
    }

    fun sendAction(node: MusicNode) {
        // Kept until the view model is cleared; the outcome is only logged and does not change
        // state.
        disposeOnClear(musicRepo.sendRequest(service, node).subscribe({
            Log.d(tag, "Action completed for ${node.uid} (results=${it.nodes})")
        }, {
            Log.w(tag, "Error sending music node for action (node=${node.uid})", it)
        }))
    }

    fun endSession() {
        musicRepo.sendCommand(service, AVRequests.STOP.request) // stop media
    }

    fun fetchQueueMenuItems() {
        // Cancels any fetch still in flight, so only the latest request can post a menu.
        queueMenuItemsDisposable?.dispose()
        queueMenuItemsDisposable = musicRepo.fetchSubmenu(service, QUEUE_QUERY, QUEUE_SUBMENU).subscribe({
            val menuItems = MusicViewUtils.createSectionMenuItems(it)
            // An empty section list posts no message, so no empty menu is shown.
            if (menuItems.isNotEmpty()) {
                sendMessage(Message.ShowMenuItems(menuItems))
            }
        }, {
            logW(tag, it) { "Error sending submenu action for service (service=${service.id()})" }
        })
    }

    fun repeatModePressed(repeatMode: MusicRepeatMode) {
        // The argument is the mode now shown; the command and the state both use the one after it.
        val mode = repeatMode.nextMode
        // The new mode is written to state right away instead of waiting for a device update.
        repeatModeLatch.sendState { musicRepo.sendCommand(service, mode.request) }
        setState { copy(repeatMode = mode) }
    }

    fun shuffleButtonPressed(shuffleStatus: Boolean) {
        // The argument is the current status, so true sends SHUFFLE_OFF and stores false, and
        // false does the reverse.
        if (shuffleStatus) {
            shuffleButtonLatch.sendState { musicRepo.sendCommand(service, AVRequests.SHUFFLE_OFF.request) }
            setState { copy(shuffleStatus = false) }
        } else {
            shuffleButtonLatch.sendState { musicRepo.sendCommand(service, AVRequests.SHUFFLE_ON.request) }
            setState { copy(shuffleStatus = true) }
        }
    }

    private fun updateRepeatMode(repeatMode: MusicRepeatMode) {
        setState { copy(repeatMode = repeatMode) }
    }

    private fun updateShuffleStatus(shuffleStatus: Boolean) {
        setState { copy(shuffleStatus = shuffleStatus) }
    }

    /** Route incoming state updates to the ViewState */
    private fun routeState(state: SavantMessages.StateUpdate) {
        // Names outside these eight cases fall through and leave the state unchanged.
        when (SavantMessages.getStateName(state.state)) {
            CURRENT_PAUSE_STATUS -> setState { copy(pauseStatus = state.boolValue) }
            // A missing string value is stored as an empty uid rather than null.
            QUEUE_NOW_PLAYING_UID -> setState { copy(playingUid = state.stringValue ?: "") }
            CURRENT_PROGRESS -> setState { copy(playingProgress = state.intValue) }
            CURRENT_STREAMING_SERVICE -> setState { copy(streamingService = state.stringValue) }
            // The integer from the device is mapped to a repeat mode through fromInt.
            CURRENT_REPEAT_MODE -> setState { copy(repeatMode = MusicRepeatMode.fromInt(state.intValue)) }
            REPEAT_STATUS_AVAILABLE -> setState { copy(repeatAvailable = state.boolValue) }
            CURRENT_SHUFFLE_STATUS -> setState { copy(shuffleStatus = state.boolValue) }
            SHUFFLE_STATUS_AVAILABLE -> setState { copy(shuffleAvailable = state.boolValue) }
        }
    }

    class Factory(
        private val model: Provider<ContentStateModel>,
        private val serviceRepository: Provider<ServiceRepository>,
        private val musicRepository: Provider<MusicRepository>
    ) : InjectableViewModelFactory<MusicQueueViewModel, MusicQueueViewState, MusicServiceArgs> {

        /**
         * Arguments are required; a null value makes the non-null assertion throw.
         */
        override fun create(initialState: MusicQueueViewState, arguments: MusicServiceArgs?): MusicQueueViewModel {
            return MusicQueueViewModel(
                initialState,
                arguments!!,
                model.get(),
                serviceRepository.get(),
                musicRepository.get()
            )
        }
    }

    sealed class Message {
        data class ShowMenuItems(val items: List<SectionListItem>)
    }

    companion object {

        /**
         * Used both as the page manager's query and as the query for the queue submenu fetch.
         */
        private const val QUEUE_QUERY = "nowPlaying"
        private const val QUEUE_SUBMENU = "submenuQueue"

        private const val CURRENT_PAUSE_STATUS = "CurrentPauseStatus"
        private const val QUEUE_NOW_PLAYING_UID = "QueueNowPlayingUid"
        private const val CURRENT_PROGRESS = "CurrentProgress"
        private const val CURRENT_STREAMING_SERVICE = "CurrentStreamingService"
        private const val CURRENT_REPEAT_MODE = "CurrentRepeatMode"
        private const val REPEAT_STATUS_AVAILABLE = "IsRepeatStatusAvailable"
        private const val CURRENT_SHUFFLE_STATUS = "CurrentShuffleStatus"
        private const val SHUFFLE_STATUS_AVAILABLE = "IsShuffleStatusAvailable"

        /**
         * Passed to observeDeviceContentStates to pick which states to watch; routeState handles
         * each of these names.
         */
        internal val QUEUE_STATES = setOf(
            CURRENT_PAUSE_STATUS, QUEUE_NOW_PLAYING_UID, CURRENT_PROGRESS,
            CURRENT_STREAMING_SERVICE, CURRENT_REPEAT_MODE, REPEAT_STATUS_AVAILABLE,
            CURRENT_SHUFFLE_STATUS, SHUFFLE_STATUS_AVAILABLE
        )
    }
}
