package com.evrino.mvi

/**
 * The progress of an asynchronous request kept in a state: [Uninitialized] until it starts,
 * [Loading] while it runs, then [Success] with the value or [Fail] with the error.
 *
 * Not sealed: screens check for the stages they care about in `when` statements without listing
 * the others.
 *
 * @property complete true once the request has finished, whether it succeeded or failed.
 */
abstract class Async<out T> internal constructor(val complete: Boolean) {

    /**
     * The value of a [Success]; null for every other stage.
     */
    open operator fun invoke(): T? = null
}

object Uninitialized : Async<Nothing>(complete = false) {
    override fun toString(): String = "Uninitialized"
}

/**
 * All Loading instances are equal, so a state that moves from one Loading to another does not
 * count as a change.
 */
class Loading<out T> : Async<T>(complete = false) {
    override fun equals(other: Any?): Boolean = other is Loading<*>
    override fun hashCode(): Int = Loading::class.java.hashCode()
    override fun toString(): String = "Loading"
}

data class Success<out T>(private val value: T) : Async<T>(complete = true) {
    override operator fun invoke(): T = value
}

data class Fail<out T>(val error: Throwable) : Async<T>(complete = true)
