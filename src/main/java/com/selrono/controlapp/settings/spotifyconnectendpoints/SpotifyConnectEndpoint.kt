/*
 * Parcelable MVI argument holding an endpoint's streamer, its name, and the name and id of its
 * scene.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable implementation, and isNewScene is false unless given.
 */
@Parcelize
data class SpotifyConnectEndpoint(
        val streamer: SpotifyEndpointStreamer,
        val name: String,
        val sceneName: String,
        val sceneId: String,
        val isNewScene: Boolean = false
) : MviArgs
