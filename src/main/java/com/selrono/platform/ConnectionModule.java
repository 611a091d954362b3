/*
 * Binds SavantConnection to SavantConnectionWrapper, creating a new wrapper on every
 * provideConnection call.
 */
package com.selrono.platform;

import com.selrono.platform.network.SavantConnection;
import com.selrono.platform.network.SavantConnectionWrapper;

public class ConnectionModule {

    public SavantConnection provideConnection() {
        return new SavantConnectionWrapper();
    }
}
