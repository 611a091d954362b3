// Stand-in for the PJSIP pjsua2 Java binding (Account), written from the app's calls: the SIP
// account that calls are made from.
package org.pjsip.pjsua2;

public class Account {
    public Account() {}

    public void delete() {}
}
