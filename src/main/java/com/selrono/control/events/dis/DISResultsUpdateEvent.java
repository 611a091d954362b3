/*
 * Event carrying a SavantMessages.DISResults value, set by the constructor and exposed as a public
 * field.
 */
package com.selrono.control.events.dis;

import com.selrono.core.connection.SavantMessages;

public class DISResultsUpdateEvent {
    public SavantMessages.DISResults results;

    public DISResultsUpdateEvent(SavantMessages.DISResults results) {
        this.results = results;
    }
}
