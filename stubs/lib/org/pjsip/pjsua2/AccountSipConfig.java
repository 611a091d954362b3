// Stand-in for the PJSIP pjsua2 Java binding (AccountSipConfig), written from the app's calls: an
// account's credentials and proxies.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

public class AccountSipConfig {
    private final List<AuthCredInfo> authCreds = new ArrayList<>();
    private final List<String> proxies = new ArrayList<>();

    public List<AuthCredInfo> getAuthCreds() { return authCreds; }
    public List<String> getProxies() { return proxies; }
}
