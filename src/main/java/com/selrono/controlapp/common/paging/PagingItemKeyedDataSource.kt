package com.selrono.controlapp.common.paging

import androidx.paging.ItemKeyedDataSource

import com.selrono.elements.data.DataState
import com.selrono.elements.data.NetworkState

import io.reactivex.subjects.PublishSubject

/*
 * An extension of [ItemKeyedDataSource] that publishes loader visibility and the data states
 * of the initial and latest loads.
 */

abstract class PagingItemKeyedDataSource<K, V> : ItemKeyedDataSource<K, V>() {

    /**
     * The two states pushed on loaderObs to show or hide the loading indicator.
     */
    enum class LoaderMode { SHOW, HIDE }

    /**
     * PublishSubject replays nothing, so a subscriber sees only values emitted after it
     * subscribes. Subscribe before a load starts or its states are lost.
     */
    public val loaderObs: PublishSubject<LoaderMode> = PublishSubject.create()
    /**
     * Nothing in this class emits on these subjects; subclasses push the states from their own
     * load calls.
     */
    public val initialDataStateObs: PublishSubject<DataState> = PublishSubject.create()
    /**
     * The initial load reports a DataState while later loads report a NetworkState.
     */
    public val latestDataStateObs: PublishSubject<NetworkState> = PublishSubject.create()

    /*
     * Override this function to handle what you need to do in case your initial API call fails.
     * Ex: Show a failure dialog.
     */
    open fun handleInitialFailure(responseCode: Int, response: String){}

    /*
     * Override this function to handle what you need to do in case your latest API call fails.
     * Ex: Show a failure dialog.
     */
    open fun handleLatestFailure(responseCode: Int, response: String){}

    /*
     * Override this function to handle what you need to do to your [List<V>] object when you get your list back.
     *   [callback] -> The initial load's [LoadInitialCallback].
     */
    open fun handleInitialSuccess(response: List<V>, callback: LoadInitialCallback<V>){}

    /*
     * Override this function to handle what you need to do to your [List<V>] object when you get your list back.
     *   [callback] -> The latest load's [LoadCallback]
     */
    open fun handleLatestSuccess(response: List<V>, callback: LoadCallback<V>){}
}
