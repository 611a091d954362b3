/*
 * Supplies the volume-distribution MVI view model on demand. invoke chooses an argument, derives
 * an initial VolumeDistributionViewState from it through reflection, then passes state and
 * argument to the fragment's view model factory, with the result held in the activity's view model
 * store.
 */
package com.selrono.controlapp.dev.music

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.selrono.controlapp.volume.VolumeDistributionArgs
import com.selrono.controlapp.volume.VolumeDistributionViewState
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviViewModelProviderFactory
import com.evrino.mvi.extensions.isAssignableTo
import com.evrino.mvi.extensions.viewModelFactory
import kotlin.reflect.KClass

internal class VolumeDistributionViewModelInitializer(
    private val fragment: Fragment,
    private val argumentProvider: (() -> MviArgs?)?,
    private val viewModelClass: KClass<out BaseMviViewModel>
) : () -> BaseMviViewModel {
    /**
     * A provider result is taken as is, of any MviArgs type; the intent extra stored under mvi:arg
     * is cast and becomes null unless it is a VolumeDistributionArgs.
     */
    override fun invoke(): BaseMviViewModel {
        // Get the argument from the argument provider or from the activity intent
        val arg = argumentProvider?.invoke() ?: fragment.requireActivity().intent?.extras?.get("mvi:arg") as? VolumeDistributionArgs

        // Create the initial state from the argument or from the default constructor
        val viewModel = VolumeDistributionViewState::class.java.constructors.firstOrNull { constructor ->
            constructor.parameterTypes.size == 1 && arg?.javaClass?.isAssignableTo(constructor.parameterTypes[0]) == true
        }?.newInstance(arg) as? VolumeDistributionViewState ?: kotlin.runCatching { VolumeDistributionViewState::class.java.newInstance() }.getOrNull()

        // The state is built from the first constructor with exactly one parameter assignable from
        // the argument's class; with no argument nothing matches, so the no-argument constructor
        // is used instead, and if it throws the state is null.
        if (viewModel != null) {
            // Creation waits until the provider finds no existing instance.
            val viewModelCreator: () -> BaseMviViewModel = object : () -> BaseMviViewModel {
                override fun invoke() = fragment.viewModelFactory.create(viewModelClass.java, viewModel, arg)
            }
            val viewModelProviderFactory = MviViewModelProviderFactory(viewModelCreator)
            // The store is the activity's, so fragments of one activity asking for this class
            // share one view model; the creator runs only on the first request.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelProviderFactory).get(viewModelClass.java)
        }

        // Thrown only when both ways of building the state failed.
        throw IllegalStateException("Attempt to auto create the Mvi state class ${VolumeDistributionViewState::class.java.simpleName} " +
                "has failed. It must have default values for every property or a secondary constructor for ${arg?.javaClass?.simpleName ?: "a fragment argument"}. ")
    }
}
