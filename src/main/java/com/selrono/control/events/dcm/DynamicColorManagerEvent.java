package com.selrono.control.events.dcm;

import java.util.List;

/**
 * Posted when the host's dynamic color manager sends its curves.
 */
public class DynamicColorManagerEvent {
    private final List<Object> mCurves;

    public DynamicColorManagerEvent(List<Object> curves) {
        mCurves = curves;
    }

    /**
     * The raw curve maps as the host sent them.
     */
    public List<Object> getCurves() {
        return mCurves;
    }
}
