// Stand-in for the PJSIP pjsua2 Java binding (CallMediaInfoVector), written from the app's calls.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

public class CallMediaInfoVector {
    private final List<CallMediaInfo> items;

    CallMediaInfoVector(List<CallMediaInfo> items) {
        this.items = new ArrayList<>(items);
    }

    public long size() { return items.size(); }
    public CallMediaInfo get(int index) { return items.get(index); }
}
