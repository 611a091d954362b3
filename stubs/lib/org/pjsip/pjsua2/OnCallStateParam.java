// Stand-in for the PJSIP pjsua2 Java binding (OnCallStateParam), written from the app's calls.
package org.pjsip.pjsua2;

public class OnCallStateParam {
    OnCallStateParam() {}
}
