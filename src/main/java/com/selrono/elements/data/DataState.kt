/*
 * Sealed outcome of a load: success, empty, or error with code and response text.
 */
package com.selrono.elements.data

sealed class DataState {
    object Success : DataState()
    object Empty : DataState()
    data class Error(val responseCode: Int, val response: String) : DataState()
}
