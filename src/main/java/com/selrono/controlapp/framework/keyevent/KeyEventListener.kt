package com.selrono.controlapp.framework.keyevent

import android.view.KeyEvent

/**
 * Receives the key events of the host activity. Returning true marks the event as handled.
 */
interface KeyEventListener {
    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean
    fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean
}
