/*
 * Load status with an optional message; the private constructor means instances come only from
 * LOADED, LOADING or error(msg).
 */
package com.selrono.elements.data

data class NetworkState private constructor(
    val status: Status,
    val msg: String? = null
) {
    companion object {
        val LOADED = NetworkState(Status.SUCCESS)
        val LOADING = NetworkState(Status.RUNNING)
        fun error(msg: String?) = NetworkState(Status.FAILED, msg)
    }
}
