// Stand-in for the PJSIP pjsua2 Java binding (AccountConfig), written from the app's calls: an
// account's address, registration and SIP settings.
package org.pjsip.pjsua2;

public class AccountConfig {
    private String idUri = "";
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountSipConfig sipConfig = new AccountSipConfig();

    public String getIdUri() { return idUri; }
    public void setIdUri(String idUri) { this.idUri = idUri; }

    public AccountRegConfig getRegConfig() { return regConfig; }
    public AccountSipConfig getSipConfig() { return sipConfig; }
}
