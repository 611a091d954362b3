package com.selrono.platform;

/**
 * A component that can be started.
 */
public interface Startable {

    /**
     * Begins this component's work; takes no arguments and reports no result.
     */
    void start();

}
