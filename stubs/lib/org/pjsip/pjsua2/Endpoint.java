// Stand-in for the PJSIP pjsua2 Java binding (Endpoint), written from the app's calls: the SIP user
// agent's life cycle (create, init, transport, start, destroy) with its checks, and its log lines
// passed to the configured LogWriter. No SIP traffic is sent.
package org.pjsip.pjsua2;

import java.util.HashSet;
import java.util.Set;

/**
 * Unlike the library, which opens a socket for each transport, transportCreate here just hands out
 * the next id from 0 and ignores the port, and log passes the bare message to the writer, ignoring
 * consoleLevel and decor.
 */
public class Endpoint {
    private static Endpoint instance;

    private final AudDevManager audDevManager = new AudDevManager();
    private final Set<Integer> transports = new HashSet<>();
    private EpConfig config;
    private boolean created;
    private boolean started;
    private int nextTransportId;

    public synchronized void libCreate() throws Exception {
        synchronized (Endpoint.class) {
            if (instance != null && instance != this) throw new Exception("libCreate(): library already created");
            instance = this;
        }
        created = true;
    }

    public Version libVersion() {
        return new Version();
    }

    public synchronized void libInit(EpConfig config) throws Exception {
        if (!created) throw new Exception("libInit(): libCreate() has not been called");
        this.config = config;
        log(4, "pjsua initialized, user agent " + config.getUaConfig().getUserAgent());
    }

    public synchronized int transportCreate(pjsip_transport_type_e type, TransportConfig config) throws Exception {
        if (this.config == null) throw new Exception("transportCreate(): libInit() has not been called");
        int id = nextTransportId++;
        transports.add(id);
        log(4, "SIP " + type + " transport " + id + " created on port " + config.getPort());
        return id;
    }

    public synchronized void libStart() throws Exception {
        if (this.config == null) throw new Exception("libStart(): libInit() has not been called");
        started = true;
        log(4, "pjsua started");
    }

    public synchronized void transportClose(int transportId) throws Exception {
        if (!transports.remove(transportId)) throw new Exception("transportClose(): no transport " + transportId);
        log(4, "SIP transport " + transportId + " closed");
    }

    public synchronized void libDestroy() {
        if (!created) return;
        log(4, "pjsua destroyed");
        transports.clear();
        started = false;
        created = false;
        config = null;
        synchronized (Endpoint.class) {
            if (instance == this) instance = null;
        }
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    /** Frees the endpoint (destroying the library if it is still up). */
    public void delete() {
        libDestroy();
    }

    static synchronized Endpoint started() {
        return instance != null && instance.started ? instance : null;
    }

    synchronized void log(int level, String message) {
        if (config == null) return;
        LogConfig logConfig = config.getLogConfig();
        if (logConfig.getWriter() != null && level <= logConfig.getLevel()) {
            logConfig.getWriter().write(new LogEntry(level, message));
        }
    }
}
