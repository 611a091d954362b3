/*
 * Talks to the cloud to register this device as a local client and to log that client in. Both
 * calls wrap a callback request in a lazy Rx source, so nothing is sent until subscription and
 * each subscription sends a new request. Disposing the subscription cancels the pending call.
 * Login writes the returned credentials into the control facade's cloud state.
 */
package com.selrono.data.localclient

import android.content.Context
import android.util.Log

import com.selrono.core.cloud.resource.ResourceRequest
import com.selrono.core.cloud.resource.local.LocalRequest
import com.selrono.data.facade.SavantControlFacade
import com.selrono.platform.utils.SystemPropertiesProxy

import io.reactivex.Completable
import io.reactivex.Maybe

import org.json.JSONObject

class LocalClientCloudDataSource(private val context: Context, val control: SavantControlFacade) {

    companion object {
        val TAG = LocalClientCloudDataSource::class.java.simpleName
    }

    /**
     * Read once when the object is built. A missing property becomes an empty string, which is
     * then sent as the registration ID.
     */
    val uniqueId = SystemPropertiesProxy.getProperty("ro.product.uid", context) ?: ""

    /**
     * Success emits the raw response string as the client ID. A null response or a request failure
     * becomes an error, so neither callback completes this Maybe empty.
     */
    fun getClientLoginInfo(hostSecret: String, hostEnvironment: String): Maybe<LocalClientLoginInfo> {
        return Maybe.create { emitter ->
            Log.d(TAG, "Fetching clientID from cloud...")

            val call = LocalRequest().registerLocalClient(uniqueId, object : ResourceRequest.RequestStringCallback {
                override fun onSuccess(response: String?) {
                    if (response != null) {
                        Log.d(TAG, "Successfully obtained clientID from cloud.")
                        emitter.onSuccess(LocalClientLoginInfo(response, hostSecret, hostEnvironment))
                    } else {
                        emitter.onError(Throwable("Failed to obtain clientID from cloud: response was null."))
                    }
                }

                override fun onFailure(responseCode: Int, response: String?) {
                    emitter.onError(Throwable("Failed to obtain clientID from cloud: responseCode=$responseCode, response=$response"))
                }
            })

            emitter.setCancellable { call.cancel() }
        }
    }

    fun loginClient(clientID: String, hostSecret: String): Completable {
        return Completable.create { emitter ->
            Log.d(TAG, "Fetching local client credentials...")
            val call = LocalRequest().loginLocalClient(clientID, hostSecret, object: ResourceRequest.RequestCallback {
                override fun onSuccess(response: JSONObject) {
                    Log.d(TAG, "Successfully obtained local client credentials from cloud.")
                    // Missing token or secretKey fields are stored as empty strings. Both are set
                    // before completion, so subscribers can rely on them afterwards.
                    control.cloud.setLocalClientToken(response.optString("token", ""))
                    control.cloud.setLocalClientSecret(response.optString("secretKey", ""))

                    emitter.onComplete()
                }

                override fun onFailure(responseCode: Int, response: String) {
                    emitter.onError(Throwable("Failed to obtain client credentials from cloud: responseCode=$responseCode, response=$response"))
                }
            })

            emitter.setCancellable { call.cancel() }
        }
    }
}
