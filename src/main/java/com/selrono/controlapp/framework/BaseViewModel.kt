/*
 * A view-model base for screens that take no arguments, fixing the arguments to null.
 */
package com.selrono.controlapp.framework

import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviState

abstract class BaseViewModel<State : MviState>(initialState: State) : BaseViewModelArgs<State, MviArgs?>(initialState, null)
