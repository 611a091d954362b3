// Stand-in for the PJSIP pjsua2 Java binding (OnCallMediaStateParam), written from the app's calls.
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {
    OnCallMediaStateParam() {}
}
