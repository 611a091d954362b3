package com.evrino.mvi

import android.os.Parcelable

/**
 * Arguments handed to a screen. They travel in a Bundle (or Intent extras) under the "mvi:arg"
 * key, so they must be Parcelable, and they are passed on to the view model's factory and to a
 * state constructor that takes them.
 */
interface MviArgs : Parcelable
