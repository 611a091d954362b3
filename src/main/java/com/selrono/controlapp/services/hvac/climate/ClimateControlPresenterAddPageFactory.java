/*
 * Implements a nucleus5 Factory around one Observable: every create() call passes the stored
 * Observable to a static ClimateControlPresenter method and then returns that same instance.
 */
package com.selrono.controlapp.services.hvac.climate;

import io.reactivex.Observable;

import nucleus5.presenter.Factory;

public final class ClimateControlPresenterAddPageFactory implements Factory {
    public final Observable observable;

    public ClimateControlPresenterAddPageFactory(Observable observable) {
        this.observable = observable;
    }

    @Override
    public final Object create() {
        Observable observable = this.observable;
        ClimateControlPresenter._lambda$addPageRestartable$19(observable);
        return observable;
    }
}
