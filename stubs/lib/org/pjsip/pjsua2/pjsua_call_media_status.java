// Stand-in for the PJSIP pjsua2 Java binding (pjsua_call_media_status), written from the app's
// calls: the state of a call's media.
package org.pjsip.pjsua2;

public enum pjsua_call_media_status {
    PJSUA_CALL_MEDIA_NONE, PJSUA_CALL_MEDIA_ACTIVE
}
