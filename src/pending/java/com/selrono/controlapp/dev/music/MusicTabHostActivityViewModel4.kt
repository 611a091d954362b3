/*
 * Provides the activity-scoped view model that starts from a PowerOffViewState. The PowerOffArgs
 * come from the provider or the activity intent. The state is built by reflection, either from a
 * public constructor with one parameter that accepts the arguments or from the no-argument
 * constructor. State and arguments then reach ViewModelProviders through a factory.
 */
package com.selrono.controlapp.dev.music

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.selrono.controlapp.sleeptimer.PowerOffArgs
import com.selrono.controlapp.sleeptimer.PowerOffViewState
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviState
import com.evrino.mvi.MviViewModelProviderFactory
import com.evrino.mvi.extensions.getViewModelFactory
import com.evrino.mvi.extensions.isAssignableTo
import kotlin.reflect.KClass

class MusicTabHostActivityViewModel4(
        private val fragment: Fragment,
        private val argumentProvider: (() -> MviArgs?)?,
        private val viewModelClass: KClass<out ViewModel>
) : () -> BaseMviViewModel {
    override fun invoke(): BaseMviViewModel {
        // Intent fallback: mvi:arg must be PowerOffArgs; anything else, or a missing extra, leaves
        // args null.
        val args: MviArgs? = argumentProvider?.invoke()
                ?: (fragment.requireActivity().intent?.extras?.get("mvi:arg") as? PowerOffArgs)

        // Prefer a state constructor that takes exactly the argument type, else fall back to the default one
        val initialStateConstructor = args?.let {
            val argumentType = it::class.java
            PowerOffViewState::class.java.constructors.firstOrNull { constructor ->
                constructor.parameterTypes.count() == 1 && argumentType.isAssignableTo(constructor.parameterTypes.first())
            }
        }

        // Constructor.newInstance wraps an exception thrown inside the constructor, so only the
        // no-argument path below has its errors caught.
        val initialState: MviState? = (initialStateConstructor?.newInstance(args) as? PowerOffViewState)
                ?: try {
            PowerOffViewState::class.java.newInstance()
        } catch (throwable: Throwable) {
            null
        }
        // A null state means both constructor routes failed; a view model is never created without
        // a state.
        if (initialState != null) {
            val factory = MviViewModelProviderFactory { getViewModelFactory(fragment).create(viewModelClass.java, initialState, args) }
            return ViewModelProviders.of(fragment.requireActivity(), factory).get(viewModelClass.java) as BaseMviViewModel
        } else {
            // The message names the state class, and also the args class when args exist, telling
            // which constructor to add.
            throw IllegalStateException("Attempt to auto create the Mvi state class ${PowerOffViewState::class.java.simpleName} has failed. " +
                    "It must have default values for every property or a secondary constructor for ${args?.javaClass?.simpleName ?: "a fragment argument"}. ")
        }
    }
}
