/*
 * Sends paged music browse requests for a service and turns each reply into MusicResults, sends
 * fire-and-forget service commands, and streams refresh events from a device's content state. A
 * browse request is built with offset and limit and sent with a reply callback. That callback is
 * bridged into a Single, and disposing the Single removes the listener. The reply is then mapped
 * on the io scheduler, keeping only well-typed screen arguments and map-shaped nodes. fetchSubmenu
 * is sendRequest with an action argument that returns only the nodes.
 */
package com.selrono.controlapp.dev.music.model

import com.selrono.Savant
import com.selrono.control.events.states.media.SavantMusicRefreshEvent
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.service.Service
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.states.ContentStateModel
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray

class MusicRepository(
        private val control: SavantControlFacade,
        private val contentStateModel: ContentStateModel) {

    companion object {
        private const val REFRESH = "refreshLMQ3"

        private const val DEFAULT_PAGE_SIZE = 50

        private const val CLIENT_TYPE_ANDROID = "android"
        private const val CLIENT_TYPE_PANEL = "panel"
    }

    /**
     * Always resolves to CLIENT_TYPE_ANDROID; NONE skips synchronization on first access.
     */
    private val clientType by lazy(LazyThreadSafetyMode.NONE) {
        return@lazy CLIENT_TYPE_ANDROID
    }

    /**
     * Takes the query from the node itself and uses the default paging of offset 0 and limit 50.
     */
    fun sendRequest(service: Service,
                    node: MusicNode,
                    arguments: Map<String, Any>? = null
    ) = sendRequest(service = service, query = node.query, node = node, arguments = arguments)

    fun sendRequest(service: Service,
                    query: String,
                    node: MusicNode? = null,
                    arguments: Map<String, Any>? = null,
                    offset: Int = 0,
                    limit: Int = DEFAULT_PAGE_SIZE,
    ): Single<MusicResults> {
        // The node travels as its toMap form, and a null node sends null.
        val request = SavantMessages.MusicRequest(service, clientType, query, node?.toMap(), arguments)
        request.offset = offset
        request.limit = limit

        // Any reply that is not a MusicResponse fails the Single with IllegalStateException
        // instead of emitting.
        return Single.create<SavantMessages.MusicResponse> { e ->

            Savant.control.sendMessage(request) { response ->
                if (response is SavantMessages.MusicResponse) {
                    e.onSuccess(response)
                } else {
                    e.onError(IllegalStateException("Invalid response type received expected '${SavantMessages.MusicResponse::class.java}' received '${response.javaClass}'"))
                }
            }

            // Disposing before the reply arrives removes the listener registered for this request.
            e.setCancellable {
                Savant.control.removeMessageListener(request)
            }
        }.observeOn(Schedulers.io()).map { response ->
            MusicResults(
                query = query,
                node = node,
                offset = offset,
                limit = limit,
                screenArguments = HashMap<String, Any>(response.screenArguments.size).also {
                    // Entries without a String key, or with a null value, are dropped; for example
                    // {"a":1, 2:"b", "c":null} becomes {"a":1}.
                    response.screenArguments.forEach { (key, value) ->
                        if (key is String && value is Any) {
                            it[key] = value
                        }
                    }
                },
                nodes = buildNodeList(response.nodes)
            )
        }
    }

    /**
     * Sends through the constructor's control facade with no reply handling; arguments default to
     * an empty map.
     */
    fun sendCommand(service: Service, command: String, arguments: Map<Any, Any> = mapOf()) {
        control.sendMessage(SavantMessages.ServiceRequest(service).also {
            it.request = command
            it.requestArguments = arguments
        })
    }

    /**
     * Passes {"action": action} as the request arguments with default paging, then discards
     * everything in the results except the nodes.
     */
    fun fetchSubmenu(service: Service, query: String, action: String = "submenu"): Single<List<MusicNode>> {
        val submenu: Map<String, String> = mapOf("action" to action)

        return sendRequest(
            service = service,
            query = query,
            arguments = submenu
        ).map { it.nodes }
    }

    fun observeRefresh(device: SavantDevice): Observable<SavantMusicRefreshEvent> {
        return contentStateModel.observeDeviceContentState(device, REFRESH, false, true)
            .map { contentState ->
                try {
                    // A malformed or non-array state throws here and is turned into an empty list,
                    // so that update emits nothing.
                    val response = JSONArray(contentState.stringValue)
                    SavantMusicRefreshEvent.parseRefreshEvent(response)
                } catch (e: Exception) {
                    emptyList<SavantMusicRefreshEvent>()
                }
            }.flatMapIterable { it.reversed() }
            .distinctUntilChanged()
    }

    /**
     * Entries that are not maps are skipped silently; for example, [map, "x", map] yields two
     * nodes.
     */
    private fun buildNodeList(data: List<*>): ArrayList<MusicNode> {
        val list = arrayListOf<MusicNode>()
        data.forEach {
            if (it is Map<*, *>) {
                list.add(MusicNode.fromMap(it))
            }
        }
        return list
    }
}
