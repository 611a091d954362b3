// Stand-in for the PJSIP pjsua2 Java binding (pjsip_transport_type_e), written from the app's
// calls: SIP transport kinds.
package org.pjsip.pjsua2;

public enum pjsip_transport_type_e {
    PJSIP_TRANSPORT_UDP
}
