package com.evrino.mvi.extensions

/**
 * True when a value of this class can be assigned to a variable of type [other].
 */
fun Class<*>.isAssignableTo(other: Class<*>): Boolean = other.isAssignableFrom(this)
