/*
 * Carries one text body, which is empty when constructed without an argument.
 */
package com.selrono.control.events.webrtc

data class WebRTCAnswerEvent(val body: String = "")
