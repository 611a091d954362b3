package com.selrono.control.events.systemstatus

/**
 * This event provides updates on the status of an attempted Local mode client authentication.
 */
data class LocalClientAuthEvent(private val errorCode: Int)
