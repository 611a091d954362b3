/*
 * Callback that receives the room name whose command scope was clicked.
 */
package com.selrono.controlapp.dev.customcommands

interface OnCommandScopeClickListener {
    fun onCommandScopeClicked(room: String)
}
