// Stand-in for the PJSIP pjsua2 Java binding (LogWriter), written from the app's calls: receives
// the library's log lines.
package org.pjsip.pjsua2;

public class LogWriter {
    public void write(LogEntry entry) {}
}
