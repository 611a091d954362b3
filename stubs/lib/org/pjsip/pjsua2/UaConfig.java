// Stand-in for the PJSIP pjsua2 Java binding (UaConfig), written from the app's calls: user agent
// settings.
package org.pjsip.pjsua2;

public class UaConfig {
    private long maxCalls = 4;
    private String userAgent = "";

    public long getMaxCalls() { return maxCalls; }
    public void setMaxCalls(long maxCalls) { this.maxCalls = maxCalls; }

    public String getUserAgent() { return userAgent; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
}
