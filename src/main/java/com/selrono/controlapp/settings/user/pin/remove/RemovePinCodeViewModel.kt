/*
 * Drives removal of a user's PIN. Typed digits or a submitted password become actions, which are
 * folded into the view state's flow state. A subscription on that flow state starts the matching
 * repository call for the verifying and removing states. Each call's success or error callback
 * dispatches another action through consumeAction, so control loops between state changes and
 * RxJava results. A second subscription on pinCode starts verification once the PIN reaches full
 * length. Three disposables hold the in-flight calls; each is disposed before being replaced, and
 * all are disposed when entry resumes or the view model is cleared.
 */
package com.selrono.controlapp.settings.user.pin.remove

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeAction.Remove
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeAction.RemoveFailed
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeAction.RemoveSuccess
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeAction.VerifyPassword
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeAction.VerifyPasswordFailed
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeAction.VerifyPin
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeAction.VerifyPinFailed
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeState.Enter
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeState.Removing
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeState.VerifyingPassword
import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeState.VerifyingPin
import com.selrono.data.users.UserRepository
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.disposables.Disposable
import javax.inject.Provider

class RemovePinCodeViewModel(
    initialState: RemovePinCodeViewState,
    arguments: RemovePinCodeArgs,
    private val userRepository: UserRepository
) : BaseViewModelArgs<RemovePinCodeViewState, RemovePinCodeArgs>(initialState, arguments) {

    private var verifyPasswordDisposable: Disposable? = null
    private var verifyPinDisposable: Disposable? = null
    private var removePinDisposable: Disposable? = null

    private val userId = arguments.user.id ?: ""
    private val email = arguments.user.email ?: ""
    private val maxPinLength = arguments.pinLength

    init {
        selectSubscribe(RemovePinCodeViewState::state) { state ->
            when(state) {
                is Enter -> {
                    // Disposing every pending call first stops a late verification or removal
                    // result from pushing the flow forward after it has returned to entry. The
                    // entry type is then copied into entryType.
                    cancelDisposables()

                    setState {
                        copy(entryType = state.type)
                    }
                }

                is VerifyingPin -> {
                    verifyPin(state.pin)
                }

                is VerifyingPassword -> {
                    verifyPassword(state.password)
                }

                is Removing -> {
                    removePin()
                }

                else -> {}
            }
        }

        // Verify automatically once the full PIN has been entered
        selectSubscribe(RemovePinCodeViewState::pinCode) { code ->
            if (code.length == maxPinLength) {
                // With maxPinLength 4, appending "4" to "123" gives "1234", so VerifyPin("1234")
                // is dispatched.
                consumeAction(VerifyPin(code))
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        cancelDisposables()
    }

    fun appendDigit(digit: String) = setState(
        {
            // The guard accepts a digit only while fewer than maxPinLength are held and the flow
            // is in PIN entry, so typing stops at full length and is ignored during verification
            // or password entry.
            it.pinCode.length < maxPinLength &&
            it.state == Enter(RemovePinCodeEntryType.PIN) },
        { copy(pinCode = pinCode + digit) }
    )

    fun removeDigit() = setState(
        {
            // Same guard as appendDigit, except that an empty code is left unchanged.
            it.pinCode.isNotEmpty() &&
            it.state == Enter(RemovePinCodeEntryType.PIN) },
        { copy(pinCode = pinCode.dropLast(1)) }
    )

    /**
     * This has no guard, so the code is cleared in any flow state.
     */
    fun clearCode() = setState {
        copy(pinCode = "")
    }

    fun submitPassword(password: String) = consumeAction(VerifyPassword(password))

    private fun verifyPin(code: String) {

        // Disposing the previous subscription keeps at most one PIN check in flight. Success moves
        // on with Remove, and an error with VerifyPinFailed.
        verifyPinDisposable?.dispose()
        verifyPinDisposable = userRepository.verifyPin(userId, code)
            .subscribe(
                { consumeAction(Remove) },
                { error -> consumeAction(VerifyPinFailed(error)) })

    }

    private fun verifyPassword(password: String) {

        // Same pattern for password checks, keyed by the user's email rather than the id.
        verifyPasswordDisposable?.dispose()
        verifyPasswordDisposable = userRepository.verifyPassword(email, password)
            .subscribe(
                { consumeAction(Remove) },
                { error -> consumeAction(VerifyPasswordFailed(error)) })

    }

    private fun removePin() {

        removePinDisposable?.dispose()
        removePinDisposable = userRepository.removePin(userId)
            .subscribe(
                { consumeAction(RemoveSuccess) },
                { error -> consumeAction(RemoveFailed(error)) })
    }

    private fun cancelDisposables() {

        verifyPinDisposable?.dispose()
        verifyPasswordDisposable?.dispose()
        removePinDisposable?.dispose()
    }

    /**
     * RemovePinCodeState.consumeAction computes the next flow state from the current one. The
     * state subscription in init then reacts to that change.
     */
    fun consumeAction(action: RemovePinCodeAction) {
        setState {
            copy(
                state = state.consumeAction(action)
            )
        }
    }

    class Factory(
        private val userRepository: Provider<UserRepository>
    ) : InjectableViewModelFactory<RemovePinCodeViewModel, RemovePinCodeViewState, RemovePinCodeArgs> {

        override fun create(initialState: RemovePinCodeViewState, arguments: RemovePinCodeArgs?): RemovePinCodeViewModel {
            // arguments must be non-null here, or this throws. The repository is taken from the
            // Provider once for each created view model.
            return RemovePinCodeViewModel(initialState, arguments!!, userRepository.get())
        }
    }

    companion object {

        const val DEFAULT_PIN_LENGTH = 4
    }
}
