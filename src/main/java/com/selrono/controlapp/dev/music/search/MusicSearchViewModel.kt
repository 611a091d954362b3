/*
 * Backs a music search screen. It loads the device, then builds a page manager for recents and a
 * refresh listener. It also fetches an initial "search" page for recents, services and filters.
 * Changes to query, filter or services go into a subject that shows loading at once and sends the
 * request after 500 ms of quiet. Each send disposes the previous subscription of its kind, so only
 * the latest search or recents response updates state.
 */
package com.selrono.controlapp.dev.music.search

import android.util.Log
import com.selrono.controlapp.dev.music.MusicServiceArgs
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicRepository
import com.selrono.controlapp.dev.music.utils.MusicPageManager
import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.core.data.service.Service
import com.selrono.data.service.ServiceRepository
import com.selrono.logger.logD
import com.selrono.logger.logW
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.moveItem
import com.evrino.mvi.extensions.updateItems
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Provider

class MusicSearchViewModel(
    initialState: MusicSearchViewState,
    arguments: MusicServiceArgs,
    serviceRepository: ServiceRepository,
    private val musicRepo: MusicRepository
) : BaseViewModelArgs<MusicSearchViewState, MusicServiceArgs>(initialState, arguments) {
    /**
     * Stays null until completeDevice is first delivered to the asyncSubscribe block.
     */
    var pageManager: MusicPageManager? = null
    private var recentsDisposable: Disposable? = null
    private var searchDisposable: Disposable? = null
    /**
     * Gets one request for each change of query, filter or services; distinctUntilChanged then
     * drops a request equal to the one before it.
     */
    private val searchStream = PublishSubject.create<MusicSearchRequest>()
    private val service: Service = arguments.requestService

    init {
        execute(serviceRepository.getSavantDevice(arguments.deviceIdentifier)) { copy(
            completeDevice = it
        ) }

        asyncSubscribe(MusicSearchViewState::completeDevice) {
            pageManager = disposeOnClear(MusicPageManager(it, "search", musicRepo, { nodes ->
                setState { copy(recents = nodes) }
            }) { screenArgs ->
                setState {
                    // DONE_SERVICE_ITEM is appended after the parsed services, so it always sits
                    // at the end of the list.
                    copy(
                        services = screenArgs.getServices() + DONE_SERVICE_ITEM,
                        filters = screenArgs.getFilters()
                    )
                }
            })

            disposeOnClear(musicRepo.observeRefresh(it).subscribe { event ->
                withState { state ->
                    logD(tag) { "Refresh received $event (requestId=${state.request.id})" }
                    // Only a refresh whose target ids include the current request id resends it,
                    // and that resend skips the debounce.
                    if (event.to.contains(state.request.id)) sendSearchRequest(state.request)
                }
            })
        }

        // Runs at construction using the service from the arguments, without waiting for the
        // device to load.
        sendRecentsRequest()

        // Only active service ids are sent, in list order. For example, services A (active) and B
        // (inactive) give ["A"]. Reordering active services therefore produces a new request.
        selectSubscribe(MusicSearchViewState::query, MusicSearchViewState::filter, MusicSearchViewState::services) { query, filter, services ->
            searchStream.onNext(MusicSearchRequest(query, filter, services.filter { it.active }.map { it.id }))
        }

        // Show loading immediately, but only fire the request once typing settles
        disposeOnClear(searchStream.distinctUntilChanged()
            .doOnNext { setState { copy(results = emptyList(), loading = true, request = it) } }
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribe { request ->
                logD(tag) { "Sending new search request $request"}
                sendSearchRequest(request)
            })
    }

    private fun sendRecentsRequest() {
        recentsDisposable?.dispose()
        recentsDisposable = musicRepo.sendRequest(
            service,
            "search"
        ).subscribe({ results ->
            setState {
                copy(
                    recents = results.nodes,
                    services = results.screenArguments.getServices() + DONE_SERVICE_ITEM,
                    loading = false,
                    filters = results.screenArguments.getFilters()
                )
            }
        }) { e ->
            setState { copy(loading = false) }
            logW(tag, e) { "Error fetching music data" }
        }
    }

    private fun sendSearchRequest(request: MusicSearchRequest) {
        searchDisposable?.dispose()
        searchDisposable = when {
            // A blank query, a blank filter or no active service clears results without a network
            // call. The stored null leaves nothing to dispose on the next send.
            request.query.isBlank() || request.filter.isBlank() || request.services.isEmpty() -> {
                setState { copy(results = emptyList(), loading = false) }
                null
            }
            else -> musicRepo.sendRequest(
                service,
                "search",
                arguments = request.toMap()
            ).subscribe({ results ->
                setState {
                    copy(
                        results = results.nodes,
                        loading = !results.screenArguments.isSearchReady()
                    )
                }
            }) { e ->
                setState { copy(results = emptyList(), loading = false) }
                Log.w(tag, "Error fetching music data", e)
            }
        }
    }

    /**
     * The search and recents subscriptions are held in fields rather than registered with
     * disposeOnClear, so they are disposed here.
     */
    override fun onCleared() {
        super.onCleared()
        searchDisposable?.dispose()
        recentsDisposable?.dispose()
    }

    fun updateQuery(query: String) {
        setState { copy(query = query) }
    }

    fun updateFilter(filter: String) {
        setState { copy(filter = filter) }
    }

    fun showServiceList(visible: Boolean) {
        setState { copy(showServices = visible) }
    }

    fun reorderService(fromIndex: Int, toIndex: Int) {
        setState { copy(services = services.moveItem(fromIndex, toIndex)) }
    }

    fun toggleService(service: MusicSearchService) {
        // The last active service cannot be switched off
        setState ({ state -> state.services.count { it.active } != 1 || !service.active }) {
            copy(services = services.updateItems({ it.id == service.id }) { copy(active = !active) })
        }
    }

    fun sendAction(node: MusicNode) {
        // Each action gets its own subscription kept until the view model is cleared, so several
        // actions can be in flight at once.
        disposeOnClear(musicRepo.sendRequest(
            service,
            node
        ).subscribe({
            logD(tag) { "Action completed for $node (results=$it)" }
        }) {
            logW(tag, it) { "Error sending music node for action (node=$node)" }
        })
    }

    /**
     * A missing or non-Boolean value counts as not ready.
     */
    private fun Map<String, Any?>.isSearchReady() = get(SEARCH_READY) as? Boolean ?: false

    /**
     * Non-map entries, and maps for which fromMap returns null, are dropped. A missing or non-list
     * value gives an empty list.
     */
    private fun Map<String, Any?>.getServices() =
        (get(SERVICES) as? List<*>)?.filterIsInstance<Map<*,*>>()?.mapNotNull { MusicSearchService.fromMap(it) }
            ?: emptyList()

    /**
     * Non-string entries are dropped. A missing or non-list value gives an empty list.
     */
    private fun Map<String, Any?>.getFilters(): List<String> =
        (get(FILTERS) as? List<*>)?.filterIsInstance<String>()
            ?: emptyList()

    class Factory(
        private val serviceRepository: Provider<ServiceRepository>,
        private val musicRepo: Provider<MusicRepository>
    ) : InjectableViewModelFactory<MusicSearchViewModel, MusicSearchViewState, MusicServiceArgs> {
        override fun create(
            initialState: MusicSearchViewState,
            arguments: MusicServiceArgs?
        ) = MusicSearchViewModel(initialState, arguments!!, serviceRepository.get(), musicRepo.get())
    }

    companion object {
        private const val SEARCH_QUERY = "search"
        private const val SERVICES = "services"
        private const val FILTERS = "filters"
        private const val SEARCH_READY = "searchReady"
        private const val DELETE_ACTION = "delete"
        // Trailing entry appended to the service list
        internal val DONE_SERVICE_ITEM = MusicSearchService("done", "done", false, "done")
    }
}
