// Stand-in for the PJSIP pjsua2 Java binding (Media), written from the app's calls: one media
// stream of a call or device.
package org.pjsip.pjsua2;

public class Media {
    private final pjmedia_type type;

    Media(pjmedia_type type) {
        this.type = type;
    }

    public pjmedia_type getType() {
        return type;
    }
}
