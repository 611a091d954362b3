/*
 * Maps each incoming signal to the presenter's view-state stream. The boolean value itself is
 * ignored.
 */
package com.selrono.controlapp.services.entry

import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class ViewStateSwitch(val owner: CallStatesFactory) : Function<Boolean, Observable<EntryCallPresenter.EntryCallViewState>> {
    /**
     * Consecutive duplicates are removed before throttling, so each 100 ms window emits its last
     * distinct state, delivered on the main thread.
     */
    override fun apply(it: Boolean): Observable<EntryCallPresenter.EntryCallViewState> =
            owner.presenter.observe2nViewState()
                    .distinctUntilChanged()
                    .throttleLast(100, TimeUnit.MILLISECONDS)
                    .observeOn(owner.presenter.schedulers.mainThread())

}
