/*
 * Exposes whether the control interface is locked, and lets it be locked or unlocked. At
 * construction it joins the current user with a stored local lock flag and derives the passcode
 * and lock states for the view state. The lock and unlock calls only write that flag, so state
 * changes come solely through the combined stream. The nested Factory builds the view model from
 * injected providers.
 */
package com.selrono.controlapp.settings.interfacelock

import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.core.data.user.SavantUser
import com.selrono.control.events.settings.SettingUpdateEvent
import com.selrono.data.settings.SettingsRepository
import com.selrono.data.users.UserRepository
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import javax.inject.Provider

class InterfaceLockSettingsViewModel(
    initialState: InterfaceLockViewState,
    userRepository: UserRepository,
    private val settingsRepository: SettingsRepository
) : BaseViewModel<InterfaceLockViewState>(initialState) {

    init {
        // combineLatest waits for both sources to emit once, then re-emits when either changes;
        // any setting value other than true, null included, counts as unlocked.
        disposeOnClear(Observable.combineLatest(
            userRepository.observeUser(),
            settingsRepository.observeLocalSetting(CONTROL_INTERFACE_LOCKED_ID_KEY),
            BiFunction { user: SavantUser, isLocked: SettingUpdateEvent ->
                UserInterfaceLockData(user, isLocked.value == true)
            }
        ).subscribe {
            val hasPasscode = it.user.pinAuthRequired || it.user.authentication
            // A lock is reported only when a passcode exists: a stored true with neither
            // pinAuthRequired nor authentication set yields isLocked false.
            val isLocked = hasPasscode && it.isLocked
            setState { copy(isLocked = isLocked, hasPasscode = hasPasscode, userType = it.user.userType) }
        })
    }

    fun lockInterface() {
        settingsRepository.localSettings.put(CONTROL_INTERFACE_LOCKED_ID_KEY, true)
    }

    fun unlockInterface() {
        settingsRepository.localSettings.put(CONTROL_INTERFACE_LOCKED_ID_KEY, false)
    }

    private data class UserInterfaceLockData(val user: SavantUser, val isLocked: Boolean)

    class Factory (
        private val userRepository: Provider<UserRepository>,
        private val settingsRepository: Provider<SettingsRepository>
    ) : InjectableViewModelFactory<InterfaceLockSettingsViewModel, InterfaceLockViewState, MviArgs> {
        /**
         * Arguments are ignored, and each call fetches the repositories from their providers.
         */
        override fun create(initialState: InterfaceLockViewState, arguments: MviArgs?): InterfaceLockSettingsViewModel {
            return InterfaceLockSettingsViewModel(
                initialState,
                userRepository.get(),
                settingsRepository.get()
            )
        }
    }

    companion object {
        /**
         * Local setting to indicate whether the app's interface is locked
         */
        private const val CONTROL_INTERFACE_LOCKED_ID_KEY = "interface.control.locked"
    }
}
