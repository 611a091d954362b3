/*
 * Log upload outcome held as an int state.
 */
package com.selrono.control.events.transfer;

public class LogUploadEvent {

    public int state;

    public LogUploadEvent(int state) {
        this.state = state;
    }

    public boolean succeeded() {
        // Only state 1 counts as success; any other value returns false.
        return (state == 1);
    }
}
