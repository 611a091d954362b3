// Stand-in for the PJSIP pjsua2 Java binding (pjsip_inv_state), written from the app's calls: the
// states of a call.
package org.pjsip.pjsua2;

public enum pjsip_inv_state {
    PJSIP_INV_STATE_NULL, PJSIP_INV_STATE_CALLING, PJSIP_INV_STATE_CONNECTING, PJSIP_INV_STATE_CONFIRMED,
    PJSIP_INV_STATE_DISCONNECTED
}
