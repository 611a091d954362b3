// Stand-in for the PJSIP pjsua2 Java binding (pjmedia_type), written from the app's calls: media
// kinds.
package org.pjsip.pjsua2;

public enum pjmedia_type {
    PJMEDIA_TYPE_AUDIO, PJMEDIA_TYPE_VIDEO
}
