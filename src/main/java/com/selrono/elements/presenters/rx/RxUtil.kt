package com.selrono.elements.presenters.rx

import io.reactivex.disposables.Disposable
import nucleus5.presenter.RxPresenter

/**
 * This method will add disposable to presenter and return the provided object
 */
fun <T: Any> Disposable.addToPresenter(presenter: RxPresenter<T>): Disposable {
    // Returns the same disposable so registration can sit inside a call chain.
    presenter.add(this)
    return this
}
