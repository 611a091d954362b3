/*
 * Runs global WebRTC setup at app start by initializing PeerConnectionFactory with the
 * application's default options, then sets WebRTC's debug logging to LS_NONE.
 */
package com.selrono.controlapp.dev.cameras.webrtc

import android.app.Application

import com.selrono.data.initializers.AppInitializer

import org.webrtc.Logging
import org.webrtc.PeerConnectionFactory

class WebRTCInitializer : AppInitializer {
    override fun init(application: Application) {
        val options = PeerConnectionFactory.InitializationOptions.builder(application)
                .createInitializationOptions()
        // The library requires this call before any PeerConnectionFactory is built.
        PeerConnectionFactory.initialize(options)

        Logging.enableLogToDebugOutput(Logging.Severity.LS_NONE)
    }
}
