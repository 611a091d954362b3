package com.selrono.controlapp.adapters

/**
 * A list row whose options slide in from the side. SlidingHolder is the row implementation.
 */
interface SwipeOptionHolder {
    val isOpen: Boolean
}
