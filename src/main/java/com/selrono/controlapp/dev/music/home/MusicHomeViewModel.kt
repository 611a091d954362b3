/*
 * Drives the music home screen: it loads the device named in the arguments into state, then builds
 * a page manager for the root query whose node lists are copied into state. The carousel manager's
 * callback turns a node into a background artwork key in state. Actions are sent through the music
 * repository, and a popup message is sent when the reply's first node has the popup display type.
 * Both the page manager and the action subscriptions are passed to disposeOnClear.
 */
package com.selrono.controlapp.dev.music.home

import com.selrono.controlapp.dev.music.MusicServiceArgs
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeDisplayType
import com.selrono.controlapp.dev.music.model.MusicRepository
import com.selrono.controlapp.dev.music.utils.MusicCarouselManager
import com.selrono.controlapp.dev.music.utils.MusicPageManager
import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.core.data.service.Service
import com.selrono.data.service.ServiceRepository
import com.selrono.logger.logW
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class MusicHomeViewModel(
    initialState: MusicHomeViewState,
    arguments: MusicServiceArgs,
    serviceRepository: ServiceRepository,
    private val musicRepo: MusicRepository
) : BaseViewModelArgs<MusicHomeViewState, MusicServiceArgs>(initialState, arguments) {

    companion object {
        /**
         * Query string passed to the page manager built in init.
         */
        private const val ROOT_QUERY = "getRoot"
    }

    val service: Service = arguments.requestService
    /**
     * Stays null until the device has loaded and init's subscription builds a manager; only this
     * class can set it.
     */
    var pageManager: MusicPageManager? = null
        private set
    val carouselManager = MusicCarouselManager { node, page ->
        updateBackground(node)
    }

    init {
        // The device load runs first; its Async result goes into completeDevice, which the
        // subscription below waits on.
        execute(serviceRepository.getSavantDevice(arguments.deviceIdentifier)) {
            copy(completeDevice = it)
        }

        // The page manager needs the loaded device, so it is built here rather than at
        // construction; each time this runs, the field gets a new manager.
        asyncSubscribe(MusicHomeViewState::completeDevice) { device ->
            pageManager = disposeOnClear(MusicPageManager(device, ROOT_QUERY, musicRepo, {
                // Each node list the manager reports replaces nodes in state.
                setState { copy(nodes = it) }
            }))
        }
    }

    fun setEditMode(editing: Boolean) {
        setState { copy(editMode = editing) }
    }

    fun sendAction(node: MusicNode) {
        disposeOnClear(musicRepo
            .sendRequest(service, node)
            .subscribe({ results ->
                // Show a popup when the first returned node asks for one
                val firstNode = results.nodes.firstOrNull()
                if (firstNode != null && firstNode.displayType == MusicNodeDisplayType.POPUP) {
                    sendMessage(Message.ShowPopup(firstNode))
                }
            }, { e ->
                logW(tag, e) { "Error sending music node for action (node=$node)" }
            })
        )
    }

    private fun updateBackground(parent: MusicNode) {
        val bg = carouselManager.getArtworkKey(parent)
        setState {
            copy(backgroundKey = bg)
        }
    }

    class Factory(
        private val serviceRepository: Provider<ServiceRepository>,
        private val musicRepo: Provider<MusicRepository>
    ) : InjectableViewModelFactory<MusicHomeViewModel, MusicHomeViewState, MusicServiceArgs> {

        override fun create(initialState: MusicHomeViewState, arguments: MusicServiceArgs?): MusicHomeViewModel {
            // arguments must be non-null, because the !! throws NullPointerException otherwise.
            return MusicHomeViewModel(initialState, arguments!!, serviceRepository.get(), musicRepo.get())
        }
    }

    sealed class Message {
        data class ShowPopup(val node: MusicNode): Message()
    }
}
