package com.selrono.controlapp.settings.equalizer.editpreset

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.controlapp.settings.equalizer.model.EqualizerModel
import com.selrono.controlapp.settings.equalizer.model.EqualizerPreset
import com.selrono.controlapp.settings.equalizer.model.EqualizerPresetBand
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems
import com.evrino.mvi.util.StateLatch

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import javax.inject.Provider

class EQEditPresetViewModel(
    initialState: EQEditPresetViewState,
    arguments: EQEditPresetArgs,
    private val eqModel: EqualizerModel
) : BaseViewModelArgs<EQEditPresetViewState, EQEditPresetArgs>(initialState, arguments) {

    val initialPreset = arguments.preset
    /**
     * An id of -1 marks a preset that does not exist in the EQ model yet, so no band changes are
     * sent for it.
     */
    val isNewPreset: Boolean =  arguments.preset.id == EqualizerModel.NEW_PRESET_ID
    private var existingPresetLabels = emptySet<String>()

    /**
     * Held apart from the state so presets arriving through the latch cannot overwrite the label
     * being edited.
     */
    private var currentLabel = initialPreset.label

    // Batches the sending of preset changes to the EQ model when the user changes the band levels.
    // Each preset it receives becomes the current preset, keeping the label being edited.
    private val presetLatch = StateLatch<EqualizerPreset>(suppressDuration = 2000L, throttleDuration = 500L) { state ->
        setState {
            copy(
                currentPreset = state.copy(
                    label = currentLabel
                )
            )
        }
    }

    init {
        if (!isNewPreset) {
            // Observe the details of the initial preset. Only done for existing presets, not a new preset.
            disposeOnClear(
                eqModel.observePresetDetails(initialPreset.label).subscribe { preset ->
                    presetLatch.setState(preset)

                    setState {
                        copy(
                            isResetEnabled = preset.isDefault && !preset.isOriginal
                        )
                    }
                }
            )
        }

        // Update the save button whenever the current preset changes
        selectSubscribe(EQEditPresetViewState::currentPreset) { _ ->
            updateSaveEnabled()
        }
        updateSaveEnabled()

        // Get the lowercase labels of all existing presets
        disposeOnClear(
            eqModel.observePresetsList()
                .map { presets -> presets.map { it.label.lowercase(Locale.getDefault()) }.toSet() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { presetLabels ->
                    existingPresetLabels = presetLabels

                    setState {
                        copy(
                            existingPresetLabels = presetLabels
                        )
                    }
                }
        )

        disposeOnClear(presetLatch)
    }

    fun updateBandAmplitude(band: EqualizerPresetBand, newAmplitude: Int) {
        // Out-of-range levels are dropped without touching state or the device.
        if (newAmplitude !in -12..12) {
            return
        }

        val updatedBand = band.copy(amplitude = newAmplitude)
        setState {
            copy(
                currentPreset = currentPreset.copy(
                    bands = currentPreset.bands.updateItems(
                        predicate = { item -> item.key == band.key},
                        update = { updatedBand }
                    )
                )
            )
        }

        // Use the latch to batch the changes to prevent flooding the device with updates.
        // If this is a new preset, just update the current state.
        if (!isNewPreset) {
            withState { state ->
                presetLatch.sendState {
                    // Only the changed band is sent, not the whole preset.
                    eqModel.updatePreset(state.currentPreset.id, updatedBand)
                }
            }
        }
    }

    fun resetToOriginal() {
        eqModel.resetToOriginal(initialPreset.id)
    }

    fun savePresetLabel() {
        withState { state ->
            eqModel.renamePreset(state.currentPreset.id, state.currentPreset.label)
        }
    }

    /**
     * Reset the preset data in the EQ model so that it restores to the same state as when the
     * view model was initialized.
     */
    fun revertChanges() {
        if (!isNewPreset) {
            eqModel.updatePreset(initialPreset.id, initialPreset.bands)
        }
    }

    fun saveNewPreset() {
        withState { state ->
            eqModel.addNewPreset(state.currentPreset)
            // The edits to an existing preset were already sent to the model through the latch, so
            // its original bands are restored once the copy is added.
            if (!isNewPreset) {
                revertChanges()
            }
        }
    }

    fun updatePresetLabel(label: String) {
        val text = label.trim()
        // A blank or whitespace-only entry keeps the previous label, so the label never becomes
        // empty through this method.
        currentLabel = text.ifEmpty { currentLabel }
        setState {
            copy(currentPreset = currentPreset.copy(label = currentLabel))
        }
    }

    fun isLabelAvailable() : Boolean {
        // Lowercased with the default locale to match the set built in init, so the check ignores
        // case.
        return !existingPresetLabels.contains(currentLabel.lowercase(Locale.getDefault()))
    }

    fun isLabelModified() : Boolean {
        return initialPreset.label != currentLabel
    }

    private fun updateSaveEnabled() {
        setState {
            copy(
                isSaveEnabled = isNewPreset || initialPreset != currentPreset
            )
        }
    }

    class Factory(
        private val eqRoomServiceModel: Provider<EqualizerModel>
    ) : InjectableViewModelFactory<EQEditPresetViewModel, EQEditPresetViewState, EQEditPresetArgs> {
        override fun create(
            initialState: EQEditPresetViewState,
            arguments: EQEditPresetArgs?
        ): EQEditPresetViewModel {
            return EQEditPresetViewModel (
                initialState = initialState,
                arguments = arguments!!,
                eqModel = eqRoomServiceModel.get()
            )
        }
    }
}
