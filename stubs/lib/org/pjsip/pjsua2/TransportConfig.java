// Stand-in for the PJSIP pjsua2 Java binding (TransportConfig), written from the app's calls.
package org.pjsip.pjsua2;

public class TransportConfig {
    private long port;

    public long getPort() { return port; }
    /** 0 lets the system pick a free port. */
    public void setPort(long port) { this.port = port; }
}
