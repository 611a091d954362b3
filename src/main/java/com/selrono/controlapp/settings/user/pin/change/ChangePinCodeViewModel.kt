/*
 * Runs a PIN change flow in which the user verifies with a PIN or a password and then enters a new
 * PIN that is saved through UserRepository. User input and repository results are each wrapped as
 * a ChangePinCodeAction and passed to consumeAction, which replaces the view state's state with
 * the result of state.consumeAction(action). A subscription on that state field starts the
 * matching repository call or resets the entry type. A second subscription on pinCode submits the
 * code on its own once maxPinLength digits are in. Each kind of call keeps its own Disposable,
 * which is disposed when a new call of that kind starts, when the flow returns to Verify or Enter,
 * and in onCleared.
 */
package com.selrono.controlapp.settings.user.pin.change

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.data.users.UserRepository
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.disposables.Disposable
import javax.inject.Provider

class ChangePinCodeViewModel(
    initialState: ChangePinCodeViewState,
    arguments: ChangePinCodeArgs,
    private val userRepository: UserRepository
) : BaseViewModelArgs<ChangePinCodeViewState, ChangePinCodeArgs>(initialState, arguments) {

    private var addPinDisposable: Disposable? = null
    private var verifyPasswordDisposable: Disposable? = null
    private var verifyPinDisposable: Disposable? = null

    /**
     * A missing id or email becomes an empty string, which is passed as is to the repository
     * calls.
     */
    private val userId: String = arguments.user.id ?: ""
    private val email: String = arguments.user.email ?: ""

    internal val maxPinLength = arguments.pinLength

    init {
        // This fires only when the state field changes, so each Verifying or Adding state starts
        // its repository call once, and that call's result becomes the next action.
        selectSubscribe(ChangePinCodeViewState::state) { state ->
            when (state) {
                is ChangePinCodeState.Verify -> {
                    // Returning to Verify drops any pending call, so a late result cannot push an
                    // action into the restarted flow.
                    cancelDisposables()
                    setState {
                        copy(entryType = state.type)
                    }
                }
                is ChangePinCodeState.VerifyingPin -> verifyPin(state.pin)
                is ChangePinCodeState.VerifyingPassword -> verifyPassword(state.password)

                is ChangePinCodeState.Enter -> {
                    cancelDisposables()
                    setState {
                        // Entry in the Enter state is always by PIN, whatever type was used for
                        // verification.
                        copy(entryType = ChangePinCodeEntryType.PIN)
                    }
                }
                is ChangePinCodeState.AddingPin -> addPin(state.code)
                else -> {}
            }
        }
        // Submits the PIN automatically once the full length has been entered
        selectSubscribe(ChangePinCodeViewState::pinCode) { pinCode ->
            withState { state ->
                if (state.entryType == ChangePinCodeEntryType.PIN &&
                    pinCode.length == maxPinLength &&
                    (state.state is ChangePinCodeState.Verify ||
                            state.state is ChangePinCodeState.Enter ||
                            state.state is ChangePinCodeState.Confirm)
                ) {
                    // For example, with maxPinLength 4, typing the fourth digit makes pinCode
                    // "1234", and EnterPin("1234") is sent without a separate submit.
                    consumeAction(ChangePinCodeAction.EnterPin(pinCode))
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        cancelDisposables()
    }

    /**
     * The predicate ignores the digit once the code reaches maxPinLength or when the state does
     * not accept digits, so pinCode never grows past the limit; at length 4 of 4 the call does
     * nothing.
     */
    fun appendDigit(digit: String) = setState({ currentState ->
                currentState.pinCode.length < maxPinLength &&
                        (currentState.state is ChangePinCodeState.Verify ||
                        currentState.state is ChangePinCodeState.Enter ||
                        currentState.state is ChangePinCodeState.Confirm)
            }, { currentState ->
        currentState.copy(pinCode = currentState.pinCode + digit)
    })

    /**
     * An empty code or a state that does not accept digits leaves pinCode unchanged.
     */
    fun removeDigit() = setState({ currentState ->
                currentState.pinCode.isNotEmpty() &&
                (currentState.state is ChangePinCodeState.Verify ||
                        currentState.state is ChangePinCodeState.Enter ||
                        currentState.state is ChangePinCodeState.Confirm)
            }, { currentState ->
        currentState.copy(pinCode = currentState.pinCode.dropLast(1))
    })


    /**
     * Unlike the edit methods, this clears the code in any state.
     */
    fun clearCode() = setState {
        copy(pinCode = "")
    }

    fun submitPassword(password: String) = consumeAction(ChangePinCodeAction.EnterPassword(password))

    private fun verifyPin(code: String) {
        // Disposing first means only the newest verification can report a result.
        verifyPinDisposable?.dispose()
        verifyPinDisposable = userRepository.verifyPin(userId, code).subscribe({
            consumeAction(ChangePinCodeAction.VerifyPinSuccess)
        }, {
            consumeAction(ChangePinCodeAction.VerifyPinFailed(it))
        })
    }

    private fun verifyPassword(password: String) {
        verifyPasswordDisposable?.dispose()
        verifyPasswordDisposable =
            userRepository.verifyPassword(email, password).subscribe({
                consumeAction(ChangePinCodeAction.VerifyPasswordSuccess)
            }, {
                consumeAction(ChangePinCodeAction.VerifyPasswordFailed(it))
            })
    }

    private fun addPin(code: String) {
        addPinDisposable?.dispose()

        addPinDisposable = userRepository.addPin(userId, code).subscribe({
            consumeAction(ChangePinCodeAction.AddSuccess)
        }, {
            consumeAction(ChangePinCodeAction.AddFailed(it))
        })
    }

    private fun cancelDisposables() {
        verifyPinDisposable?.dispose()
        verifyPasswordDisposable?.dispose()
        addPinDisposable?.dispose()
    }

    /**
     * The transition rules live in the state's own consumeAction; this method only stores its
     * result.
     */
    fun consumeAction(action: ChangePinCodeAction) = setState {
        copy(state = state.consumeAction(action))
    }

    class Factory(private val userRepository: Provider<UserRepository>) :
            InjectableViewModelFactory<ChangePinCodeViewModel, ChangePinCodeViewState, ChangePinCodeArgs> {
        override fun create(initialState: ChangePinCodeViewState, arguments: ChangePinCodeArgs?): ChangePinCodeViewModel {
            // The arguments must be non-null, because a null here throws a NullPointerException.
            return ChangePinCodeViewModel(initialState, arguments!!, this.userRepository.get())
        }
    }

    companion object {
        const val DEFAULT_PIN_LENGTH = 4
    }
}
