/*
 * A state machine for surround speaker setup: each state is a singleton object whose consumeAction
 * maps an incoming SurroundSetupAction to the next state, and any action a state does not handle
 * goes through invalidAction, which logs it and keeps the current state. The usual path runs
 * Initializing, then Searching once discovery reports IDLE, SpeakerList when the speaker list
 * updates, Saving on Save, and finally SaveSuccess. Timeout and failure states leave only through
 * Retry, which restarts at Initializing, or through SoundBarInActive. Every state except
 * SaveSuccess and the two sound-bar-inactive states reacts to SoundBarInActive.
 */
package com.selrono.controlapp.settings.surroundsound.speakers

import android.util.Log

import com.selrono.controlapp.settings.surroundsound.model.WisaDiscoveryState

sealed class SurroundSetupState {

    /**
     * Fallback for unhandled actions: it logs the action and the state, then returns this, so the
     * state stays the same and the action is dropped.
     */
    fun invalidAction(action: SurroundSetupAction): SurroundSetupState {
        Log.d(TAG, "Attempted to use invalid action: $action on state $this. Returning to start state.")
        return this
    }
    /**
     * Transitions have no effect beyond logging and the objects hold no data, so callers must keep
     * the returned state themselves.
     */
    abstract fun consumeAction(action: SurroundSetupAction): SurroundSetupState


    object Initializing : SurroundSetupState() {
        override fun consumeAction(action: SurroundSetupAction): SurroundSetupState {
            return when(action) {
                is SurroundSetupAction.DiscoveryStateUpdated -> {
                    // Only IDLE moves on to Searching; SEARCHING or FINISHED leads to
                    // HostStillScanning, which waits for Retry. This when is used as an expression
                    // and must be exhaustive, so a new discovery state will not compile until it
                    // is mapped here.
                    when (action.discoveryState) {
                        WisaDiscoveryState.IDLE -> Searching
                        WisaDiscoveryState.SEARCHING, WisaDiscoveryState.FINISHED -> HostStillScanning
                    }
                }
                is SurroundSetupAction.SoundBarInActive -> {
                    SoundBarInActive
                }
                else -> invalidAction(action)
            }
        }
    }

    /**
     * Retry and further DiscoveryStateUpdated actions are ignored here; the search ends only
     * through a list update, a failure, a timeout or an inactive sound bar.
     */
    object Searching : SurroundSetupState() {
        override fun consumeAction(action: SurroundSetupAction): SurroundSetupState {
            return when(action) {
                SurroundSetupAction.SpeakerListUpdated -> SpeakerList
                SurroundSetupAction.DiscoveryFailed -> DiscoverFailed
                // Timeout here gives SearchTimeout, while the same action in SpeakerList gives
                // SetupTimeout.
                SurroundSetupAction.Timeout -> SearchTimeout
                SurroundSetupAction.SoundBarInActive -> SoundBarInActive

                else -> invalidAction(action)
            }
        }
    }

    object SearchTimeout : SurroundSetupState() {
        override fun consumeAction(action: SurroundSetupAction): SurroundSetupState {
            return when(action) {
                SurroundSetupAction.Retry -> Initializing
                SurroundSetupAction.SoundBarInActive -> SoundBarInActive
                else -> invalidAction(action)
            }
        }
    }

    object DiscoverFailed : SurroundSetupState() {
        override fun consumeAction(action: SurroundSetupAction): SurroundSetupState {
            return when(action) {
                SurroundSetupAction.Retry -> Initializing
                SurroundSetupAction.SoundBarInActive -> SoundBarInActive
                else -> invalidAction(action)
            }
        }
    }

    /**
     * Retry goes back to Initializing, so the discovery state is checked again before a new
     * search.
     */
    object HostStillScanning : SurroundSetupState() {
        override fun consumeAction(action: SurroundSetupAction): SurroundSetupState {
            return when(action) {
                SurroundSetupAction.Retry -> Initializing
                SurroundSetupAction.SoundBarInActive -> SoundBarInActive
                else -> invalidAction(action)
            }
        }
    }

    /**
     * Example: Initializing with DiscoveryStateUpdated(IDLE) gives Searching, SpeakerListUpdated
     * gives SpeakerList, Save gives Saving and SaveSuccess gives SaveSuccess. Further
     * SpeakerListUpdated actions leave this state unchanged.
     */
    object SpeakerList : SurroundSetupState() {
        override fun consumeAction(action: SurroundSetupAction): SurroundSetupState {
            return when(action) {
                SurroundSetupAction.Timeout -> SetupTimeout
                SurroundSetupAction.Save -> Saving
                // Retry here returns straight to Searching, skipping Initializing and its
                // discovery-state check.
                SurroundSetupAction.Retry -> Searching
                SurroundSetupAction.SoundBarInActive -> SoundBarInActive
                else -> invalidAction(action)
            }
        }
    }

    object SetupTimeout : SurroundSetupState() {
        override fun consumeAction(action: SurroundSetupAction): SurroundSetupState {
            return when(action) {
                SurroundSetupAction.Retry -> Initializing
                SurroundSetupAction.SoundBarInActive -> SoundBarInActive
                else -> invalidAction(action)
            }
        }
    }

    /**
     * Retry and Timeout are ignored, so a save in progress ends only in success, failure or an
     * inactive sound bar.
     */
    object Saving : SurroundSetupState() {
        override fun consumeAction(action: SurroundSetupAction): SurroundSetupState {
            return when(action) {
                SurroundSetupAction.SaveSuccess -> SaveSuccess
                SurroundSetupAction.SaveFailed -> SaveFailed
                // This leads to SoundBarInActiveSaveFailed rather than SoundBarInActive, so the
                // resulting state still records that the save did not complete.
                SurroundSetupAction.SoundBarInActive -> SoundBarInActiveSaveFailed
                else -> invalidAction(action)
            }
        }
    }

    /**
     * Terminal state: every action, Retry included, returns SaveSuccess unchanged.
     */
    object SaveSuccess : SurroundSetupState() {
        override fun consumeAction(action: SurroundSetupAction): SurroundSetupState {
            return invalidAction(action)
        }
    }

    object SaveFailed : SurroundSetupState() {
        override fun consumeAction(action: SurroundSetupAction): SurroundSetupState {
            return when(action) {
                SurroundSetupAction.Retry -> Initializing
                // Same mapping as in Saving, since a save had already failed.
                SurroundSetupAction.SoundBarInActive -> SoundBarInActiveSaveFailed
                else -> invalidAction(action)
            }
        }
    }

    /**
     * Any action other than Retry, including another SoundBarInActive, leaves this state
     * unchanged.
     */
    object SoundBarInActive: SurroundSetupState() {
        override fun consumeAction(action: SurroundSetupAction): SurroundSetupState {
            return when(action) {
                SurroundSetupAction.Retry -> Initializing
                else -> invalidAction(action)
            }
        }
    }

    object SoundBarInActiveSaveFailed : SurroundSetupState() {
        override fun consumeAction(action: SurroundSetupAction): SurroundSetupState {
            return when (action) {
                SurroundSetupAction.Retry -> Initializing
                else -> invalidAction(action)
            }
        }
    }

    companion object {
        /**
         * Tag for the log line written by invalidAction.
         */
        private val TAG = SurroundSetupState::class.java.simpleName
    }
}
