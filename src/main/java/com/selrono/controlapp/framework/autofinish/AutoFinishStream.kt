package com.selrono.controlapp.framework.autofinish

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * App-wide stream of emitted auto finish keys (one instance for the app component).
 */
class AutoFinishStream {

    private val keys = PublishSubject.create<AutoFinishKey>()

    fun emitKey(key: AutoFinishKey) {
        keys.onNext(key)
    }

    fun observeKeys(): Observable<AutoFinishKey> = keys
}
