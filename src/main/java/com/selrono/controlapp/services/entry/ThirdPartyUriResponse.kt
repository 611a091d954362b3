/*
 * Pairs a view URL with a success flag, defaulting to blank and false.
 */
package com.selrono.controlapp.services.entry

data class ThirdPartyUriResponse(val viewUrl: String = "", val isSuccessful: Boolean = false)
