/*
 * Drives the surround speaker search and setup screen by reacting to changes of the view state's
 * setup state. It starts speaker discovery and a search timer when Searching begins, watches the
 * repository's config timeout while SpeakerList is shown, and saves the speaker roles on Saving.
 * Results from repository streams and timers become SurroundSetupAction values, which
 * consumeAction folds into the current setup state. Each speaker's role and locate-chime status
 * live in the speakers list and are matched by MAC address.
 */
package com.selrono.controlapp.settings.surroundsound.speakers

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.controlapp.settings.surroundsound.model.SurroundSettingsRepository
import com.selrono.controlapp.settings.surroundsound.model.WisaChimeState
import com.selrono.controlapp.settings.surroundsound.model.WisaSpeaker
import com.selrono.controlapp.settings.surroundsound.model.WisaSurroundType
import com.selrono.controlapp.settings.surroundsound.setup.SoundBarSelectionArgs
import com.selrono.core.data.service.Service
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Provider

internal class SurroundSpeakerSearchViewModel(
    initialState: SurroundSpeakerSearchViewState,
    arguments: SoundBarSelectionArgs,
    internal val surroundSettingsRepository: SurroundSettingsRepository
) : BaseViewModelArgs<SurroundSpeakerSearchViewState, SoundBarSelectionArgs>(initialState, arguments) {

    /**
     * Sent through sendMessage when the requested role is already held by another speaker, or when
     * the sub limit is reached.
     */
    sealed class Message {
        object SpeakerAlreadyConfigured : Message()
    }

    internal val service = arguments.service

    /**
     * Setup state from the previous emission. Discovery, the search timer and the setup timeout
     * start only on entering a state, not on each re-emission. It is null before the first
     * emission, so an initial Searching state starts discovery.
     */
    private var prevState: SurroundSetupState? = null

    /**
     * Each of these three fields holds at most one live subscription. Restarting disposes the old
     * one first, and cancelling sets the field to null.
     */
    private var searchTimeoutDisposable: Disposable? = null
    private var setupTimeoutDisposable: Disposable? = null
    private var discoverDisposable: Disposable? = null

    init {

        selectSubscribe(SurroundSpeakerSearchViewState::state) { state ->

            when (state) {
                is SurroundSetupState.Searching -> {
                    // Example: Searching followed by Searching does nothing, while SpeakerList
                    // followed by Searching restarts both discovery and the 130 second timer.
                    if (prevState !is SurroundSetupState.Searching) {
                        discoverSpeakers()
                        startSearchTimeout()
                    }
                }
                is SurroundSetupState.SpeakerList -> {
                    if (prevState !is SurroundSetupState.SpeakerList) {
                        observeSetupTimeout()
                    }
                }
                is SurroundSetupState.Saving -> {
                    // Unlike the other branches, this one has no prevState guard.
                    saveSurroundSoundSetup()
                }
                else -> {}
            }

            // The cancels run after the when block. A Searching to SpeakerList change therefore
            // starts the setup timeout watch and stops the search timer and discovery in the same
            // pass.
            if (state !is SurroundSetupState.Searching) {
                cancelSearchTimeout()
            }

            if (state !is SurroundSetupState.SpeakerList) {
                cancelSetupTimeout()
            }

            // stop discovering speakers once the search page is left
            if (state !is SurroundSetupState.Searching) {
                clearDiscoverDisposable()
            }


            // Replays the latest discovery state into the new setup state, so a state entered
            // after that discovery value arrived still receives it.
            withState {
                it.discoveryState?.let { state ->
                    consumeAction(SurroundSetupAction.DiscoveryStateUpdated(state))
                }
            }

            // Recorded last so the checks above compare against the state before this emission.
            prevState = state
        }

        selectSubscribe(SurroundSpeakerSearchViewState::discoveryState) { state ->
            state?.let {
                consumeAction(SurroundSetupAction.DiscoveryStateUpdated(it))
            }
        }

        // Copies the repository's discovery state into the view state, which the discoveryState
        // subscription then forwards as an action.
        disposeOnClear(surroundSettingsRepository.observeDiscoveryState()
            .subscribe { state ->
                setState { copy(discoveryState = state) }
            })

        disposeOnClear(surroundSettingsRepository.observeSoundBarStatus(service)
            .subscribe { isActive ->
                if (!isActive) {
                    // Only inactive values act; emissions of true are ignored.
                    consumeAction(SurroundSetupAction.SoundBarInActive)
                }
            })

    }

    internal fun startSearchTimeout() {
        searchTimeoutDisposable?.dispose()
        // Fires Timeout once after 130 seconds unless cancelled first. Observable.timer runs on
        // RxJava's computation scheduler by default.
        searchTimeoutDisposable = Observable.timer(130, TimeUnit.SECONDS)
            .subscribe { consumeAction(SurroundSetupAction.Timeout) }
    }

    internal fun cancelSearchTimeout() {
        searchTimeoutDisposable?.dispose()
        searchTimeoutDisposable = null
    }

    internal fun observeSetupTimeout() {
        setupTimeoutDisposable?.dispose()
        setupTimeoutDisposable = surroundSettingsRepository.observeConfigTimeout()
            .subscribe { isTimeout ->
                if (isTimeout) {
                    consumeAction(SurroundSetupAction.Timeout)
                }
            }
    }

    internal fun cancelSetupTimeout() {
        setupTimeoutDisposable?.dispose()
        setupTimeoutDisposable = null
    }

    /**
     * These three subscriptions are not registered through disposeOnClear, so they are disposed
     * here explicitly.
     */
    override fun onCleared() {
        super.onCleared()
        cancelSearchTimeout()
        cancelSetupTimeout()
        clearDiscoverDisposable()
    }

    /**
     * All state transitions go through SurroundSetupState.consumeAction, applied to whatever state
     * is current when setState runs.
     */
    fun consumeAction(action: SurroundSetupAction) {
        setState {
            copy(state = state.consumeAction(action))
        }
    }

    fun locateWisaDevice(device: WisaSpeaker) {
        // The 3 second reset to IDLE is scheduled before the locate request is sent, and PLAYING
        // is set afterwards. On a successful response the reset still fires. On a failed response
        // the reset is cancelled and notifyChimeFailed shows FAILED, then starts its own 3 second
        // reset.
        val resetAction = disposeOnClear(Observable.timer(3, TimeUnit.SECONDS)
            .subscribe {
                // reset locate state after timeout
                updateChimeState(device.macAddress, WisaChimeState.IDLE)
            })

        disposeOnClear(surroundSettingsRepository.locateDevice(service, device)
            .subscribe { responseEvent ->
                // on failure update speaker state and reset after sometime
                if (!responseEvent.response) {
                    // dispose prev reset action, and notify chime failed
                    resetAction.dispose()
                    // Uses the MAC address from the response, not from the device that was passed
                    // in.
                    notifyChimeFailed(responseEvent.macAddress)
                }
            })

        updateChimeState(device.macAddress, WisaChimeState.PLAYING)
    }

    private fun notifyChimeFailed(macAddress: String) {
        // An empty MAC in the failure response leaves chime states unchanged here, even though the
        // earlier reset was already disposed.
        if (macAddress.isNotEmpty()) {
            updateChimeState(macAddress, WisaChimeState.FAILED)
            disposeOnClear(Observable.timer(3, TimeUnit.SECONDS)
                .subscribe {
                    // reset locate state after timeout
                    updateChimeState(macAddress, WisaChimeState.IDLE)
                })
        }
    }

    /**
     * Picking the speaker's current role toggles it off to NONE. Any other role is refused if a
     * different speaker already holds it; other speakers are excluded by WisaSpeaker equality, not
     * by MAC.
     */
    fun updateSurroundType(device: WisaSpeaker, surroundType: WisaSurroundType) = withState {
        if (device.surroundType != surroundType) {
            val isAlreadyInUse = it.speakers
                .asSequence()
                .filterNot { speaker -> speaker == device }
                .any { speaker -> speaker.surroundType == surroundType }

            if (isAlreadyInUse) {
                sendMessage(Message.SpeakerAlreadyConfigured)
            } else {
                setSurroundType(device, surroundType)
            }
        } else {
            // Toggled off
            setSurroundType(device, WisaSurroundType.NONE)
        }
    }

    /**
     * Allows at most two subs. Example: with one sub already set, a second is accepted; with two
     * set, a third is refused.
     */
    fun updateSub(device: WisaSpeaker) = withState {
        if (device.surroundType == WisaSurroundType.SUB) {
            // Toggle off the sub
            setSurroundType(device, WisaSurroundType.NONE)
        } else {
            // Toggle on the sub, if under the limit
            val currentSubCount = it.speakers.asSequence().count { speaker -> speaker.surroundType == WisaSurroundType.SUB }
            if (currentSubCount == 2) {
                sendMessage(Message.SpeakerAlreadyConfigured)
            } else {
                setSurroundType(device, WisaSurroundType.SUB)
            }
        }
    }

    /**
     * Matches by exact MAC string, whereas updateChimeState ignores case.
     */
    internal fun setSurroundType(device: WisaSpeaker, surroundType: WisaSurroundType) {
        setState {
            copy(
                speakers = speakers.updateItems(
                    predicate = { it.macAddress == device.macAddress },
                    update = { it.copy(surroundType = surroundType) }
                )
            )
        }
    }

    /**
     * Saves the speakers list as it stands in state at call time. The boolean in the response
     * picks SaveSuccess or SaveFailed.
     */
    internal fun saveSurroundSoundSetup() = withState {
        disposeOnClear(surroundSettingsRepository.saveConfig(service, it.speakers)
            .subscribe { response ->
                if (response.response) {
                    consumeAction(SurroundSetupAction.SaveSuccess)
                } else {
                    consumeAction(SurroundSetupAction.SaveFailed)
                }
            })
    }

    fun cancelSetup() {
        surroundSettingsRepository.cancelSetup(service)
    }

    /**
     * Each emitted list replaces speakers wholesale, so roles and chime states set earlier are
     * replaced by the emitted values. Each list is followed by SpeakerListUpdated, and an error
     * ends the stream with DiscoveryFailed.
     */
    internal fun discoverSpeakers() {
        discoverDisposable?.dispose()
        discoverDisposable = surroundSettingsRepository.discoverSpeakers(service)
            .subscribe({ speakers ->
                setState { copy(speakers = speakers) }
                consumeAction(SurroundSetupAction.SpeakerListUpdated)
            }, {
                consumeAction(SurroundSetupAction.DiscoveryFailed)
            })
    }

    internal fun clearDiscoverDisposable() {
        discoverDisposable?.dispose()
        discoverDisposable = null
    }

    /**
     * Update speakers chime state
     *
     * @param macAddress speakers mac address where we need to udpate the state
     * @param chimeState the chime state to be update.
     */
    private fun updateChimeState(macAddress: String, chimeState: WisaChimeState) {
        // The MAC comparison is case-insensitive, so every speaker whose address matches apart
        // from letter case is updated.
        setState {
            copy(speakers = speakers.updateItems(
                predicate = { it.macAddress.equals(macAddress, true) },
                update = { it.copy(chimeState = chimeState) }
            ))
        }
    }

    class Factory(
        private val surroundSettingsRepository: Provider<SurroundSettingsRepository>
    ) : InjectableViewModelFactory<SurroundSpeakerSearchViewModel, SurroundSpeakerSearchViewState, SoundBarSelectionArgs> {

        override fun create(
            initialState: SurroundSpeakerSearchViewState,
            arguments: SoundBarSelectionArgs?
        ): SurroundSpeakerSearchViewModel {
            // Throws if the factory is invoked without arguments, because the view model needs the
            // service that the arguments carry.
            return SurroundSpeakerSearchViewModel(initialState, arguments!!, surroundSettingsRepository.get())
        }

    }
}
