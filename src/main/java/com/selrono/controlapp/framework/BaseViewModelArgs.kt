/*
 * Binds a state type and an argument type to BaseMviViewModel, always passing false as its third
 * parameter.
 */
package com.selrono.controlapp.framework

import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviState

abstract class BaseViewModelArgs<State : MviState, Args: MviArgs?>(initialState: State, arguments: Args) : BaseMviViewModel<State, Args>(initialState, arguments, false)
