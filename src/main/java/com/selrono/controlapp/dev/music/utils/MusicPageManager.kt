package com.selrono.controlapp.dev.music.utils

import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeDisplayType
import com.selrono.controlapp.dev.music.model.MusicRepository
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.service.Service
import com.selrono.logger.logD
import com.selrono.logger.logW
import com.evrino.mvi.extensions.appendAt
import com.evrino.mvi.extensions.insertAt
import com.evrino.mvi.extensions.moveItem
import com.evrino.mvi.extensions.removeItem
import com.evrino.mvi.util.ValueSuppressor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

/**
 * A class that handles fetching data from a [MusicRepository] and updating a list of [MusicNode]s
 * based on a visible index range.
 *
 * NOTE: This class is NOT thread safe! All the properties and functions must be called from the same
 * thread.
 */
class MusicPageManager(
  device: SavantDevice,
  private val query: String,
  private val node: MusicNode? = null,
  private val musicRepo: MusicRepository,
  private val nodeListener: (List<MusicNode>) -> Unit,
  private val screenArgListener: ((screenArguments: Map<String, Any?>) -> Unit)? = null
) : Disposable {

  companion object {
    /**
     * Shared by every instance; it turns on the lazy log messages in all of them.
     */
    var DEBUG = false
    private val TAG = MusicPageManager::class.java.simpleName

    /**
     * A page shorter than this marks the end of the list in updateState.
     */
    val PAGE_SIZE = 50

    /**
     * Special value appended to the list sent to the [nodeListener] so the UI shows the
     * [MusicNodeDisplayType.PAGE_LOADING] node while the next page is being loaded.
     */
    private val LOADING_NODE = MusicNode(displayType = MusicNodeDisplayType.PAGE_LOADING)
  }

  /**
   * Convenience constructor for the case where we want to treat the [node] as the currently
   * displayed page.
   */
  constructor(
    device: SavantDevice,
    node: MusicNode,
    musicRepo: MusicRepository,
    nodeListener: (List<MusicNode>) -> Unit,
    screenArgListener: ((screenArguments: Map<String, Any?>) -> Unit)?
  ) : this(device, node.query, node, musicRepo, nodeListener, screenArgListener)

  /**
 * Convenience constructor for the case where only the [query] is used and no [node] will be passed
 * in requests.
 */
  constructor(
    device: SavantDevice,
    query: String,
    musicRepo: MusicRepository,
    listener: (List<MusicNode>) -> Unit,
    screenArgListener: ((screenArguments: Map<String, Any?>) -> Unit)? = null
  ) : this(device, query, null, musicRepo, listener, screenArgListener)

  /**
   * The center index of the current window that is visible to the user. Will get updated
   * via [updateVisibleWindow] calls from the outside.
   */
  private var centerIndex = 0

  /**
   * The [Service] requests are sent to.
   */
  private val service: Service = device.firstService

  /**
   * Disposables created locally by this class
   */
  private val disposables = CompositeDisposable()

  /**
   * The last list of nodes delivered to the [nodeListener].
   */
  private var nodes: List<MusicNode> = emptyList()

  /**
   * Ensures nodes are not updated during the suppression period after move/delete events sent.
   */
  private val nodeLatch: ValueSuppressor<List<MusicNode>> = ValueSuppressor(5000L) { nodes -> setNodes(nodes) }

  /**
   * A set of offsets that are currently being loaded to prevent double requests.
   */
  private val loadingOffsets = HashSet<Int>()

  /**
   * A dirty set of offsets that will have a high foreground priority to be refreshed so the user
   * is not seeing stale data.
   *
   * Offsets added to this set will be due to prior calls to [refresh] which invalidated
   * existing data. When the scroll position is updated to a region where a dirty offset is visible
   * then the data should be reloaded to keep the state up to date.
   *
   * All offsets added to this will be removed when we call [reloadInitialData]
   */
  private val dirtyOffsets = ArrayList<Int>()

  /**
   * The last item index at which the server has reported there are no more items. Starts at max
   * integer value so loads are not blocked until the end of the list is known.
   *
   * Set to max integer value on every [refresh] and loading of initial data.
   */
  private var lastItemIndex = Integer.MAX_VALUE

  /**
   * Listens for refresh events from the repository so we can reset the state when new data has
   * been loaded.
   *
   * Manually calling [refresh] will already reset the state.
   */
  private val refreshDisposable: Disposable

  /**
   * The loaded nodes, held by the [nodeLatch] so updates can be suppressed.
   */
  private var state: List<MusicNode>
    get() = nodeLatch.value ?: emptyList()
    set(value) {
      nodeLatch.value = value
    }

  init {
    // The request for offset 0 starts before the constructor finishes, and nodeListener is called
    // from here with just the loading node.
    loadOffset(0)
    refreshDisposable = musicRepo.observeRefresh(device)
      .filter {
        // With no node, refresh events are matched against the query; otherwise they are matched
        // against the node's browseQuery.
        if (node == null && it.to == query) true
        else it.to == node?.browseQuery
      }
      .subscribe {
        log { it.toString() }
        refresh()
      }
  }

  /**
   * Update the [nodes] with [value] then call [notifyListener] with the updated nodes.
   */
  private fun setNodes(value: List<MusicNode>) {
    this.nodes = value
    notifyListener(value)
  }

  /**
   * Update the visible window to the range [firstVisibleIndex] to [lastVisibleIndex].
   *
   * This function will also cause loads at the appropriate offsets when the visible window
   * gets within two window spans of the end of the known list or of a dirty page.
   */
  fun updateVisibleWindow(firstVisibleIndex: Int, lastVisibleIndex: Int) {
    // A single visible item (first == last) gives a span of 0. centerIndex is still updated before
    // the early return.
    val itemCount = lastVisibleIndex - firstVisibleIndex // span of the visible window
    centerIndex = (itemCount / 2) + firstVisibleIndex // center index on the screen

    // ignore empty visible ranges
    if (itemCount == 0) {
      return
    }

    // how far the bottom of the visible window is from the bottom of the list
    val bottomDistance = state.size - lastVisibleIndex

    log {
      "Visible window first=$firstVisibleIndex last=$lastVisibleIndex bottomDist=$bottomDistance dirtyOffsets=$dirtyOffsets lastItemIndex=$lastItemIndex"
    }

    // once the server has reported the last item there is nothing more to load
    val wantMoreData = bottomDistance >= 0 && bottomDistance / itemCount < 2 && state.lastIndex != lastItemIndex
    if (wantMoreData) {
      loadOffset(state.size)
    }

    // handle loading dirty pages
    dirtyOffsets.forEach { offset ->
      // how far the top of the window is from the bottom of the dirty page
      val topInnerDistance = firstVisibleIndex - (offset + PAGE_SIZE)

      // how far the bottom of the window is from the top of the dirty page
      val bottomInnerDistance = offset - lastVisibleIndex

      // load the dirty page when it is near either edge of the visible region or overlaps it
      val keepDirtyPage = (topInnerDistance >= 0 && topInnerDistance / itemCount < 2) ||
          (bottomInnerDistance >= 0 && bottomInnerDistance / itemCount < 2) ||
          (topInnerDistance < 0 && bottomInnerDistance < 0) // dirty page overlaps the visible window

      // dirtyOffsets is changed only in the load callback, which observeOn posts to the main
      // thread later, not during this loop.
      if (keepDirtyPage) {
        loadOffset(offset)
      }
    }
  }

  /**
   * Clear all data and start fetching the current page again.
   */
  fun refresh() {
    // This also disposes any pending move or delete request subscriptions, because those are added
    // to the same composite.
    disposables.clear()
    loadingOffsets.clear()
    dirtyOffsets.clear()
    lastItemIndex = Integer.MAX_VALUE // reset index to reload pages if user scrolls up after refresh

    var refreshStartOffset = centerIndex - (PAGE_SIZE / 2) // start 1/2 a page above current scroll position
    if (refreshStartOffset < 0) { // don't try loading offsets less than 0
      refreshStartOffset = 0
    }

    loadingOffsets.add(refreshStartOffset) // lock off the initial load region to prevent double load

    // remove the items after the current window so they do not display till fresh data is loaded
    state = state.subList(0, Math.min(refreshStartOffset + PAGE_SIZE, state.size))
    // The displayed nodes are trimmed directly as well, because they can differ from the state
    // after a local move or delete.
    setNodes(nodes.subList(0, Math.min(PAGE_SIZE + refreshStartOffset, nodes.size)))

    // add all pages between the refresh start offset and the previous start offset (offset 0)
    // to the dirty set so they will be refreshed when the user scrolls to them
    var dirtyIndex = refreshStartOffset
    // Example: refreshStartOffset 105 marks 55, 5 and 0 dirty. The last step is clamped to 0, so
    // the first two dirty pages can overlap instead of lining up on PAGE_SIZE multiples.
    while (dirtyIndex > 0) {
      dirtyIndex = (dirtyIndex - PAGE_SIZE).coerceAtLeast(0)
      dirtyOffsets.add(dirtyIndex)
    }

    log {
      "Refresh centerIndex=$centerIndex refreshStart=$refreshStartOffset dirtyOffsets=$dirtyOffsets"
    }

    musicRepo.sendRequest(service, query, node, arguments = null, offset = refreshStartOffset, limit = PAGE_SIZE)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ results ->
        screenArgListener?.invoke(results.screenArguments)

        // An empty page at offset 0 is not an error. It goes to updateState and marks the list as
        // having no items.
        if (results.nodes.isEmpty() && refreshStartOffset != 0) {
          // If no items got returned and we were beyond the first page, then the server sent us
          // beyond the end of the list. Try reloading the initial page to reset the user back to
          // the top of the list.
          reloadInitialData()
        } else {
          // The offset is removed before updateState so that, if the new state reaches
          // notifyListener, the loading node is not appended for a page that has already arrived.
          loadingOffsets.remove(refreshStartOffset)
          updateState(refreshStartOffset, results.nodes)
        }
      }, {
        logW(TAG, it) { "Failed to refresh data for $refreshStartOffset" }
        // Any refresh failure drops all loaded data and starts again from offset 0.
        reloadInitialData()
      })
      .addTo(disposables)
  }

  /**
   * Moves the node at [fromIndex] to the [toIndex] locally to update the display immediately.
   * Use [notifyNodeMoved] to send a corresponding move request to the server.
   */
  fun moveNode(fromIndex: Int, toIndex: Int) {
    // Only the displayed nodes change here; the loaded state keeps the old order until the server
    // sends new data.
    setNodes(nodes.moveItem(fromIndex, toIndex))
  }

  /**
   * Send a move request to the server for the [node] at the [finalIndex] and start the suppression
   * window to prevent any unexpected changes during the update time.
   */
  fun notifyNodeMoved(node: MusicNode, finalIndex: Int) {
    val moveRequest = mapOf(
      "action" to "move",
      "uid" to node.uid,
      "index" to finalIndex
    )

    musicRepo.sendRequest(service, query, arguments = moveRequest)
      .subscribe({
        log { "Successfully moved ${node.uid} response=${it}" }
      }, {
        logW(TAG, it) { "Error sending move request for ${node.uid}" }
      })
      .addTo(disposables)

    // Suppression starts for the 5000 ms given to nodeLatch, so server-driven state updates do not
    // undo the local move meanwhile.
    nodeLatch.startSuppression()
  }

  /**
   * Removes the node at the given index from the current view state. Use
   * [notifyNodeDeleted] to send a corresponding delete request to the server.
   */
  fun deleteNode(index: Int) {
    setNodes(nodes.removeItem(index))
  }

  /**
   * Send a delete request to the server for the [node] and will start the suppression window
   * to prevent unexpected changes during the update period.
   */
  fun notifyNodeDeleted(node: MusicNode) {
    val deleteRequest = mapOf(
      "action" to "delete",
      "uid" to node.uid
    )

    musicRepo.sendRequest(service, query, arguments = deleteRequest)
      .subscribe({
        log { "Successfully deleted ${node.uid} response=$it" }
      }, {
        logW(TAG, it) { "Error sending delete request for ${node.uid}" }
      })
      .addTo(disposables)

    nodeLatch.startSuppression()
  }

  /**
   * Clear all loading and dirty offsets prior to loading offset zero to restart list at initial
   * position. This should be used only when something has gone wrong and we need to reload the full
   * list; calls from the UI to refresh the list should use [refresh] instead.
   */
  private fun reloadInitialData() {
    disposables.clear()
    loadingOffsets.clear()
    dirtyOffsets.clear()
    lastItemIndex = Integer.MAX_VALUE
    state = emptyList() // clear the loaded state
    // Without this, an active suppression window could hold back the cleared state and the
    // reloaded first page.
    nodeLatch.stopSuppression() // end any active suppression window
    loadOffset(0)
  }

  /**
   * Loads the page starting at [startOffset] if it has not already been loaded or requested. Will
   * call [notifyListener] when the load begins to add the loading node to the data.
   */
  private fun loadOffset(startOffset: Int) {
    // HashSet.add returns false for an offset already pending, so repeated window updates never
    // send duplicate requests.
    val wasAdded = loadingOffsets.add(startOffset) // only add this offset to the state if not already there
    if (wasAdded) {
      log { "loadOffset starting load for startOffset=$startOffset" }
      // Sent before the request so the placeholder appears at once when startOffset equals the
      // current list size.
      notifyListener(nodes) // send updated nodes to listener so it can add the loading node to the data
      musicRepo.sendRequest(service, query, node, arguments = null, offset = startOffset, limit = PAGE_SIZE)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ results ->
          screenArgListener?.invoke(results.screenArguments)
          // A dirty offset is cleared only on success, so a failed reload stays dirty and is
          // retried the next time the window comes near it.
          dirtyOffsets.remove(startOffset)
          // Same ordering as in refresh: clear the loading flag before the state update so the
          // loading node is dropped together with the new data.
          loadingOffsets.remove(startOffset) // stop padding the new data once it has been loaded
          updateState(startOffset, results.nodes)
        }, {
          loadingOffsets.remove(startOffset)
          // The offset was removed first, so this notification drops the loading node. The page
          // can then be requested again.
          notifyListener(nodes) // remove the loading node if load failed
          logW(TAG, it) { "Failed to load data for index $startOffset" }
        })
        .addTo(disposables)
    }
  }

  /**
   * Called once all of the data for the given [offset] is loaded. If the length of the new data is
   * less than the [PAGE_SIZE] then this signals we have reached the end of the
   * available data and will append the [list] and update [lastItemIndex] to prevent additional
   * loads trying to go beyond the final item.
   *
   * If the [list] length is the same size as the [PAGE_SIZE] then the data is inserted
   * at the [offset] location.
   */
  private fun updateState(offset: Int, list: List<MusicNode>) {
    if (list.size < PAGE_SIZE) {
      // Example: 20 items at offset 100 give lastItemIndex 119. An empty page at offset 100 gives
      // 99.
      lastItemIndex = offset - 1 + list.size
      state = state.appendAt(offset, list) // we need to append here when going beyond the end of the list due to dirty pages
    } else {
      state = state.insertAt(offset, list)
    }
    log { "updateState: offset=$offset count=${list.size} lastItemIndex=$lastItemIndex dirtyOffsets=$dirtyOffsets" }
  }

  /**
   * Sends [newList] to the [nodeListener], appending the loading node when the page right after
   * the end of the list is currently being loaded.
   */
  private fun notifyListener(newList: List<MusicNode>) {
    log { "notifyListener: nodes size=${newList.size} updated loadingOffsets=$loadingOffsets" }
    // The loading node is shown only when the pending page starts exactly at the end of the list.
    // Dirty pages loading in the middle show no placeholder.
    if (loadingOffsets.contains(newList.size)) {
      nodeListener(newList.insertAt(newList.size, listOf(LOADING_NODE)))
    } else {
      nodeListener(newList)
    }
  }

  private fun log(message: () -> String) {
    if (DEBUG) logD(TAG, null, message)
  }

  override fun isDisposed(): Boolean {
    // clear() in refresh does not mark the composite disposed, so this becomes true only after
    // dispose().
    return disposables.isDisposed
  }

  override fun dispose() {
    nodeLatch.dispose()
    disposables.dispose()
    // refreshDisposable is kept out of the composite so that clear() in refresh and
    // reloadInitialData never stops listening for refresh events.
    refreshDisposable.dispose()
  }
}
