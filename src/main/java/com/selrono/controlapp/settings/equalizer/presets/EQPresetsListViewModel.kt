/*
 * Holds the state of the equalizer preset list screen. Model updates pass through a state latch
 * into the view state. The selection is kept in both a property and the view state, and is dropped
 * once the list no longer holds it. Deleting a preset removes it from the shown list at once and
 * hands the model call to the latch. Each incoming list also sets the label used for the next new
 * preset.
 */
package com.selrono.controlapp.settings.equalizer.presets

import android.content.res.Resources
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.controlapp.settings.equalizer.model.EqualizerModel
import com.selrono.controlapp.settings.equalizer.model.EqualizerPreset
import com.selrono.controlapp.settings.equalizer.model.EqualizerPresetBand
import com.evrino.mvi.MviArgs
import com.evrino.mvi.Success
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.util.StateLatch
import javax.inject.Provider

class EQPresetsListViewModel(
    initialState: EQPresetsListViewState,
    private val eqModel: EqualizerModel,
    private val resources: Resources
) : BaseViewModel<EQPresetsListViewState>(initialState) {
    var selectedPreset: EqualizerPreset? = null
        /**
         * The private setter writes both the field and the view state, so the two never diverge.
         */
        private set(value) {
            field = value
            setState { copy(selectedPreset = value) }
        }

    private val presetsLatch = StateLatch(
            10000,
            0,
            onChange = { presetList: List<EqualizerPreset> ->
                selectedPreset?.run {
                    // A selected preset missing from the new list is cleared before that list is
                    // published as Success.
                    if (!presetList.contains(this)) {
                        selectedPreset = null
                    }
                }
                setState { copy(presets = Success(presetList)) }
            }
    )

    private var nextLabel = resources.getString(R.string.custom_preset, 1)
    private var existingNextLabels = setOf<String>()

    init {
        // Each emission feeds the latch and recomputes the next label. The subscription and the
        // latch are both disposed when the view model is cleared.
        disposeOnClear(eqModel.observePresetsList().subscribe { presetList ->
            presetsLatch.setState(presetList)
            updateNextLabel(presetList)
        })
        disposeOnClear(presetsLatch)
    }

    fun updateSelectedItem(preset: EqualizerPreset) {
        selectedPreset = preset
    }

    fun deletePreset(presetId: Int) {
        if (selectedPreset?.id == presetId) {
            selectedPreset = null
        }
        // The predicate skips the local removal until presets is Success, which is why presets()
        // can be unwrapped with !! here.
        setState(predicate = { presets is Success }) {
            this.copy(
                    presets = Success(presets()!!.filterNot { it.id == presetId })
            )
        }
        presetsLatch.sendState {
            eqModel.deletePreset(presetId)
        }
    }

    fun createNewPreset(): EqualizerPreset {
        // The bands are named "1", "2", … in frequency order, and each starts at gain 0 with the
        // default Q.
        val defaultBands = EqualizerModel.DEFAULT_BAND_FREQUENCIES.mapIndexed { index, freq ->
            EqualizerPresetBand((index + 1).toString(), 0, freq, EqualizerModel.DEFAULT_Q)
        }
        return EqualizerPreset(EqualizerModel.NEW_PRESET_ID, nextLabel, false, false, defaultBands)
    }

    // Picks the first numbered custom preset label not already used (case-insensitive).
    private fun updateNextLabel(presets: List<EqualizerPreset>) {
        // Labels are compared lowercased, and the search reruns only when this set changes. For
        // example, if the labels for indexes 1 and 2 are taken, the sequence stops at index 3.
        val existingLabels = presets.map { it.label.toLowerCase() }.toSet()
        if (existingLabels != existingNextLabels) {
            existingNextLabels = existingLabels
            nextLabel = (1..Int.MAX_VALUE).asSequence().map { index ->
                resources.getString(R.string.custom_preset, index)
            }.first {
                !existingLabels.contains(it.toLowerCase())
            }
        }
    }

    class Factory(
        private val eqModel: Provider<EqualizerModel>,
        private val resources: Provider<Resources>
    ) :
        InjectableViewModelFactory<EQPresetsListViewModel, EQPresetsListViewState, MviArgs> {

        override fun create(initialState: EQPresetsListViewState, arguments: MviArgs?): EQPresetsListViewModel {
            return EQPresetsListViewModel(
                initialState = initialState,
                eqModel = eqModel.get(),
                resources = resources.get()
            )
        }
    }
}
