package com.selrono.control.events;

import com.squareup.otto.Bus;

/**
 * Shared event bus for message passing.
 */
public class SavantBus {
    /**
     * Otto's default Bus enforces the main thread for posting and registration.
     */
    public static final Bus shared = new Bus();
}
