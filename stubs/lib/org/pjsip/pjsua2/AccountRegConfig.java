// Stand-in for the PJSIP pjsua2 Java binding (AccountRegConfig), written from the app's calls:
// where an account registers.
package org.pjsip.pjsua2;

public class AccountRegConfig {
    private String registrarUri = "";

    public String getRegistrarUri() { return registrarUri; }
    public void setRegistrarUri(String registrarUri) { this.registrarUri = registrarUri; }
}
