/*
 * Drives the add-PIN screen by holding the typed digits and the flow state in one view state and
 * reacting to changes in each. Digit edits grow or shrink pinCode only while entering or
 * confirming, and once it reaches maxPinLength an EnterPin action is fed to the state machine.
 * Reaching AddingPin starts the repository call, whose result comes back as another action.
 * Returning to Enter or clearing the model disposes that call.
 */
package com.selrono.controlapp.settings.user.pin.add

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.data.users.UserRepository
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.disposables.Disposable
import javax.inject.Provider

class AddPinCodeViewModel(
        initialState: AddPinCodeViewState,
        arguments: AddPinCodeArgs,
        private val userRepository: UserRepository) : BaseViewModelArgs<AddPinCodeViewState, AddPinCodeArgs>(initialState, arguments) {

    companion object {
        const val DEFAULT_PIN_LENGTH = 4
    }

    private val userId = arguments.user.id ?: ""

    private var addPinDisposable: Disposable? = null
    internal val maxPinLength: Int = arguments.pinLength

    init {
        // Side effects live here rather than in the state classes: entering AddingPin triggers the
        // repository add, and Enter cancels any pending one.
        selectSubscribe(AddPinCodeViewState::state) { state ->
            when(state) {
                is AddPinCodeState.Enter -> cancelDisposables()
                is AddPinCodeState.AddingPin -> addPin(state.code)
                else -> {}
            }
        }

        // Submit the code once it reaches full length while entering or confirming
        selectSubscribe(AddPinCodeViewState::pinCode) { code ->
            if (code.length == maxPinLength) {
                withState {
                    when (it.state) {
                        is AddPinCodeState.Enter -> consumeAction(AddPinCodeAction.EnterPin(code))
                        is AddPinCodeState.Confirm -> consumeAction(AddPinCodeAction.EnterPin(code))
                        else -> {}
                    }
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        cancelDisposables()
    }

    fun appendDigit(digit: String) {
        setState(
                { it.pinCode.length < maxPinLength && (it.state is AddPinCodeState.Enter || it.state is AddPinCodeState.Confirm) }
        ) {
            copy(pinCode = pinCode + digit)
        }
    }

    fun removeDigit() {
        setState(
                { it.pinCode.isNotEmpty() && (it.state is AddPinCodeState.Enter || it.state is AddPinCodeState.Confirm) }
        ) {
            copy(pinCode = pinCode.dropLast(1))
        }
    }

    fun clearCode() {
        setState { copy(pinCode = "") }
    }

    private fun addPin(code: String) {
        // Disposing first keeps at most one add request subscribed at a time.
        addPinDisposable?.dispose()
        addPinDisposable = userRepository.addPin(userId, code).subscribe({
            consumeAction(AddPinCodeAction.AddSuccess)
        }, { e ->
            consumeAction(AddPinCodeAction.AddFailed(e))
        })
    }

    private fun cancelDisposables() {
        addPinDisposable?.dispose()
    }

    fun consumeAction(action: AddPinCodeAction) {
        setState {
            // Each transition is computed from the state passed to the reducer, so every flow
            // change goes through the sealed classes' rules.
            val newState = state.consumeAction(action)
            copy(state = newState)
        }
    }

    class Factory(private val userRepository: Provider<UserRepository>) :
            InjectableViewModelFactory<AddPinCodeViewModel, AddPinCodeViewState, AddPinCodeArgs> {

        override fun create(initialState: AddPinCodeViewState, arguments: AddPinCodeArgs?): AddPinCodeViewModel =
            AddPinCodeViewModel(initialState, arguments!!, userRepository.get())
    }
}
