// Stand-in for the PJSIP pjsua2 Java binding (LogConfig), written from the app's calls.
package org.pjsip.pjsua2;

/**
 * Only level and writer are read by the stub Endpoint; consoleLevel and decor are never used.
 */
public class LogConfig {
    private long level = 5;
    private long consoleLevel = 4;
    private LogWriter writer;
    private long decor = pj_log_decoration.PJ_LOG_HAS_TIME.swigValue() | pj_log_decoration.PJ_LOG_HAS_SENDER.swigValue();

    public long getLevel() { return level; }
    public void setLevel(long level) { this.level = level; }

    public long getConsoleLevel() { return consoleLevel; }
    public void setConsoleLevel(long level) { consoleLevel = level; }

    public LogWriter getWriter() { return writer; }
    public void setWriter(LogWriter writer) { this.writer = writer; }

    public long getDecor() { return decor; }
    public void setDecor(long decor) { this.decor = decor; }
}
