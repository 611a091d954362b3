/*
 * Exposes home system status events, namely readiness, connection failure, authentication
 * challenges and permission updates, as separate RxJava streams that callers subscribe to.
 */
package com.selrono.data.connection

import com.selrono.control.events.systemstatus.HomeAuthChallengeEvent
import com.selrono.control.events.systemstatus.HomeConnectionFailureEvent
import com.selrono.control.events.systemstatus.HomePermissionUpdateEvent
import com.selrono.control.events.systemstatus.HomeReadyEvent

import io.reactivex.Observable

/**
 * Each method returns a stream of one event type only.
 */
interface HomeConnectionModel {
    fun observeHomeReady(): Observable<HomeReadyEvent>
    fun observeConnectionFailure(): Observable<HomeConnectionFailureEvent>
    fun observeAuthChallengeEvent(): Observable<HomeAuthChallengeEvent>
    fun observeHomePermissions(): Observable<HomePermissionUpdateEvent>
}
