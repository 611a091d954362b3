// Stand-in for the PJSIP pjsua2 Java binding (pj_log_decoration), written from the app's calls:
// bits that choose what each log line starts with.
package org.pjsip.pjsua2;

public enum pj_log_decoration {
    PJ_LOG_HAS_YEAR(2),
    PJ_LOG_HAS_MONTH(4),
    PJ_LOG_HAS_DAY_OF_MON(8),
    PJ_LOG_HAS_TIME(16),
    PJ_LOG_HAS_SENDER(256);

    private final int value;

    pj_log_decoration(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }
}
