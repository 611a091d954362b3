/*
 * Runs a login screen where a user proves their identity with a fixed-length PIN or with a
 * password. The user's type picks the starting entry mode, and typed digits build up in pinCode.
 * Every state change passes through consumeAction. A separate subscription watches for the
 * Verifying states and calls the user repository with the entered value. Home authentication
 * challenge events from the home repository are fed in as actions, and that subscription is handed
 * to disposeOnClear.
 */
package com.selrono.controlapp.settings.user.pin.login

import com.selrono.core.data.user.SavantUser
import com.selrono.data.home.HomeRepository
import com.selrono.data.users.UserRepository
import com.evrino.mvi.di.InjectableViewModelFactory
import com.selrono.controlapp.framework.BaseViewModelArgs
import javax.inject.Provider

class LoginCodeViewModel(
    initialState: LoginCodeViewState,
    arguments: LoginCodeArgs,
    homeRepository: HomeRepository,
    private val userRepository: UserRepository
) : BaseViewModelArgs<LoginCodeViewState, LoginCodeArgs>(initialState, arguments) {
    private val user = arguments.user
    private val maxPinLength = arguments.pinLength

    init {
        disposeOnClear(
            homeRepository.observeHomeAuthChallengeEvent().subscribe {
                consumeAction(LoginCodeAction.HomeAuthChallenge(it))
            }
        )

        // Acts only on the verifying states, which carry the entered code or password. All other
        // states are ignored here.
        selectSubscribe(LoginCodeViewState::state) { pinState ->
            when (pinState) {
                is LoginCodeState.VerifyingPin -> verifyCode(pinState.code)
                is LoginCodeState.VerifyingPassword -> verifyPassword(pinState.password)
                else -> {}
            }
        }

        // Verify automatically once the full PIN has been entered
        selectSubscribe(LoginCodeViewState::pinCode) {
            // With a length of 4, the fourth appended digit makes the length 4 and dispatches
            // VerifyPin. The guard in appendDigit blocks a fifth digit.
            if (it.length == maxPinLength)
                consumeAction(LoginCodeAction.VerifyPin(it))
        }

        // Only LOCAL users start in password entry. Every other listed type starts in PIN entry.
        when (user.userType) {
            SavantUser.UserType.ADMIN -> consumeAction(LoginCodeAction.ToggleView(LoginCodeEntryType.PIN))
            SavantUser.UserType.HOUSEHOLD -> consumeAction(LoginCodeAction.ToggleView(LoginCodeEntryType.PIN))
            SavantUser.UserType.GUEST -> consumeAction(LoginCodeAction.ToggleView(LoginCodeEntryType.PIN))
            SavantUser.UserType.LOCAL -> consumeAction(LoginCodeAction.ToggleView(LoginCodeEntryType.PASSWORD))
        }
    }

    fun appendDigit(digit: String) {
        setState({
            // The digit is added only while in PIN entry and below the maximum length. Otherwise
            // the state stays unchanged.
            it.pinCode.length < maxPinLength && it.state == LoginCodeState.Enter(
                LoginCodeEntryType.PIN
            )
        }) { copy(pinCode = pinCode + digit) }
    }

    fun removeDigit() {
        setState({
            it.pinCode.isNotEmpty() && it.state == LoginCodeState.Enter(LoginCodeEntryType.PIN)
        }) { copy(pinCode = pinCode.dropLast(1)) }
    }

    /**
     * Unlike appendDigit and removeDigit, this clears the code in any state.
     */
    fun clearCode() {
        setState {
            copy(pinCode = "")
        }
    }

    fun submitPassword(password: String) {
        consumeAction(LoginCodeAction.VerifyPassword(password))
    }

    private fun verifyCode(code: String) {
        userRepository.connectCloudUser(user, code)
    }

    private fun verifyPassword(password: String) {
        userRepository.connectLocalUser(user.id, password)
    }

    /**
     * The next state comes from LoginCodeState.consumeAction, applied to the current state and the
     * action.
     */
    fun consumeAction(action: LoginCodeAction) {
        setState {
            copy(state = state.consumeAction(action))
        }
    }

    class Factory(
        private val homeRepository: Provider<HomeRepository>,
        private val userRepository: Provider<UserRepository>
    ) : InjectableViewModelFactory<LoginCodeViewModel, LoginCodeViewState, LoginCodeArgs> {
        override fun create(
            initialState: LoginCodeViewState,
            arguments: LoginCodeArgs?
        ) = LoginCodeViewModel(initialState, arguments!!, homeRepository.get(), userRepository.get())
    }

    companion object {
        const val DEFAULT_PIN_LENGTH = 4
    }
}
