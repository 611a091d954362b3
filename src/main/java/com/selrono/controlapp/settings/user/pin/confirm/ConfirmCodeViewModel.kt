/*
 * Runs a confirmation screen where the user proves identity with either a PIN or a password.
 * Keypad digits collect in pinCode, and reaching the configured length sends a VerifyPin action.
 * Every action goes through consumeAction, which hands it to the current ConfirmCodeState to get
 * the next state. A subscription on that state starts the matching credential check, and the
 * check's result is fed back as another action. The observed user decides which entry view is
 * shown, or whether the user is rejected.
 */
package com.selrono.controlapp.settings.user.pin.confirm

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.core.data.user.SavantUser
import com.selrono.data.facade.SavantContextFacade
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.users.UserRepository
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class ConfirmCodeViewModel(
        initialState: ConfirmCodeViewState,
        arguments: ConfirmCodeArgs,
        private val control: SavantControlFacade,
        private val context: SavantContextFacade,
        private val userRepository: UserRepository
) : BaseViewModelArgs<ConfirmCodeViewState, ConfirmCodeArgs>(initialState, arguments) {

    companion object {
        const val DEFAULT_PIN_LENGTH = 4
        private const val LOCAL_USER_ID = "Local User"
        private const val SAVANT_USER_ID = "__default__"
    }

    /**
     * Taken from the screen arguments. It both caps how many digits appendDigit accepts and
     * decides when verification starts automatically.
     */
    private val maxPinLength = arguments.pinLength

    init {
        // Reacts to state changes rather than calling the checks directly, so verification runs
        // only once the state machine has reached a verifying state.
        selectSubscribe(ConfirmCodeViewState::state) { state ->
            when (state) {
                is ConfirmCodeState.VerifyingPin -> {
                    verifyCode(state.code)
                }
                is ConfirmCodeState.VerifyingPassword -> {
                    verifyPassword(state.password)
                }
                else -> {}
            }
        }
        // With pinLength 4, the fourth accepted digit makes the length 4 and sends VerifyPin. The
        // predicate in appendDigit blocks a fifth digit.
        selectSubscribe(ConfirmCodeViewState::pinCode) { pinCode ->
            if (pinCode.length == maxPinLength) {
                consumeAction(ConfirmCodeAction.VerifyPin(pinCode))
            }
        }

        // disposeOnClear ties the subscription to this view model's lifetime. Admin, household and
        // guest users get the PIN view only if pinAuthRequired is set, and local users get the
        // password view only if authentication is set. Otherwise these user types get
        // UserNotValid.
        disposeOnClear(
            userRepository.observeUser().subscribe { user ->
                when (user.userType) {
                    SavantUser.UserType.ADMIN, SavantUser.UserType.HOUSEHOLD, SavantUser.UserType.GUEST -> {
                        if (user.pinAuthRequired) consumeAction(ConfirmCodeAction.ToggleView(ConfirmCodeEntryType.PIN)) else consumeAction(ConfirmCodeAction.UserNotValid)
                    }
                    SavantUser.UserType.LOCAL -> {
                        if (user.authentication) consumeAction(ConfirmCodeAction.ToggleView(ConfirmCodeEntryType.PASSWORD)) else consumeAction(ConfirmCodeAction.UserNotValid)
                    }
                }
            }
        )
    }

    fun appendDigit(digit: String) {
        // Digits are taken only while the PIN entry view is active and the code is shorter than
        // maxPinLength. Other calls leave the state unchanged.
        setState(
                predicate = { state -> state.pinCode.length < maxPinLength && state.state == ConfirmCodeState.Enter(ConfirmCodeEntryType.PIN)},
                reducer = { state -> state.copy(pinCode = state.pinCode + digit) }
        )
    }

    fun removeDigit() {
        // On an empty code, or outside PIN entry, this does nothing.
        setState(
                predicate = { state -> state.pinCode.isNotEmpty() && state.state == ConfirmCodeState.Enter(ConfirmCodeEntryType.PIN) },
                reducer = { state -> state.copy(pinCode = state.pinCode.dropLast(1)) }
        )
    }

    fun clearCode() {
        // Has no predicate, so the code is cleared whatever the current state is.
        setState { copy(pinCode = "") }
    }

    fun submitPassword(password: String) {
        consumeAction(ConfirmCodeAction.VerifyPassword(password))
    }

    /**
     * Uses the same credential test as verifyPassword and differs only in the failure action it
     * sends.
     */
    private fun verifyCode(password: String) {
        userRepository.testCredentials(password).let {
            if (it) consumeAction(ConfirmCodeAction.VerifySuccess)
            else consumeAction(ConfirmCodeAction.VerifyPinFailed(Throwable("Code was not valid.")))
        }
    }

    private fun verifyPassword(password: String) {
        userRepository.testCredentials(password).let {
            if (it) consumeAction(ConfirmCodeAction.VerifySuccess)
            else consumeAction(ConfirmCodeAction.VerifyPasswordFailed(Throwable("Password was not valid.")))
        }
    }

    fun localLogout() {
        context.forgetLocalUser()
        control.reconnectToSystem()
    }

    fun logout() {
        context.logout()
    }

    /**
     * Returns true only if the list has more than one entry and at least one entry with an id
     * other than the two reserved ids. For example, a list holding just those two ids passes the
     * size check, but the loop finds no other id, so the result is false.
     */
    fun hasMultipleUsers(): Boolean {
        if (control.userList.size > 1) {
            // The local and default accounts don't count as real users
            control.userList.forEach { user ->
                if (user.id != LOCAL_USER_ID && user.id != SAVANT_USER_ID) {
                    return true
                }
            }
        }

        return false
    }

    fun consumeAction(action: ConfirmCodeAction) {
        setState { copy(state = state.consumeAction(action)) }
    }

    class Factory(
            private val control: Provider<SavantControlFacade>,
            private val context: Provider<SavantContextFacade>,
            private val userRepository: Provider<UserRepository>
    ) : InjectableViewModelFactory<ConfirmCodeViewModel, ConfirmCodeViewState, ConfirmCodeArgs> {

        /**
         * Throws if arguments is null. Each dependency is taken from its Provider on every create
         * call.
         */
        override fun create(initialState: ConfirmCodeViewState, arguments: ConfirmCodeArgs?): ConfirmCodeViewModel {
            return ConfirmCodeViewModel(
                    initialState = initialState,
                    arguments = arguments!!,
                    control = control.get(),
                    context = context.get(),
                    userRepository = userRepository.get()
            )
        }
    }
}
