/*
 * State for the image testing screen: the rooms list, which is empty until loaded.
 */
package com.selrono.controlapp.dev.images

import com.selrono.core.data.room.Room
import com.evrino.mvi.MviState

data class ImageTestingViewState(
        val rooms: List<Room> = emptyList()
) : MviState
