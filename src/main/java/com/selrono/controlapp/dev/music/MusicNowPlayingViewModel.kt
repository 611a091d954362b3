/*
 * Drives a now-playing screen for one device's music service. It looks up the device, subscribes
 * to that device's content states filtered to MUSIC_STATES, and routes each update into the view
 * state. Button handlers send a command through the music repository and write the expected value
 * into the state straight away. For pause, like, repeat, shuffle and progress, both the outgoing
 * command and incoming updates pass through a StateLatch, whose onChange callback is the only way
 * those incoming values reach the state. Popups and submenu items are sent as Message values, not
 * kept in state.
 */
package com.selrono.controlapp.dev.music

import com.selrono.controlapp.dev.music.dialog.SectionListItem
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeDisplayType
import com.selrono.controlapp.dev.music.model.MusicRepeatMode
import com.selrono.controlapp.dev.music.model.MusicRepository
import com.selrono.controlapp.dev.music.model.TransportAction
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

class MusicNowPlayingViewModel(
        initialState: MusicNowPlayingViewState,
        arguments: MusicServiceArgs,
        contentStateModel: ContentStateModel,
        serviceRepository: ServiceRepository,
        private val musicRepository: MusicRepository
) : BaseViewModelArgs<MusicNowPlayingViewState, MusicServiceArgs>(initialState, arguments) {

    companion object {
        /**
         * Passed with NOW_PLAYING_QUERY to fetchSubmenu; neither is used anywhere else in this
         * class.
         */
        private const val NOW_PLAYING_SUBMENU = "submenuNowPlaying"

        private const val NOW_PLAYING_QUERY = "nowPlaying"

        /**
         * These names are matched against the state name pulled from each update in routeState, so
         * each must equal the name the device reports.
         */
        private const val CURRENT_SONG_NAME = "CurrentSongName"
        private const val CURRENT_ARTIST_NAME = "CurrentArtistName"
        private const val CURRENT_ALBUM_NAME = "CurrentAlbumName"
        private const val CURRENT_SONG_EXPLICIT = "Explicit"
        private const val CURRENT_ARTWORK_FILE_PATH = "CurrentArtworkPath"
        private const val CURRENT_PROGRESS = "CurrentProgress"
        private const val CURRENT_ELAPSED_TIME = "CurrentElapsedTime"
        private const val CURRENT_REMAINING_TIME = "CurrentRemainingTime"
        private const val CURRENT_PAUSE_STATUS = "CurrentPauseStatus"
        private const val CURRENT_STREAMING_SERVICE = "CurrentStreamingService"

        private const val REPEAT_STATUS_AVAILABLE = "IsRepeatStatusAvailable"
        private const val CURRENT_REPEAT_MODE = "CurrentRepeatMode"

        private const val SHUFFLE_STATUS_AVAILABLE = "IsShuffleStatusAvailable"
        private const val CURRENT_SHUFFLE_STATUS = "CurrentShuffleStatus"

        private const val SONG_LIKED = "SongLiked"
        private const val NOW_PLAYING_SOURCE_TITLE = "NowPlayingSourceTitle"
        private const val CURRENT_TRANSPORT_ACTIONS = "CurrentTransportActions"

        /**
         * Each of these flags is inverted before it is stored, so a true value marks the feature
         * as unavailable or disabled.
         */
        private const val SHUFFLE_DISABLED = "ShuffleDisabled"
        private const val REPEAT_DISABLED = "RepeatDisabled"
        private const val SEEK_DISABLED = "SeekDisabled"

        // A Set of all the relevant service state attribute group names.
        private val MUSIC_STATES = setOf(
                CURRENT_SONG_NAME,
                CURRENT_ARTIST_NAME,
                CURRENT_ALBUM_NAME,
                CURRENT_ARTWORK_FILE_PATH,
                CURRENT_SONG_EXPLICIT,
                CURRENT_PROGRESS,
                CURRENT_ELAPSED_TIME,
                CURRENT_REMAINING_TIME,
                CURRENT_PAUSE_STATUS,
                CURRENT_STREAMING_SERVICE,
                REPEAT_STATUS_AVAILABLE,
                CURRENT_REPEAT_MODE,
                SHUFFLE_STATUS_AVAILABLE,
                CURRENT_SHUFFLE_STATUS,
                SONG_LIKED,
                NOW_PLAYING_SOURCE_TITLE,
                CURRENT_TRANSPORT_ACTIONS,
                SHUFFLE_DISABLED,
                REPEAT_DISABLED,
                SEEK_DISABLED
        )
    }

    /**
     * One-off UI events sent through sendMessage rather than stored in the view state, so they are
     * not kept in the state.
     */
    sealed class Message {
        data class ShowPopup(val node: MusicNode) : Message()
        data class ShowMenuItems(val items: List<SectionListItem>) : Message()
    }

    /**
     * Held so a new submenu fetch can cancel the previous one. onCleared disposes it because it is
     * not registered with disposeOnClear.
     */
    private var nowPlayingMenuItemsDisposable: Disposable? = null

    /**
     * Target of every command and request sent from this view model.
     */
    internal val service = arguments.requestService

    /**
     * Incoming updates for these five fields go to the latch instead of straight into setState.
     * The latch calls its onChange function, which writes the value. The press handlers pass their
     * commands through sendState on the same latch.
     */
    private val repeatModeLatch = StateLatch(onChange = ::updateRepeatMode)
    private val shuffleButtonLatch = StateLatch(onChange = ::updateShuffleStatus)
    private val songLikedButtonLatch = StateLatch(onChange = ::updateSongLikedStatus)
    private val pauseButtonLatch = StateLatch(onChange = ::updatePauseStatus)
    private val songProgressLatch = StateLatch(onChange = ::updateSongProgress)

    init {
        // Loads the device for the identifier and stores it as completeDevice. The state
        // subscription below waits for that value.
        execute(serviceRepository.getSavantDevice(arguments.deviceIdentifier)) {
            copy(completeDevice = it)
        }

        // Runs once completeDevice has a value and starts the filtered state stream. Each update
        // goes to routeState, and the subscription ends when the view model is cleared.
        asyncSubscribe(MusicNowPlayingViewState::completeDevice) { device ->
            disposeOnClear(contentStateModel.observeDeviceContentStates(device, MUSIC_STATES).subscribe(::routeState))
        }

        // Release the latches when the view model is cleared
        disposeOnClear(repeatModeLatch)
        disposeOnClear(shuffleButtonLatch)
        disposeOnClear(songLikedButtonLatch)
        disposeOnClear(pauseButtonLatch)
        disposeOnClear(songProgressLatch)
    }

    /**
     * Sends the node as a request and checks only the first node of the result. A popup is shown
     * only when that node's display type is POPUP. An empty result or any other type does nothing,
     * and errors are only logged.
     */
    fun sendAction(node: MusicNode) {
        disposeOnClear(musicRepository.sendRequest(service, node).subscribe({ result ->
            val rootNode = result.nodes.firstOrNull()
            rootNode?.let {
                if (rootNode.displayType == MusicNodeDisplayType.POPUP) {
                    sendMessage(Message.ShowPopup(rootNode))
                }
            }
        }, {
            logW(tag, it) { "Error sending music node for action (node=$node)" }
        }))
    }

    /**
     * The menu fetch is disposed by hand after super.onCleared, because it is the one subscription
     * kept outside disposeOnClear.
     */
    override fun onCleared() {
        super.onCleared()

        // Cancel any in flight requests
        nowPlayingMenuItemsDisposable?.dispose()
    }

    /**
     * This and the next four functions are the latches' onChange callbacks. Each copies one value
     * into the state.
     */
    private fun updatePauseStatus(pauseStatus: Boolean) {
        setState { copy(pauseStatus = pauseStatus) }
    }

    private fun updateSongLikedStatus(songLikedStatus: Boolean) {
        setState { copy(songLiked = songLikedStatus) }
    }

    private fun updateRepeatMode(repeatMode: MusicRepeatMode) {
        setState { copy(repeatMode = repeatMode) }
    }

    private fun updateShuffleStatus(shuffleStatus: Boolean) {
        setState { copy(shuffleStatus = shuffleStatus) }
    }

    private fun updateSongProgress(songProgressPercentage: Int) {
        setState { copy(songProgress = songProgressPercentage) }
    }

    /**
     * Sends one state update to its field by state name. Names without a branch here are ignored.
     * Some branches go through a latch and the rest set the state directly. Both the "Available"
     * and the "Disabled" updates write shuffleAvailable and repeatAvailable, so whichever arrives
     * last decides the value.
     */
    internal fun routeState(update: SavantMessages.StateUpdate) {
        when (SavantMessages.getStateName(update.state)) {
            SONG_LIKED -> songLikedButtonLatch.setState(update.boolValue)
            CURRENT_SONG_NAME -> setState { copy(songName = update.stringValue) }
            CURRENT_ARTIST_NAME -> setState { copy(artistName = update.stringValue) }
            CURRENT_ALBUM_NAME -> setState { copy(albumName = update.stringValue) }
            CURRENT_SONG_EXPLICIT -> setState { copy(showExplicit = update.boolValue) }
            CURRENT_ARTWORK_FILE_PATH -> setState { copy(artwork = update.stringValue) }
            CURRENT_PROGRESS -> songProgressLatch.setState(update.intValue)
            CURRENT_ELAPSED_TIME -> setState { copy(elapsedTime = update.stringValue) }
            CURRENT_REMAINING_TIME -> setState { copy(remainingTime = update.stringValue) }
            REPEAT_STATUS_AVAILABLE -> setState { copy(repeatAvailable = update.boolValue) }
            // The raw integer is turned into a repeat mode before it reaches the latch.
            CURRENT_REPEAT_MODE -> repeatModeLatch.setState(MusicRepeatMode.fromInt(update.intValue))
            SHUFFLE_STATUS_AVAILABLE -> setState { copy(shuffleAvailable = update.boolValue) }
            CURRENT_SHUFFLE_STATUS -> shuffleButtonLatch.setState(update.boolValue)
            CURRENT_PAUSE_STATUS -> pauseButtonLatch.setState(update.boolValue)
            CURRENT_STREAMING_SERVICE -> setState { copy(streamingService = update.stringValue) }
            // Keeps at most the first five parsed actions; for example, seven parsed actions
            // become the first five in order.
            CURRENT_TRANSPORT_ACTIONS -> setState { copy(transportActions = TransportAction.parseActions(update.stringValue).take(5)) }
            NOW_PLAYING_SOURCE_TITLE -> setState { copy(streamingSourceTitle = update.stringValue) }
            // Inverted: a SHUFFLE_DISABLED value of true stores shuffleAvailable as false.
            SHUFFLE_DISABLED -> setState { copy(shuffleAvailable = !update.boolValue) }
            REPEAT_DISABLED -> setState { copy(repeatAvailable = !update.boolValue) }
            SEEK_DISABLED -> setState { copy(seekDisabled = update.boolValue) }
        }
    }

    /**
     * The argument is the current pause status. A paused player (true) gets PLAY, a playing one
     * gets PAUSE, and the state is flipped at once without waiting for the device.
     */
    fun pauseButtonPressed(pauseStatus: Boolean) {
        val request = if (pauseStatus) {
            AVRequests.PLAY
        } else {
            AVRequests.PAUSE
        }

        pauseButtonLatch.sendState {
            musicRepository.sendCommand(service, request.request)
        }

        setState { copy(pauseStatus = !pauseStatus) }
    }

    /**
     * THUMB_UP is sent whatever the current status is, and only the local songLiked value is
     * flipped.
     */
    fun thumbsUpButtonPressed(likeStatus: Boolean) {
        songLikedButtonLatch.sendState {
            musicRepository.sendCommand(service, AVRequests.THUMB_UP.request)
        }
        setState { copy(songLiked = !likeStatus) }
    }

    /**
     * Sends the command for the next mode, not the current one, and shows that next mode right
     * away.
     */
    fun repeatModePressed(repeatMode: MusicRepeatMode) {
        val nextMode = repeatMode.nextMode
        repeatModeLatch.sendState {
            musicRepository.sendCommand(service, nextMode.request)
        }
        setState { copy(repeatMode = nextMode) }
    }

    /**
     * Sends the opposite of the current shuffle status. True sends SHUFFLE_OFF and false sends
     * SHUFFLE_ON, and the stored status is flipped to match.
     */
    fun shuffleButtonPressed(shuffleStatus: Boolean) {
        val request = if (shuffleStatus) {
            AVRequests.SHUFFLE_OFF
        } else {
            AVRequests.SHUFFLE_ON
        }

        shuffleButtonLatch.sendState {
            musicRepository.sendCommand(service, request.request)
        }

        setState { copy(shuffleStatus = !shuffleStatus) }
    }

    /**
     * The Seek command clamps the value to 0..100, so -5 is sent as 0 and 130 as 100. The state
     * stores the progress argument as passed in.
     */
    fun onSongProgressSliderDrag(progress: Int) {
        songProgressLatch.sendState {
            musicRepository.sendCommand(service, "Seek", mapOf("ProgressValue" to progress.coerceIn(0, 100)))
        }
        setState { copy(songProgress = progress) }
    }

    /**
     * Sends PAUSE and marks the state as paused. It does not go through pauseButtonLatch.
     */
    fun stopButtonPressed() {
        musicRepository.sendCommand(service, AVRequests.PAUSE.request)
        setState { copy(pauseStatus = true) }
    }

    /**
     * Sends THUMB_DOWN without the like latch and sets songLiked to false whatever it was before.
     */
    fun thumbsDownButtonPressed() {
        musicRepository.sendCommand(service, AVRequests.THUMB_DOWN.request)
        setState { copy(songLiked = false) }
    }

    /**
     * Uses the same Seek command as the slider and interval buttons, told apart only by the
     * parameter key, Live here.
     */
    fun liveButtonPressed() {
        musicRepository.sendCommand(service, "Seek", mapOf("Live" to true))
    }

    fun skipDownButtonPressed() {
        musicRepository.sendCommand(service, AVRequests.SKIP_DOWN.request)
    }

    fun skipUpButtonPressed() {
        musicRepository.sendCommand(service, AVRequests.SKIP_UP.request)
    }

    /**
     * The interval goes out unchanged under SeekInterval. Its sign and units are left to the
     * receiver.
     */
    fun seekIntervalButtonPressed(interval: Int) {
        musicRepository.sendCommand(service, "Seek", mapOf("SeekInterval" to interval))
    }

    fun fetchNowPlayingMenuItems() {
        // Cancels any fetch still running, so an earlier, slower reply cannot show menu items
        // after a newer request.
        nowPlayingMenuItemsDisposable?.dispose()
        nowPlayingMenuItemsDisposable = musicRepository.fetchSubmenu(service, NOW_PLAYING_QUERY, NOW_PLAYING_SUBMENU).subscribe({ nodes ->
            val menuItems = MusicViewUtils.createSectionMenuItems(nodes)
            // An empty section list sends no message, so nothing opens. Errors are only logged.
            if (menuItems.isNotEmpty()) {
                sendMessage(Message.ShowMenuItems(menuItems))
            }
        }, {
            logW(tag, it) { "Error sending submenu action for service (service=${service.id()})" }
        })
    }

    /**
     * Builds the view model with a fresh instance from each Provider on every create call.
     */
    class Factory(
            private val model: Provider<ContentStateModel>,
            private val musicRepository: Provider<MusicRepository>,
            private val serviceRepository: Provider<ServiceRepository>
    ) : InjectableViewModelFactory<MusicNowPlayingViewModel, MusicNowPlayingViewState, MusicServiceArgs> {

        override fun create(initialState: MusicNowPlayingViewState, arguments: MusicServiceArgs?): MusicNowPlayingViewModel {
            // Arguments must not be null here: the !! check throws on a null value.
            return MusicNowPlayingViewModel(
                    initialState = initialState,
                    arguments = arguments!!,
                    contentStateModel = model.get(),
                    serviceRepository = serviceRepository.get(),
                    musicRepository = musicRepository.get()
            )
        }
    }
}
