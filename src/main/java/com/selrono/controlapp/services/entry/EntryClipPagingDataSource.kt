/*
 * Serves pages of video clips to the paging library by handing each fetch to a DataSourceLoading
 * callback. It reports progress through the loader, initial-state and latest-state streams of
 * PagingItemKeyedDataSource. loadInitial requests the first page. Each later page is chained
 * through the nextToken of the last loaded clip, which getKey returns and loadAfter passes back to
 * the callback.
 */
package com.selrono.controlapp.services.entry

import com.selrono.controlapp.common.paging.PagingItemKeyedDataSource
import com.selrono.core.data.entry.VideoClip
import com.selrono.elements.data.DataState
import com.selrono.elements.data.NetworkState

class EntryClipPagingDataSource(
    val filter: EntryFilter,
    var cameraId: String,
    private var loadingCallback: EntryClipPagingRepository.DataSourceLoading
) : PagingItemKeyedDataSource<String, VideoClip>() {

    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<VideoClip>) {
        loaderObs.onNext(LoaderMode.SHOW)

        // The response arrives asynchronously, and both the success and failure handlers hide the
        // loader again.
        loadingCallback.loadInitial { response ->
            if (response.isSuccessful) {
                handleInitialSuccess(response.items, callback)
            } else {
                handleInitialFailure(response.responseCode, response.response)
            }
        }
    }

    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<VideoClip>) {
    }

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<VideoClip>) {
        // When the key is empty, no request is made and the latest-state stream is left unchanged.
        if (params.key.isNotEmpty()) {
            latestDataStateObs.onNext(NetworkState.LOADING)

            loadingCallback.loadAfter(params.key) { response ->
                if (response.isSuccessful) {
                    handleLatestSuccess(response.items, callback)
                } else {
                    handleLatestFailure(response.responseCode, response.response)
                }
            }
        }
    }

    /**
     * The key of the last clip in the list becomes params.key in the next loadAfter call.
     */
    override fun getKey(item: VideoClip): String = item.nextToken

    override fun handleInitialSuccess(response: List<VideoClip>, callback: LoadInitialCallback<VideoClip>) {
        loaderObs.onNext(LoaderMode.HIDE)

        // An empty first page is reported as Empty rather than Success, so observers can tell "no
        // clips" apart from "loaded clips".
        if (response.isEmpty()) {
            initialDataStateObs.onNext(DataState.Empty)
        } else {
            initialDataStateObs.onNext(DataState.Success)
        }

        // The list starts at position 0 and its total count equals the page size, so a first page
        // of ten clips declares exactly ten items.
        callback.onResult(response, 0, response.size)
    }

    override fun handleInitialFailure(responseCode: Int, response: String) {
        loaderObs.onNext(LoaderMode.HIDE)
        initialDataStateObs.onNext(DataState.Error(responseCode, response))
    }

    override fun handleLatestSuccess(response: List<VideoClip>, callback: LoadCallback<VideoClip>) {
        callback.onResult(response)
        loaderObs.onNext(LoaderMode.HIDE)
        latestDataStateObs.onNext(NetworkState.LOADED)
    }

    override fun handleLatestFailure(responseCode: Int, response: String) {
        loaderObs.onNext(LoaderMode.HIDE)
        latestDataStateObs.onNext(NetworkState.error(response))
    }
}
