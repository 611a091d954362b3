package com.evrino.mvi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Lets a ViewModelProvider build an MVI view model: [viewModelCreator] runs only when the
 * provider's store holds no view model of the requested class yet.
 */
class MviViewModelProviderFactory<S : MviState>(
    private val viewModelCreator: () -> BaseMviViewModel<out S, *>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = viewModelCreator()
        require(modelClass.isInstance(viewModel)) {
            "The creator made a ${viewModel.javaClass.name}, not the requested ${modelClass.name}"
        }
        return modelClass.cast(viewModel)!!
    }
}
