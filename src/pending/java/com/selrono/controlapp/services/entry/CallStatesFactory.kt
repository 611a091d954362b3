/*
 * Produces entry call view states once the service connection reports ready. False signals are
 * dropped, and each true signal switches to a fresh view-state stream, replacing the previous one.
 */
package com.selrono.controlapp.services.entry

import io.reactivex.Observable
import nucleus5.presenter.Factory

class CallStatesFactory(val presenter: EntryCallPresenter) : Factory<Observable<EntryCallPresenter.EntryCallViewState>> {

    override fun create(): Observable<EntryCallPresenter.EntryCallViewState> =
            presenter.serviceConnection.observeReady()
                    .filter(ReadyFilter)
                    .switchMap(ViewStateSwitch(owner = this))

}
