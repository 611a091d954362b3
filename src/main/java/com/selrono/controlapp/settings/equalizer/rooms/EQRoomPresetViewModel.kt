/*
 * Loads the room-to-preset list from the equalizer model as soon as the view model is built, and
 * copies each load state into the view state. The nested factory builds the view model from an
 * injected model provider.
 */
package com.selrono.controlapp.settings.equalizer.rooms

import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.controlapp.settings.equalizer.model.EqualizerModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.schedulers.Schedulers
import javax.inject.Provider

class EQRoomPresetViewModel(
    initialState: EQRoomPresetViewState,
    eqModel: EqualizerModel
) : BaseViewModel<EQRoomPresetViewState>(initialState) {

    init {
        // The load is subscribed on the IO scheduler. Because roomPresets is an Async, the reducer
        // receives the wrapped load state each time that state changes.
        eqModel.getRoomsToPresetList().subscribeOn(Schedulers.io()).execute { copy(roomPresets = it) }
    }

    class Factory(
        private val eqRoomPresetModel: Provider<EqualizerModel>
    ) : InjectableViewModelFactory<EQRoomPresetViewModel, EQRoomPresetViewState, MviArgs> {
        /**
         * The arguments are ignored, and a model is taken from the provider on each call.
         */
        override fun create(initialState: EQRoomPresetViewState, arguments: MviArgs?): EQRoomPresetViewModel {
            return EQRoomPresetViewModel(initialState, eqRoomPresetModel.get())
        }
    }
}
