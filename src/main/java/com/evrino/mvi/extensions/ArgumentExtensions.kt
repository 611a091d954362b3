package com.evrino.mvi.extensions

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.evrino.mvi.MviArgs

/**
 * The Bundle and Intent key under which a screen's [MviArgs] travel.
 */
internal const val ARGUMENTS_KEY = "mvi:arg"

/**
 * The fragment's [MviArgs], read once on first access.
 *
 * @throws IllegalStateException on access when the fragment has no arguments under "mvi:arg".
 */
fun <V : MviArgs> Fragment.args(): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) {
    @Suppress("UNCHECKED_CAST")
    arguments?.get(ARGUMENTS_KEY) as V?
        ?: throw IllegalStateException("${javaClass.simpleName} has no arguments under \"$ARGUMENTS_KEY\"")
}

/**
 * The fragment's [MviArgs], or null when it has none.
 */
fun <V : MviArgs> Fragment.optionalArgs(): Lazy<V?> = lazy(LazyThreadSafetyMode.NONE) {
    @Suppress("UNCHECKED_CAST")
    arguments?.get(ARGUMENTS_KEY) as V?
}

/**
 * Stores [args] under "mvi:arg" in the fragment's arguments, adding them to any it already has.
 */
fun Fragment.addArguments(args: MviArgs) {
    arguments = (arguments ?: Bundle()).apply { putParcelable(ARGUMENTS_KEY, args) }
}
