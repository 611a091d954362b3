/*
 * Turns an adapter into a callback that forwards each transport action list to its updateData.
 */
package com.selrono.controlapp.dev.music

import com.selrono.controlapp.dev.music.model.TransportAction
import com.selrono.controlapp.dev.music.transport.MusicNowPlayingTransportAdapter

internal fun transportUpdater(adapter: MusicNowPlayingTransportAdapter): (List<TransportAction>) -> Unit =
    adapter::updateData
