/*
 * Wraps a SavantMessages.StateUpdate, copying its state and value into public fields and passing
 * typed reads through to the wrapped update.
 */
package com.selrono.control.events.states.content;

import com.selrono.core.connection.SavantMessages;

public class ContentStateEvent {

    public String state;
    public Object value;

    public final SavantMessages.StateUpdate update;

    /**
     * The update is read at once, so a null update throws NullPointerException here. The getters
     * read from update and not from state or value, so reassigning those public fields does not
     * change what the getters return.
     */
    public ContentStateEvent(final SavantMessages.StateUpdate update) {
        this.update = update;
        state = update.state;
        value = update.value;
    }

    public Boolean getBoolValue() {
        return update.getBoolValue();
    }

    public String getStringValue() {
        return update.getStringValue();
    }

    public Integer getIntValue() {
        return update.getIntValue();
    }

    public String getCSV(final int column) {
        return update.getCSV(column);
    }

    public String getStateScope() {
        return update.getStateScope();
    }
}
