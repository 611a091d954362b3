package com.evrino.mvi

import androidx.fragment.app.Fragment
import com.evrino.mvi.extensions.viewModel

/**
 * Same as com.evrino.mvi.extensions.viewModel: the view model [VM] scoped to this fragment.
 */
inline fun <reified VM : BaseMviViewModel<*, *>> Fragment.viewModel(noinline args: (() -> MviArgs?)? = null): Lazy<VM> =
    viewModel(VM::class, args)
