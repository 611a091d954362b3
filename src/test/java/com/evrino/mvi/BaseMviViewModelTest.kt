/*
 * Two selectSubscribe listeners in a small LoadViewModel record every count and load value they
 * receive, and each test drives the view model through set or load and compares those lists with
 * the expected sequence. The count listener sets a new state when it receives 1, so one test
 * covers a state set while another is being delivered. The last test gets the view model from a
 * ViewModelProvider, so that clearing the store clears the view model.
 */
package com.evrino.mvi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** State updates of a view model (order, pure reducers) and the Async stages that execute records. */
class BaseMviViewModelTest {

    private data class LoadState(val count: Int = 0, val load: Async<Int> = Uninitialized) : MviState

    private class LoadViewModel(debug: Boolean = false) : BaseMviViewModel<LoadState, MviArgs?>(LoadState(), null, debug) {
        val counts = mutableListOf<Int>()
        val loads = mutableListOf<Async<Int>>()

        init {
            // The first test expects 0 first, so the initial state reaches this listener when it
            // subscribes; setting count = 10 while 1 is delivered yields the expected 0, 1, 10.
            selectSubscribe(LoadState::count) { if (it == 1) setState { copy(count = 10) }; counts.add(it) }
            selectSubscribe(LoadState::load) { loads.add(it) }
        }

        fun set(reducer: LoadState.() -> LoadState) = setState(reducer)
        /**
         * The reducer puts each Async stage that execute reports into load, so the listener sees
         * every stage in turn.
         */
        fun load(source: Single<Int>) = source.execute { copy(load = it) }
        fun load(source: Observable<Int>) = source.execute { copy(load = it) }
    }

    @Test
    fun statesArePublishedInTheOrderTheyAreSet() {
        val vm = LoadViewModel()
        vm.set { copy(count = 1) }
        // the state set while count = 1 was being delivered comes after it
        assertEquals(listOf(0, 1, 10), vm.counts)
        assertEquals(10, vm.withState { it.count })

        // in debug mode a reducer that gives another state on its second run is refused
        var runs = 0
        val debug = LoadViewModel(debug = true)
        // The reducer gives count 2 on its first run and 3 on its second because runs grows with
        // each call; the exception, and the count still at 0 afterwards, show the state was not
        // applied.
        assertEquals(IllegalStateException::class.java, runCatching { debug.set { copy(count = 2 + runs++) } }.exceptionOrNull()?.javaClass)
        assertEquals(0, debug.withState { it.count })
    }

    @Test
    fun executeRecordsLoadingThenSuccessOrFail() {
        val vm = LoadViewModel()
        vm.load(Single.just(5))
        val error = IllegalStateException("offline")
        vm.load(Single.error(error))
        // Each load adds Loading and then its outcome; the leading Uninitialized is the initial
        // value delivered on subscribe.
        assertEquals(listOf(Uninitialized, Loading(), Success(5), Loading(), Fail<Int>(error)), vm.loads)
        val fail = vm.withState { it.load }
        assertSame(error, (fail as Fail).error)
        // Invoking a Fail gives null, since a failed load holds no value.
        assertNull(fail())
    }

    @Test
    fun observableExecuteGivesASuccessPerValueUntilTheViewModelIsCleared() {
        val store = ViewModelStore()
        // Creating the view model through the provider ties it to store, so store.clear() clears
        // it.
        val vm = ViewModelProvider(store, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = LoadViewModel() as T
        }).get(LoadViewModel::class.java)
        val source = PublishSubject.create<Int>()
        vm.load(source)
        source.onNext(1)
        source.onNext(2)
        // Only one Loading comes before the values: the subscription starts it, and each onNext
        // then adds a Success.
        assertEquals(listOf(Uninitialized, Loading(), Success(1), Success(2)), vm.loads)

        store.clear()
        // Clearing the view model ends its subscription, so the subject has no observer left,
        // while the last recorded state stays Success(2).
        assertFalse(source.hasObservers())
        assertEquals(Success(2), vm.withState { it.load })
    }
}
