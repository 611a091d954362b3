/*
 * Supplies the app-wide Context and event Bus from static Savant fields, and a fresh Async on each
 * call.
 */
package com.selrono.platform;

import android.content.Context;

import com.selrono.Savant;
import com.squareup.otto.Bus;

import savant.async.Async;

public class SavantModule {

    public Context provideContext() { return Savant.context.getApplicationContext(); }

    public Bus provideEventBus() {
        return Savant.bus;
    }

    public Async provideAsync() { return new Async(); }

}
