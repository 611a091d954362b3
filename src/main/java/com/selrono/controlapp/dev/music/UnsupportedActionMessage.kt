/*
 * Builds, on each call, a message with a node's action type key and the node's full string form.
 */
package com.selrono.controlapp.dev.music

import com.selrono.controlapp.dev.music.model.MusicNode

private class UnsupportedActionMessage(private val node: MusicNode) : () -> String {
  override fun invoke(): String {
    return "Unsupported action type '${node.actionType.key}' node=$node"
  }
}
