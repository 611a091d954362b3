/*
 * Maps music nodes to app screens and launches Spotify, falling back to a store listing when the
 * launch fails. buildScreen picks a settings screen from the node's "location" argument.
 * openSpotify takes its deep link from the "deeplink" argument, or uses the bare scheme when there
 * is none. If the launch throws, downloadSpotify first tries a market: URI and then the web store
 * page.
 */
package com.selrono.controlapp.dev.music.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.framework.BaseFragmentActivity
import com.selrono.controlapp.framework.nav.Screen
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.settings.defaultrooms.streamers.DefaultRoomsStreamerSelectionFragment
import com.selrono.controlapp.settings.spotifyconnectendpoints.SpotifyConnectEndpointsFragment

object MusicNavigationUtils {

    private const val SPOTIFY_PACKAGE = "com.spotify.music"

    private const val SPOTIFY_DEFAULT_URI = "spotify:"

    private const val DEFAULT_ROOMS = "defaultRooms"
    private const val SPOTIFY_ENDPOINTS = "spotifyEndpoints"

    fun buildScreen(node: MusicNode): Screen? {
        // Any other location value gives null, and so does a missing one.
        return when (node.arguments["location"]) {
            DEFAULT_ROOMS -> screen(DefaultRoomsStreamerSelectionFragment::class.java) {
                setActivity(BaseFragmentActivity::class.java)
            }
            SPOTIFY_ENDPOINTS -> screen(SpotifyConnectEndpointsFragment::class.java) {
                setActivity(BaseFragmentActivity::class.java)
            }
            else -> null
        }
    }

    fun openSpotify(context: Context, node: MusicNode) {
        // A deeplink argument that is absent or is not a String becomes null, so the default URI
        // is used.
        openSpotify(context, node.arguments["deeplink"] as? String)
    }

    fun openSpotify(context: Context, deepLink: String? = null) {
        val uri = deepLink ?: SPOTIFY_DEFAULT_URI
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(uri)
            // Names this app's package as the referrer of the view request.
            intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.packageName))
            context.startActivity(intent)
        } catch (e: Exception) {
            downloadSpotify(context)
        }
    }

    private fun downloadSpotify(context: Context) {
        val referral = "adjust_campaign=" + context.packageName + "&adjust_tracker=ndjczk&utm_source=adjust_preinstall"

        try {
            val uri = Uri.parse("market://details").buildUpon()
                    .appendQueryParameter("id", SPOTIFY_PACKAGE)
                    .appendQueryParameter("referrer", referral)
                    .build()
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            val urlUri = Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                    .appendQueryParameter("id", SPOTIFY_PACKAGE)
                    .appendQueryParameter("referrer", referral)
                    .build()
            context.startActivity(Intent(Intent.ACTION_VIEW, urlUri))
        }
    }

    fun isSpotifyInstalled(context: Context) : Boolean {
        val packageManager = context.packageManager
        return try {
            // Flag 0 asks for no extra package details, because only whether the lookup throws
            // matters.
            packageManager.getPackageInfo(SPOTIFY_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

}
