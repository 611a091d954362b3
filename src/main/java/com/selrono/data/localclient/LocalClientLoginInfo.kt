/*
 * Holds a client ID with the host secret and environment, each defaulting to empty.
 */
package com.selrono.data.localclient

data class LocalClientLoginInfo(
    val clientID: String = "",
    val hostSecret: String = "",
    val hostEnvironment: String = ""
)
