/*
 * Builds a new clip data source each time the paging library asks for one, giving it the current
 * filter. It publishes that source through a BehaviorSubject so the active instance can be reached
 * later.
 */
package com.selrono.controlapp.services.entry

import androidx.paging.DataSource

import com.selrono.core.data.entry.VideoClip
import com.selrono.utils.DateTimeUtils

import io.reactivex.subjects.BehaviorSubject

class EntryClipPagingDataSourceFactory(
    var filter: EntryFilter = EntryFilter(
        DateTimeUtils.currentDateTime.minusYears(1).toString(),
        DateTimeUtils.currentDateTime.toString()
    ),
    var cameraId: String,
    var loadingCallback: EntryClipPagingRepository.DataSourceLoading
) : DataSource.Factory<String, VideoClip>() {

    val entryClipPagingDataSourceObs = BehaviorSubject.create<EntryClipPagingDataSource>()

    override fun create(): DataSource<String, VideoClip> {
        return EntryClipPagingDataSource(filter, cameraId, loadingCallback).also {
            entryClipPagingDataSourceObs.onNext(it)
        }
    }

    fun setFilterDates(filter: EntryFilter) {
        this.filter = filter
        // The filter is assigned first because invalidating makes the paging library call create
        // again, which reads this.filter.
        entryClipPagingDataSourceObs.value?.invalidate()
    }
}
