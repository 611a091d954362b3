/*
 * Callback for a confirmed positive button, carrying the row position it concerns.
 */
package com.selrono.elements.presenters.lighting

interface DeleteTrueImageOptionsClickListener {
    fun onPositiveClicked(position: Int)
}
