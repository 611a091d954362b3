/*
 * Creates the distribution view model. It takes an argument from the given provider or from the
 * fragment's "mvi:arg" entry, derives the initial view state from it, and passes both to the
 * fragment's view model factory. The state comes from the first one-parameter state constructor
 * whose parameter type accepts the argument's class, or else from a no-argument constructor. If
 * neither works, it throws. Going through ViewModelProviders returns the instance already held for
 * this fragment instead of a new one.
 */
package com.selrono.controlapp.settings.thirdpartydevices.distribution

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviState
import com.evrino.mvi.MviViewModelProviderFactory
import com.evrino.mvi.extensions.isAssignableTo
import com.evrino.mvi.extensions.viewModelFactory

import kotlin.reflect.KClass

// Creates the view model, building its initial state from the fragment's arguments when possible
class ThirdPartyDeviceDistributionViewModelLookup(
    private val fragment: Fragment,
    private val argumentProvider: (() -> MviArgs?)?,
    private val viewModelClass: KClass<ThirdPartyDeviceDistributionViewModel>
) : () -> ThirdPartyDeviceDistributionViewModel {

    override fun invoke(): ThirdPartyDeviceDistributionViewModel {
        // A non-null provider result is used as is; otherwise the bundle value is kept only if it
        // is a ThirdPartyDeviceDistributionArgs, and anything else becomes null.
        val argument = argumentProvider?.invoke() ?: fragment.arguments?.get("mvi:arg") as? ThirdPartyDeviceDistributionArgs

        // A null argument skips the constructor search entirely.
        val defaultViewStateConstructor = argument?.javaClass
            ?.let { argJavaClass ->
                ThirdPartyDeviceDistributionViewState::class
                    .java.constructors
                    .firstOrNull { constructor ->
                        constructor.parameterTypes
                            .let { parameters -> parameters.size == 1 && argJavaClass.isAssignableTo(parameters[0]) }
                    }
            }

        // Example: an argument matching a constructor gives a state built from it; a null
        // argument, or no matching constructor, falls back to the no-argument constructor, and any
        // exception that throws is treated as null.
        val initialState: MviState = defaultViewStateConstructor
            ?.newInstance(argument) as? ThirdPartyDeviceDistributionViewState
                ?: try {
                    ThirdPartyDeviceDistributionViewState::class.java.newInstance()
                } catch (e: Throwable) {
                    null
                }
            ?: throw IllegalStateException("Attempt to auto create the Mvi state class ${ThirdPartyDeviceDistributionViewState::class.java.simpleName} has failed. It must have default values for every property or a secondary constructor for ${argument?.javaClass?.simpleName ?: "a fragment argument"}. ")

        // The factory lambda runs only when the provider has no stored instance and must create
        // one.
        val viewModelProvider = MviViewModelProviderFactory {
            fragment.viewModelFactory.create(viewModelClass.java, initialState, argument)
        }

        return ViewModelProviders.of(fragment, viewModelProvider).get(viewModelClass.java)
    }
}
