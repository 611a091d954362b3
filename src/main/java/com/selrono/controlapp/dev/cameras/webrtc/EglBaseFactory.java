package com.selrono.controlapp.dev.cameras.webrtc;

import org.webrtc.EglBase;

/**
 * Provides a single EGL context shared between views.
 */

public class EglBaseFactory {
    private static EglBase eglBase;

    public static EglBase getEglBase() {
        if (eglBase == null) {
            // Created on the first call and reused by every later caller.
            eglBase = EglBase.create();
        }
        return eglBase;
    }
}
