/*
 * Bundles an observable paged list with optional loader-mode and load-state observables.
 */
package com.selrono.controlapp.common.paging

import androidx.paging.PagedList

import com.selrono.elements.data.DataState
import com.selrono.elements.data.NetworkState

import io.reactivex.Observable

/**
 * Only pagedList is required; the three state streams may be null.
 */
data class PagingListing<T>(
        val pagedList: Observable<PagedList<T>>,
        val loaderModeObs: Observable<PagingItemKeyedDataSource.LoaderMode>?,
        val initialDataStateObs: Observable<DataState>?,
        val latestDataStateObs: Observable<NetworkState>?
)
