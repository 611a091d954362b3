/*
 * Reads and writes the local client ID in app settings, using a separate key for each host
 * environment. The read is wrapped in a lazy Maybe. Caching stores the ID and also passes it to
 * the cloud facade.
 */
package com.selrono.data.localclient

import android.util.Log

import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.settings.SettingsRepository

import io.reactivex.Maybe

class LocalClientCacheDataSource(private val control: SavantControlFacade, private val settings: SettingsRepository) {

    companion object {
        private val TAG = LocalClientCacheDataSource::class.java.simpleName
    }

    /**
     * Emits login info when a non-blank ID is stored, and otherwise completes empty so a later
     * source can supply it. The secret and environment pass through unchanged.
     */
    fun getClientLoginInfo(hostSecret: String, hostEnvironment: String): Maybe<LocalClientLoginInfo> {
        return Maybe.create { emitter ->
            Log.d(TAG, "Fetching clientID stored locally...")
            val key = buildClientIDSettingsKey(hostEnvironment)
            val clientID = settings.appSettings.getString(key)

            if (!clientID.isNullOrBlank()) {
                Log.d(TAG, "Obtained clientID from local store.")
                emitter.onSuccess(LocalClientLoginInfo(clientID, hostSecret, hostEnvironment))

            } else {
                Log.d(TAG, "Could not obtain clientID locally.")
                emitter.onComplete()
            }
        }
    }

    fun cacheClientID(loginInfo: LocalClientLoginInfo) {
        Log.d(TAG, "Storing local client ID.")
        val key = buildClientIDSettingsKey(loginInfo.hostEnvironment)
        settings.appSettings.put(key, loginInfo.clientID)
        control.cloud.setLocalClientID(loginInfo.clientID)
    }

    /**
     * For example, environment "prod" yields key "itp_client_id_prod", so each environment keeps
     * its own ID.
     */
    private fun buildClientIDSettingsKey(hostEnvironment: String): String {
        return "itp_client_id_$hostEnvironment"
    }
}
