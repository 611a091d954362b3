/*
 * Turns two callback-based third-party control requests, sent through HomeRequest with the
 * constructor's home, component and local-client values, into suspend functions. One POSTs a
 * snapshot request and returns a timestamp, and the other GETs the image and Base64-decodes it.
 * Each callback resumes the coroutine once, with a value or an exception. Cancelling the coroutine
 * cancels the underlying call.
 */
package com.selrono.data.thirdparty.ring

import android.util.Base64
import com.selrono.core.cloud.resource.ResourceRequest
import com.selrono.core.cloud.resource.home.HomeRequest
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

class RingSnapshotCloudDataSource constructor(private val isLocalClient: Boolean, private val homeId: String, private val componentId: String) {

    /**
     * Resumes with the "timestamp" of the first entry in partnerResponse.timestamps, so
     * {"partnerResponse":{"timestamps":[{"timestamp":42}]}} gives 42.
     */
    suspend fun triggerSnapshot() = suspendCancellableCoroutine<Long> { cont ->
        val body = mapOf("device_ids" to listOf("<PARTNER_DEVICE_ID>"))
        val request = mapOf("resourceURI" to "snapshots/timestamps", "body" to body, "method" to "POST")
        val call = HomeRequest().thirdPartyControl(homeId, "ring", componentId, request, isLocalClient, object : ResourceRequest.RequestCallback {
            override fun onSuccess(response: JSONObject) {
                // An empty array or any parse error gives 0 instead of an exception, so callers
                // must treat 0 as an ordinary timestamp.
                val result = try {
                    val timestamps = response.getJSONObject("partnerResponse").getJSONArray("timestamps")
                    if (timestamps.length() > 0) {
                        timestamps.getJSONObject(0).getLong("timestamp")
                    } else 0L
                } catch (e: Exception) { 0L }
                cont.resume(result)
            }

            // The failure code is dropped, and only the message reaches the caller as a plain
            // Exception.
            override fun onFailure(code: Int, message: String) {
                cont.resumeWithException(Exception(message))
            }
        })
        // The handler is added only while the continuation is not cancelled, and it cancels the
        // call unless the call is already cancelled.
        if (!cont.isCancelled) {
            cont.invokeOnCancellation { if (!call.isCanceled) { call.cancel()} }
        }
    }

    suspend fun downloadSnapshot() = suspendCancellableCoroutine<ByteArray> { cont ->
        val request = mapOf("resourceURI" to "snapshots/image/<PARTNER_DEVICE_ID>", "method" to "GET")
        val call =  HomeRequest().thirdPartyControl(homeId, "ring", componentId, request, isLocalClient, object : ResourceRequest.RequestCallback {
            override fun onSuccess(response: JSONObject) {
                try {
                    // If the string has no comma, substringAfter returns it whole, so "QUJD" and
                    // "x,QUJD" decode to the same bytes.
                    val input = response.getString("partnerResponse")
                    // Only the part after the first comma is Base64-decoded
                    val decoded = Base64.decode(input.substringAfter(","), Base64.DEFAULT)
                    cont.resume(decoded)
                } catch (e: Exception) {
                    cont.resumeWithException(e)
                }
            }

            override fun onFailure(code: Int, message: String) {
                cont.resumeWithException(Exception(message))
            }
        })
        if (!cont.isCancelled) {
            cont.invokeOnCancellation { if (!call.isCanceled) { call.cancel()} }
        }
    }
}
