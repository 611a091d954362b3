/*
 * Asks the controller for version information by sending a "query" VersionRequest over the
 * injected connection; the instance registers on the bus when it is built.
 */
package com.selrono.platform.ota;

import com.selrono.core.connection.SavantMessages;
import com.selrono.platform.network.SavantConnection;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Sends OTA version queries over the Savant connection.
 */
public class VersionQuery {

    @Inject
    public SavantConnection connection;

    public Bus mBus;

    public VersionQuery(Bus bus) {
        mBus = bus;
        mBus.register(this);
    }

    /**
     * The connection must be assigned before this is called; the send result is not returned.
     */
    public void checkVersion() {
        SavantMessages.VersionRequest req = new SavantMessages.VersionRequest();
        req.command = "query";
        connection.sendMessage(req);
    }
}
