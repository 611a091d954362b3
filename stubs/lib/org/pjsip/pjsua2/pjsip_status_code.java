// Stand-in for the PJSIP pjsua2 Java binding (pjsip_status_code), written from the app's calls: the
// SIP response code a call is ended with.
package org.pjsip.pjsua2;

public enum pjsip_status_code {
    PJSIP_SC_DECLINE(603);

    private final int value;

    pjsip_status_code(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }
}
