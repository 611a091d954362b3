/*
 * Combines the settings cache and the cloud to get login info, runs the cloud login, and
 * republishes bus auth events as an Observable. Work is subscribed on the IO scheduler.
 */
package com.selrono.data.localclient

import com.selrono.control.events.systemstatus.LocalClientAuthEvent
import com.selrono.data.async.AppSchedulers
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class LocalClientRepository(
    private val cloud: LocalClientCloudDataSource,
    private val cache: LocalClientCacheDataSource,
    private val schedulers: AppSchedulers,
    bus: Bus
) {
    private val localClientAuth: PublishSubject<LocalClientAuthEvent> = PublishSubject.create()

    init {
        bus.register(object {
            @Subscribe
            fun onLocalClientAuthEvent(event: LocalClientAuthEvent) {
                localClientAuth.onNext(event)
            }
        })
    }

    /**
     * Concat subscribes to the cache first and asks the cloud only when the cache completes empty.
     * A cloud result is cached before it is passed on. If neither source emits, the Single yields
     * info with empty fields, and cloud errors surface as Single errors.
     */
    fun getClientLoginInfo(hostSecret: String, hostEnvironment: String): Single<LocalClientLoginInfo> {
        return Maybe.concat(
            cache.getClientLoginInfo(hostSecret, hostEnvironment),
            cloud.getClientLoginInfo(hostSecret, hostEnvironment).doOnSuccess {
                cache.cacheClientID(it)
            }
        ).first(LocalClientLoginInfo()).subscribeOn(schedulers.io)
    }

    fun loginClient(clientID: String, hostSecret: String): Completable {
        return cloud.loginClient(clientID, hostSecret).subscribeOn(schedulers.io)
    }

    fun observeAuthEvents(): Observable<LocalClientAuthEvent> {
        return localClientAuth
    }
}
