// Stand-in for the PJSIP pjsua2 Java binding (EpConfig), written from the app's calls: the
// endpoint's settings.
package org.pjsip.pjsua2;

public class EpConfig {
    private final UaConfig uaConfig = new UaConfig();
    private final LogConfig logConfig = new LogConfig();

    public UaConfig getUaConfig() { return uaConfig; }
    public LogConfig getLogConfig() { return logConfig; }
}
