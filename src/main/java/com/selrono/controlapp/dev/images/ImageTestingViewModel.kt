/*
 * Holds the rooms list for the image testing screen. On creation it subscribes to all rooms from
 * the repository and copies each emission into the state. The subscription is disposed when the
 * view model is cleared.
 */
package com.selrono.controlapp.dev.images

import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.data.rooms.RoomRepository
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class ImageTestingViewModel(
    initialState: ImageTestingViewState,
    roomRepository: RoomRepository
) : BaseViewModel<ImageTestingViewState>(initialState) {

    init {
        logStateChanges()

        roomRepository.getAllRooms()
                .subscribe { rooms ->
                    setState { copy(rooms = rooms) }
                }
                .disposeOnClear()
    }

    class Factory(private val roomRepository: Provider<RoomRepository>) : InjectableViewModelFactory<ImageTestingViewModel, ImageTestingViewState, MviArgs> {
        override fun create(initialState: ImageTestingViewState, arguments: MviArgs?): ImageTestingViewModel {
            // The repository is taken from the Provider each time a view model is created, not
            // when the factory is built.
            return ImageTestingViewModel(initialState, roomRepository.get())
        }
    }
}
