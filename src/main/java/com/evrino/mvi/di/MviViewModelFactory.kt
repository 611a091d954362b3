package com.evrino.mvi.di

import androidx.lifecycle.ViewModel
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviState

/**
 * Creates view models through the [InjectableViewModelFactory] bound to each view model class in
 * the Dagger map.
 */
class MviViewModelFactory(
    private val factories: Map<Class<out ViewModel>, @JvmSuppressWildcards InjectableViewModelFactory<out BaseMviViewModel<*, *>, *, *>>
) {

    /**
     * Builds a [viewModelClass] from [initialState] and [arguments].
     *
     * @throws IllegalArgumentException when no factory is bound for the class.
     */
    fun <VM : ViewModel> create(viewModelClass: Class<VM>, initialState: MviState, arguments: MviArgs?): VM {
        val factory = factories[viewModelClass]
            ?: throw IllegalArgumentException("No InjectableViewModelFactory is bound for ${viewModelClass.name}")
        @Suppress("UNCHECKED_CAST")
        val viewModel = (factory as InjectableViewModelFactory<*, MviState, MviArgs>).create(initialState, arguments)
        return viewModelClass.cast(viewModel)!!
    }
}
