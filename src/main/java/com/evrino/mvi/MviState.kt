package com.evrino.mvi

/**
 * Marker for the immutable state a [BaseMviViewModel] holds. States are data classes that are
 * replaced through copy() and compared with equals(). A state built by the view model delegates
 * needs a default value for every property or a constructor that takes the screen's [MviArgs].
 */
interface MviState
