/*
 * Backs one music browse screen. It first loads the device named in the arguments. Once the device
 * is known, it builds a page manager that pushes child nodes, the parent submenu and the
 * now-playing flag into the view state. It also listens for refresh events, which become
 * back-navigation messages, and for now-playing URI and pause-status states. Actions and field
 * submissions go to the repository through the requested service, and the background artwork
 * follows the first single-grid node.
 */
package com.selrono.controlapp.dev.music.browse

import com.selrono.control.events.states.media.SavantMusicRefreshEvent
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeActionType
import com.selrono.controlapp.dev.music.model.MusicNodeDisplayType
import com.selrono.controlapp.dev.music.model.MusicRepository
import com.selrono.controlapp.dev.music.utils.MusicPageManager
import com.selrono.controlapp.dev.music.utils.MusicTextManager
import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.core.connection.SavantMessages
import com.selrono.data.service.ServiceRepository
import com.selrono.data.states.ContentStateModel
import com.selrono.logger.logW
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.Observable
import javax.inject.Provider

class MusicBrowseViewModel(
    initialState: MusicBrowseViewState,
    arguments: MusicBrowseArgs,
    serviceRepository: ServiceRepository,
    contentStateModel: ContentStateModel,
    private val musicRepo: MusicRepository
) : BaseViewModelArgs<MusicBrowseViewState, MusicBrowseArgs>(initialState, arguments) {

    companion object {
        private const val PARENT_SUBMENU = "parentSubmenu"
        private const val DISPLAY_NOW_PLAYING = "displayNowPlaying"
        private const val NOW_PLAYING_URI = "NowPlayingUri"
        private const val CURRENT_PAUSE_STATUS = "CurrentPauseStatus"
        /**
         * Only these two state names are requested, and routeState handles each of them; any other
         * name would fall through its when unchanged.
         */
        val MUSIC_STATES = setOf(NOW_PLAYING_URI, CURRENT_PAUSE_STATUS)
    }

    sealed class Message {
        data class ShowPopup(val node: MusicNode)
        data class NavigateBack(val backstackTag: String)
    }

    /**
     * The service that sendAction and sendFields pass to every repository request.
     */
    private val service = arguments.serviceArgs.requestService

    /**
     * Null until completeDevice is set, since the manager needs the loaded device.
     */
    var pageManager: MusicPageManager? = null
    /**
     * Holds the entered field text; sendFields sends its argument map.
     */
    val textManager = MusicTextManager()

    init {
        // Everything else waits on this lookup, because the subscription below only runs once
        // completeDevice has a value.
        execute(serviceRepository.getSavantDevice(arguments.serviceArgs.deviceIdentifier)) {
            copy(completeDevice = it)
        }

        // The page manager and both subscriptions are disposed when the view model is cleared.
        asyncSubscribe(MusicBrowseViewState::completeDevice) { device ->
            pageManager = disposeOnClear(MusicPageManager(
                    device,
                    arguments.node,
                    musicRepo,
                    { setState { copy(nodes = it) } },
                    { setState {
                        // A missing or mistyped submenu entry gives an empty list, and a missing
                        // flag gives false.
                        copy(nodeSubmenu = it.getNodeSubmenu(), displayNowPlaying = it.getDisplayNowPlaying())
                    } }
            ))

            disposeOnClear(musicRepo.observeRefresh(device)
                .filterRefresh(arguments.node.browseQuery)
                    .subscribe {
                        // The event's to value is used as the backstack tag to return to.
                        sendMessage(Message.NavigateBack(it.to))
                    })

            disposeOnClear(contentStateModel.observeDeviceContentStates(device, MUSIC_STATES)
                .subscribe(::routeState))
        }

        selectSubscribe(MusicBrowseViewState::nodes) { nodes ->
            setState {
                // The key is empty when no SINGLE_GRID node exists, as with an empty list.
                copy(backgroundKey = nodes.firstOrNull { it.displayType == MusicNodeDisplayType.SINGLE_GRID }?.artworkKey ?: "")
            }
        }
    }

    /**
     * Only the first node of the reply is checked: a POPUP node raises ShowPopup, and any other
     * reply is dropped. Errors are only logged.
     */
    fun sendAction(node: MusicNode) {
        disposeOnClear(musicRepo.sendRequest(service, node)
                .subscribe({
                    it.nodes.firstOrNull()?.let { node ->
                        if (node.displayType == MusicNodeDisplayType.POPUP) {
                            sendMessage(Message.ShowPopup(node))
                        }
                    }
                },
                { logW(tag, it) { "Error sending music node for action (node=$node)" } }))
    }

    fun sendFields(node: MusicNode) {
        // Other action types do nothing. On success, the reply's nodes replace the whole list.
        if (node.actionType == MusicNodeActionType.SEND_FIELDS || node.actionType == MusicNodeActionType.SEND_FIELDS_POP_BACK) {
            disposeOnClear(musicRepo.sendRequest(service, node, textManager.toArgumentMap())
                    .subscribe(
                        { setState { copy(nodes = it.nodes) } },
                        { logW(tag, it) { "Send fields failed" } }
                    ))
        }
    }

    private fun Map<String, Any?>.getNodeSubmenu(): List<MusicNode> {
        return (this[PARENT_SUBMENU] as? List<*>)?.filterIsInstance<Map<String, Any?>>()?.map { MusicNode.fromMap(it) }
                ?: emptyList()
    }

    // Keeps refreshes aimed elsewhere whose source matches this query exactly, by a trailing '*' prefix, or is "*".
    private fun Observable<SavantMusicRefreshEvent>.filterRefresh(browseQuery: String): Observable<SavantMusicRefreshEvent> {
        // With browseQuery "albums/rock", a refresh from "albums*" to "root" passes and one from
        // "artists*" fails. Any refresh whose to equals "albums/rock" is dropped before the source
        // check.
        return filter { it.to != browseQuery }
        .filter { it.from == "*" || ((it.from.endsWith("*") && browseQuery.startsWith(it.from.substring(0,it.from.length - 1))) || it.from == browseQuery) }
    }

    private fun routeState(stateUpdate: SavantMessages.StateUpdate) {
        when (SavantMessages.getStateName(stateUpdate.state)) {
            // A missing string value resets the URI to empty.
            NOW_PLAYING_URI -> setState { copy(nowPlayingUri = stateUpdate.stringValue ?: "") }
            CURRENT_PAUSE_STATUS -> setState { copy(nowPlayingPauseStatus = stateUpdate.boolValue) }
        }
    }

    private fun Map<String, Any?>.getDisplayNowPlaying(): Boolean {
        return this[DISPLAY_NOW_PLAYING] as? Boolean ?: false
    }

    class Factory(
        private val serviceRepository: Provider<ServiceRepository>,
        private val contentStateModel: Provider<ContentStateModel>,
        private val musicRepo: Provider<MusicRepository>
    ) : InjectableViewModelFactory<MusicBrowseViewModel, MusicBrowseViewState, MusicBrowseArgs> {
        override fun create(initialState: MusicBrowseViewState, arguments: MusicBrowseArgs?): MusicBrowseViewModel {
            // arguments must be non-null here, because the !! throws otherwise.
            return MusicBrowseViewModel(initialState, arguments!!, serviceRepository = serviceRepository.get(), musicRepo = musicRepo.get(), contentStateModel = contentStateModel.get())
        }
    }
}
