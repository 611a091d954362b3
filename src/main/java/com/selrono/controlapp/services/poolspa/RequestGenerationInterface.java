/*
 * Callbacks through which the pool/spa control list issues touch, dimmer, service or auxiliary
 * requests, or opens color control.
 */
package com.selrono.controlapp.services.poolspa;

import com.selrono.controlapp.services.poolspa.data.PoolSpaItem;

public interface RequestGenerationInterface {
    void sendTouchRequest(int auxNumber);
    void sendDimmerRequest(int auxNumber, int level);
    void sendServiceRequest(String state, boolean value);
    void sendAuxiliaryRequest(int auxNumber, boolean value);
    void goToColorControl(PoolSpaItem item);
}
