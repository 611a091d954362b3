/*
 * Builds and sends two local client requests to the cloud host: registration with device details,
 * and login with a client id and secret key. Both use the local client headers for "home", pass
 * the call to the parent's callEnqueue with the given callback, and return the Call to the caller.
 */
package com.selrono.core.cloud.resource.local

import android.os.Build
import com.selrono.core.cloud.resource.ResourceRequest
import okhttp3.ResponseBody
import retrofit2.Call
import java.util.HashMap

class LocalRequest : ResourceRequest() {

    fun registerLocalClient(uniqueId: String, callback: RequestStringCallback): Call<ResponseBody> {
        val body: MutableMap<String, Any> = HashMap()
        // Each device field is added only when it is not null, so a missing value leaves its key
        // out of the body.
        Build.MANUFACTURER?.let { body["manufacturer"] = it }
        Build.MODEL?.let { body["model"] = it }
        Build.VERSION.RELEASE?.let { body["osVersion"] = it }
        body["os"] = "Android"
        body["deviceType"] = "Android"
        body["channel"] = "cedia"
        body["uniqueDeviceId"] = uniqueId
        val url = "${hostCloudUrl()}/"
        val headers: Map<String, String> = getLocalClientHeaders("home")

        val call = getRestClient(LocalRequestApi::class.java, url, headers).clientRegistration(body)
        super.callEnqueue(call, callback)
        return call
    }

    fun loginLocalClient(clientId: String, secretKey: String, callback: RequestCallback): Call<ResponseBody> {
        val body = mapOf("secretKey" to secretKey)
        val url = "${hostCloudUrl()}/"
        val headers: Map<String, String> = getLocalClientHeaders("home")

        // The client id is passed to clientLogin apart from the body, which carries only the
        // secret key.
        val call = getRestClient(LocalRequestApi::class.java, url, headers).clientLogin(clientId, body)
        super.callEnqueue(call, callback)
        return call
    }
}
