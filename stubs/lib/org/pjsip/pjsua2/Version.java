// Stand-in for the PJSIP pjsua2 Java binding (Version), written from the app's calls.
package org.pjsip.pjsua2;

public class Version {
    public String getFull() {
        return "2.10-standin";
    }
}
