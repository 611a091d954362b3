/*
 * Resolves DeviceDistributionArgs and builds a DeviceDistributionViewState from them, in the same
 * way as MusicTabHostActivityViewModel1. It then obtains the matching view model from the hosting
 * activity's ViewModelProvider. When no state can be built, it throws instead of returning.
 */
package com.selrono.controlapp.dev.music

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.selrono.controlapp.distribution.DeviceDistributionArgs
import com.selrono.controlapp.distribution.DeviceDistributionViewState
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviState
import com.evrino.mvi.MviViewModelProviderFactory
import com.evrino.mvi.extensions.getViewModelFactory
import com.evrino.mvi.extensions.isAssignableTo
import kotlin.reflect.KClass

class MusicTabHostActivityViewModel2(
        private val fragment: Fragment,
        private val argumentProvider: (() -> MviArgs?)?,
        private val viewModelClass: KClass<out ViewModel>
) : () -> BaseMviViewModel {
    override fun invoke(): BaseMviViewModel {
        // With no provider, or a provider returning null, the activity intent's mvi:arg extra is
        // used, but only if it is DeviceDistributionArgs.
        val args: MviArgs? = argumentProvider?.invoke()
                ?: (fragment.requireActivity().intent?.extras?.get("mvi:arg") as? DeviceDistributionArgs)

        // Prefer a state constructor that takes exactly the argument type, else fall back to the default one
        val initialStateConstructor = args?.let {
            val argumentType = it::class.java
            // Example: DeviceDistributionArgs present and the state declares a public constructor
            // taking it, so that constructor is chosen; null args skip this search entirely.
            DeviceDistributionViewState::class.java.constructors.firstOrNull { constructor ->
                constructor.parameterTypes.count() == 1 && argumentType.isAssignableTo(constructor.parameterTypes.first())
            }
        }

        val initialState: MviState? = (initialStateConstructor?.newInstance(args) as? DeviceDistributionViewState)
                ?: try {
            DeviceDistributionViewState::class.java.newInstance()
        } catch (throwable: Throwable) {
            null
        }
        if (initialState != null) {
            // ViewModelProviders invokes this factory only when the activity's store holds no
            // instance of viewModelClass, so on later calls the freshly built state and args are
            // unused.
            val factory = MviViewModelProviderFactory { getViewModelFactory(fragment).create(viewModelClass.java, initialState, args) }
            // The cast requires viewModelClass to extend BaseMviViewModel; otherwise it throws
            // ClassCastException.
            return ViewModelProviders.of(fragment.requireActivity(), factory).get(viewModelClass.java) as BaseMviViewModel
        } else {
            throw IllegalStateException("Attempt to auto create the Mvi state class ${DeviceDistributionViewState::class.java.simpleName} has failed. " +
                    "It must have default values for every property or a secondary constructor for ${args?.javaClass?.simpleName ?: "a fragment argument"}. ")
        }
    }
}
