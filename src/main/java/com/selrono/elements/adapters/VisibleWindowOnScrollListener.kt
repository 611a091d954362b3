/*
 * Turns RecyclerView scroll callbacks into throttled reports of the first and last visible adapter
 * positions. onScrolled pushes each event into a subject, and the chain keeps the latest event per
 * throttle window. It then switches to the main thread, reads the layout manager's visible range
 * and drops a range equal to the previous one. The listener is called only while the owner's
 * lifecycle is at least CREATED. The subscription starts at construction and is disposed on
 * ON_DESTROY, when the lifecycle observer also removes itself.
 */
package com.selrono.elements.adapters

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit

class VisibleWindowOnScrollListener(
    lifecycleOwner: LifecycleOwner,
    throttleMillis: Long = 250,
    unit: TimeUnit = TimeUnit.MILLISECONDS,
    private val listener: (firstVisibleIndex: Int, lastVisibleIndex: Int) -> Unit
) : RecyclerView.OnScrollListener() {

    private val scrollStream: Subject<ScrollEvent> = PublishSubject.create()
    private val disposable: Disposable = scrollStream
        .throttleLatest(throttleMillis, unit)
        .observeOn(AndroidSchedulers.mainThread())
        .map { (recyclerView) ->
            val layoutManager = recyclerView.layoutManager
            // A RecyclerView without a layout manager yields the window -1..-1, which is compared
            // against the previous window like any other range.
            if (layoutManager != null) {
                VisibleWindow(
                    firstVisibleIndex = getFirstVisibleIndex(layoutManager),
                    lastVisibleIndex = getLastVisibleIndex(layoutManager)
                )
            } else {
                VisibleWindow(firstVisibleIndex = -1, lastVisibleIndex = -1)
            }
        }
        .distinctUntilChanged()
        .subscribe { (firstVisibleIndex, lastVisibleIndex) ->
            if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                listener.invoke(firstVisibleIndex, lastVisibleIndex)
            }
        }

    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @Suppress("unused")
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                disposable.dispose()
                lifecycleOwner.lifecycle.removeObserver(this)
            }
        })
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        scrollStream.onNext(ScrollEvent(recyclerView, dx, dy))
    }

    /**
     * Staggered grids report one position per span, so the smallest across spans is taken, or 0 if
     * the array is empty; any other manager type throws.
     */
    private fun getFirstVisibleIndex(manager: RecyclerView.LayoutManager): Int = when (manager) {
        is StaggeredGridLayoutManager -> manager.run { findFirstVisibleItemPositions(null).min() }
            ?: 0
        is LinearLayoutManager -> manager.findFirstVisibleItemPosition()
        else -> throw IllegalArgumentException("Unknown layout manager $manager")
    }

    /**
     * Mirrors the first-index lookup, taking the largest position across spans.
     */
    private fun getLastVisibleIndex(manager: RecyclerView.LayoutManager): Int = when (manager) {
        is StaggeredGridLayoutManager -> manager.run { findLastVisibleItemPositions(null).max() }
            ?: 0
        is LinearLayoutManager -> manager.findLastVisibleItemPosition()
        else -> throw IllegalArgumentException("Unknown layout manager $manager")
    }

    private data class ScrollEvent(val recyclerView: RecyclerView, val dx: Int, val dy: Int)

    /**
     * Data-class equality lets distinctUntilChanged suppress a report when neither index moved.
     */
    private data class VisibleWindow(
        val firstVisibleIndex: Int,
        val lastVisibleIndex: Int
    )
}
