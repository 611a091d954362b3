/*
 * Receives an item move from one adapter position to another.
 */
package com.selrono.controlapp.services.av.grid

interface AdapterTouchHelper {
    fun onItemMove(fromPosition: Int, toPosition: Int)
}
