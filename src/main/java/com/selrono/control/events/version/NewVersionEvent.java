/*
 * Event carrying a version response object in a public field set by the constructor.
 */
package com.selrono.control.events.version;

import com.selrono.core.connection.SavantMessages;

public class NewVersionEvent {

    public SavantMessages.VersionResponse version;

    public NewVersionEvent(SavantMessages.VersionResponse version) {
        this.version = version;
    }
}
