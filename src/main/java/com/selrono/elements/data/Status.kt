/*
 * Phases that NetworkState reports: loading, loaded, or failed.
 */
package com.selrono.elements.data

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED
}
