package com.selrono.platform.ota.criteria;

public class CriteriaEvent {

    @SuppressWarnings("unused")
    public CriteriaEvent(Criteria criteria) {
        // Don't touch me. I'm a cute, empty event.
    }
}
