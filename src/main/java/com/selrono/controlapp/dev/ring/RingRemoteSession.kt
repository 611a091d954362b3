package com.selrono.controlapp.dev.ring

import org.json.JSONException
import org.json.JSONObject
import org.webrtc.SessionDescription

/**
 * A remote session: the answer [SessionDescription] and the ID for the session as a [String].
 */
internal data class RingRemoteSession(val sdp: SessionDescription, val sessionId: String) {

    companion object {

        /**
         * Parses the session JSON response and returns a [RingRemoteSession]
         */
        @Throws(JSONException::class)
        fun create(jsonObject: JSONObject): RingRemoteSession {
            // Both values sit under "viewUrl". A missing key or a non-string value throws
            // JSONException instead of giving a partial session.
            val viewUrl = jsonObject.getJSONObject("viewUrl")
            val sdp = viewUrl.getJSONObject("partnerResponse").getString("sdp")
            // The SDP is always wrapped as an ANSWER, whatever the response says.
            val sessionDescription = SessionDescription(SessionDescription.Type.ANSWER, sdp)
            val sessionId = viewUrl.getString("sessionId")
            return RingRemoteSession(sessionDescription, sessionId)
        }
    }
}
