/*
 * Lets the user choose which services in a room should receive a preset. On creation it subscribes
 * on the io scheduler to the model's zone-to-preset stream for the room. It wraps each entry as
 * unselected and clears loading. toggleSelection flips entries and recounts them.
 * updateServicePreset passes the selected services, with the preset name and id, to the model. The
 * subscription is disposed when the view model is cleared.
 */
package com.selrono.controlapp.settings.equalizer.services

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.controlapp.settings.equalizer.model.EqualizerModel
import com.selrono.controlapp.settings.equalizer.model.EqualizerRoomServiceToPreset
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItem
import com.evrino.mvi.views.SelectableListItem

import io.reactivex.schedulers.Schedulers

import javax.inject.Inject
import javax.inject.Provider

class EQApplyPresetToServiceViewModel constructor(
    initialState: EQRoomServiceState,
    arguments: EQRoomServiceArgs,
    private val eqModel: EqualizerModel,
): BaseViewModelArgs<EQRoomServiceState, EQRoomServiceArgs>(initialState, arguments) {

    val roomName = arguments.roomName
    val presetName = arguments.presetName
    private val presetId = arguments.presetId

    init {
        logStateChanges()
        // Every emission rebuilds the list with nothing selected and resets selectionCount to 0,
        // so any earlier choices are lost.
        disposeOnClear(eqModel.getZoneToPresetState(roomName)
            .map { services -> services.map { SelectableListItem(it, selected = false) } }
            .subscribeOn(Schedulers.io())
            .subscribe { selectableServices ->
                setState { copy(zoneToServiceList = selectableServices, selectionCount = 0, loading   = false) }
            }
        )
    }

    fun updateServicePreset() {
        withState { viewState ->
            val selectedServices = viewState.zoneToServiceList.filter { it.selected }.map { it.data.service }
            eqModel.updateServicePreset(roomName, presetName, presetId, selectedServices)
        }
    }

    fun toggleSelection(position: Int, item: SelectableListItem<EqualizerRoomServiceToPreset>) {
        setState {
            // The entry at position gets the opposite of the passed item's flag, not of the stored
            // entry's flag.
            val updated = zoneToServiceList.updateItem(position) { it.copy(selected = !item.selected) }
            // The count is taken again over the whole list, so with two entries selected, checking
            // a third gives 3.
            copy(zoneToServiceList = updated, selectionCount = updated.count { it.selected })
        }
    }

    class Factory @Inject constructor(
        private val eqModel: Provider<EqualizerModel>,
    ) : InjectableViewModelFactory<EQApplyPresetToServiceViewModel, EQRoomServiceState, EQRoomServiceArgs> {
        override fun create(initialState: EQRoomServiceState, arguments: EQRoomServiceArgs?): EQApplyPresetToServiceViewModel {
            val model = eqModel.get()
            // Null arguments throw here, so the factory needs non-null arguments.
            return EQApplyPresetToServiceViewModel(initialState, arguments!!, model)
        }
    }

}
