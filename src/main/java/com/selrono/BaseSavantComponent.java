/*
 * Gives subclasses a way to register themselves on, and remove themselves from, the shared
 * SavantBus.
 */
package com.selrono;

import com.selrono.control.events.SavantBus;

public class BaseSavantComponent {

    public void registerBus() {
        SavantBus.shared.register(this);
    }

    public void unregisterBus() {
        SavantBus.shared.unregister(this);
    }
}
