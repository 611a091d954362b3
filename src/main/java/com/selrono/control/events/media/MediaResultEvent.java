/*
 * Wraps one SavantMessages.MediaResult in a public field so it can be passed around as its own
 * event type.
 */
package com.selrono.control.events.media;

import com.selrono.core.connection.SavantMessages;

public class MediaResultEvent {
    public SavantMessages.MediaResult result;

    public MediaResultEvent(SavantMessages.MediaResult result) {
        this.result = result;
    }
}
