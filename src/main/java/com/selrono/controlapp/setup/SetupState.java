package com.selrono.controlapp.setup;

import java.io.Serializable;

/**
 * Defines possible states within the flow to accomplish its goal.
 */
public interface SetupState<E> extends Serializable {
    /**
     * Inverse of getValue. Values must be distinct so that a Message.what decodes back to the same
     * state.
     */
    E fromValue(int value);
    int getValue();
}
