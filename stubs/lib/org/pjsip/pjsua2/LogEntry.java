// Stand-in for the PJSIP pjsua2 Java binding (LogEntry), written from the app's calls: one log line
// handed to the LogWriter.
package org.pjsip.pjsua2;

public class LogEntry {
    private final int level;
    private final String msg;

    LogEntry(int level, String msg) {
        this.level = level;
        this.msg = msg;
    }

    public int getLevel() {
        return level;
    }

    public String getMsg() {
        return msg;
    }
}
