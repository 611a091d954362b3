/*
 * View contract for control fragments, exposing a ControlActivity that may be null.
 */
package com.selrono.controlapp.application

interface ControlFragmentView {
    val controlActivity: ControlActivity?
}
