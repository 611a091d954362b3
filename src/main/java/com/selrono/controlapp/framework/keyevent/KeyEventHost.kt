package com.selrono.controlapp.framework.keyevent

/**
 * An activity that hands its key events to registered listeners.
 */
interface KeyEventHost {
    fun registerKeyEventListener(listener: KeyEventListener)
    fun unregisterKeyEventListener(listener: KeyEventListener)
}
