// Stand-in for the PJSIP pjsua2 Java binding (Account), written from the app's calls: the SIP
// account that calls are made from. No SIP stack runs here: create() keeps the settings.
package org.pjsip.pjsua2;

public class Account {
    private AccountConfig config;

    public Account() {}

    public void create(AccountConfig config) throws Exception {
        if (config.getIdUri().isEmpty()) {
            throw new Exception("account has no address");
        }
        this.config = config;
    }

    public void delete() { config = null; }
}
