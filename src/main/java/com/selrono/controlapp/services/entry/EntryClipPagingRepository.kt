/*
 * Connects the clip factory to an RxJava paged-list pipeline and returns the list with its status
 * streams as a PagingListing. Each status stream follows the newest data source the factory
 * publishes, so events from a discarded source stop flowing. The actual fetching is done by the
 * DataSourceLoading implementation the caller supplies.
 */
package com.selrono.controlapp.services.entry

import androidx.paging.PagedList
import androidx.paging.RxPagedListBuilder

import com.selrono.controlapp.common.paging.PagingListing
import com.selrono.core.cloud.PagedListConnectionResponse
import com.selrono.core.data.entry.VideoClip

import io.reactivex.Observable

class EntryClipPagingRepository(
    var cameraId: String,
    loadingCallback: DataSourceLoading
) {

    companion object {
        private const val ENABLE_PLACEHOLDERS = false
        const val PAGED_LIST_PAGE_SIZE = 10
    }

    private val sourceFactoryPaging = EntryClipPagingDataSourceFactory(cameraId = cameraId, loadingCallback = loadingCallback)

    private val entryClipPagingDataSource = sourceFactoryPaging.entryClipPagingDataSourceObs
    /**
     * Each page, including the first load, holds ten clips, and no placeholders are used for
     * unloaded rows.
     */
    val videoClips: Observable<PagedList<VideoClip>> = RxPagedListBuilder(
        sourceFactoryPaging, PagedList.Config.Builder().apply {
        setEnablePlaceholders(ENABLE_PLACEHOLDERS)
        setPageSize(PAGED_LIST_PAGE_SIZE)
        setInitialLoadSizeHint(PAGED_LIST_PAGE_SIZE)
    }.build()).buildObservable()

    fun entryClips(): PagingListing<VideoClip> {
        // switchMap resubscribes whenever the factory creates a new source and drops the old
        // source's stream.
        val events = entryClipPagingDataSource.switchMap { dataSource -> dataSource.loaderObs }
        val initialDataState = entryClipPagingDataSource.switchMap { dataSource -> dataSource.initialDataStateObs }
        val latestDataState = entryClipPagingDataSource.switchMap { dataSource -> dataSource.latestDataStateObs }
        return PagingListing(videoClips, events, initialDataState, latestDataState)
    }

    fun invalidateDataSource() {
        // This keeps the current filter and lets the paging library build a fresh source. Nothing
        // happens before the first source exists.
        entryClipPagingDataSource.value?.invalidate()
    }

    fun setFilterDates(filter: EntryFilter) {
        sourceFactoryPaging.setFilterDates(filter)
    }

    /**
     * The caller implements this interface to run the fetches. loadAfter receives the nextToken of
     * the last loaded clip.
     */
    interface DataSourceLoading {
        fun loadInitial(callback: (PagedListConnectionResponse<VideoClip>) -> Unit)
        fun loadAfter(nextToken: String, callback: (PagedListConnectionResponse<VideoClip>) -> Unit)
    }
}
