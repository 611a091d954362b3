/*
 * Edits the entry settings through a view state. On creation it copies the stored preferences into
 * that state. The setters change only the state, and the start and end times are stored as strings
 * built by DateUtils. When the view model is cleared, the edited values are written back through
 * the preference model.
 */
package com.selrono.controlapp.settings.entrysettings

import com.selrono.controlapp.dev.daylight.utils.DateUtils
import com.selrono.controlapp.dev.daylight.utils.TimePeriod
import com.selrono.controlapp.entry.EntryPreferenceModel
import com.selrono.controlapp.framework.BaseViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class EntrySettingsViewModel(
    initialState: EntrySettingsViewState,
    private val preferenceModel: EntryPreferenceModel
) : BaseViewModel<EntrySettingsViewState>(initialState) {

	init {
		// The reducer fills all six state fields from the stored preferences, replacing the
		// defaults of the initial state.
		setState {
			val preferences = preferenceModel.preferences
			copy(
				toneVolume = preferences.toneVolume,
				doNotDisturb = preferences.doNotDisturb,
				hasSchedule = preferences.hasSchedule,
				days = preferences.days,
				startTime = preferences.startTime,
				endTime = preferences.endTime
			)
		}
	}

	fun setVolume(volume: Int) = setState { copy(toneVolume = volume) }

	fun setDoNotDisturb(doNotDisturb: Boolean) = setState { copy(doNotDisturb = doNotDisturb) }

	fun setHasSchedule(hasScheduled: Boolean) = setState { copy(hasSchedule = hasScheduled) }

	/**
	 * The list is stored as given, and its length is not checked against the seven-entry default.
	 */
	fun setDays(days: List<Boolean>) = setState { copy(days = days) }

	fun setStartTime(hour: Int, minute: Int, period: TimePeriod) {
		setState {
			copy(startTime = DateUtils.formatTimeString(hour, minute, period))
		}
	}

	fun setEndTime(hour: Int, minute: Int, period: TimePeriod) {
		setState {
			copy(endTime = DateUtils.formatTimeString(hour, minute, period))
		}
	}

	// Persist the edited settings when the view model goes away
	override fun onCleared() {
		super.onCleared()
		// Saving copies the current stored preferences, so preference fields that this state does
		// not hold keep their stored values.
		withState { state ->
			preferenceModel.savePreferences(preferenceModel.preferences.copy(
				toneVolume = state.toneVolume,
				doNotDisturb = state.doNotDisturb,
				hasSchedule = state.hasSchedule,
				days = state.days,
				startTime = state.startTime,
				endTime = state.endTime
			))
		}
	}

	/**
	 * Holds a Provider, so each create call gets the preference model through get() when it builds
	 * the view model.
	 */
	class Factory(private val preferenceModel: Provider<EntryPreferenceModel>
	): InjectableViewModelFactory<EntrySettingsViewModel, EntrySettingsViewState, MviArgs> {

		override fun create(
			initialState: EntrySettingsViewState,
			arguments: MviArgs?) =
			EntrySettingsViewModel(initialState, preferenceModel.get())
	}
}
