/*
 * Turns each HostInfo into an Observable of login info fetched with its host secret and
 * environment; the Observable return type suits RxJava's flatMap.
 */
package com.selrono.controlapp.launch

import com.selrono.data.localclient.LocalClientLoginInfo
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class LoginInfoMapper(private val manager: LocalClientManager): Function<LocalClientManager.HostInfo, Observable<LocalClientLoginInfo>> {
    override fun apply(t: LocalClientManager.HostInfo): Observable<LocalClientLoginInfo> {
        return manager.localClientRepository.getClientLoginInfo(t.hostSecret, t.hostEnvironment)
                .toObservable()
    }
}
