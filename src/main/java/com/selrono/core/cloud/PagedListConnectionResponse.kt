/*
 * Holds one page of list items with the request outcome, unsuccessful by default.
 */
package com.selrono.core.cloud

data class PagedListConnectionResponse<T>(val items: List<T>, val isSuccessful: Boolean = false, val response: String = "", val responseCode: Int = 0)
