/*
 * Creates the activity-scoped view model for a fragment, seeded with a
 * VolumeDistributionViewState. Arguments come from the provider, or else from the activity intent.
 * The state comes from a public constructor with one parameter that accepts those arguments, or
 * else from the no-argument constructor. The resulting state and the arguments are captured by a
 * factory passed to ViewModelProviders.
 */
package com.selrono.controlapp.dev.music

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.selrono.controlapp.volume.VolumeDistributionArgs
import com.selrono.controlapp.volume.VolumeDistributionViewState
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviState
import com.evrino.mvi.MviViewModelProviderFactory
import com.evrino.mvi.extensions.getViewModelFactory
import com.evrino.mvi.extensions.isAssignableTo
import kotlin.reflect.KClass

class MusicTabHostActivityViewModel3(
        private val fragment: Fragment,
        private val argumentProvider: (() -> MviArgs?)?,
        private val viewModelClass: KClass<out ViewModel>
) : () -> BaseMviViewModel {
    override fun invoke(): BaseMviViewModel {
        // Resolving args first matters because both the constructor choice and the factory call
        // below depend on them.
        val args: MviArgs? = argumentProvider?.invoke()
                ?: (fragment.requireActivity().intent?.extras?.get("mvi:arg") as? VolumeDistributionArgs)

        // Prefer a state constructor that takes exactly the argument type, else fall back to the default one
        val initialStateConstructor = args?.let {
            val argumentType = it::class.java
            // firstOrNull returns null when nothing matches, so the code falls back to the
            // no-argument constructor just as for null args.
            VolumeDistributionViewState::class.java.constructors.firstOrNull { constructor ->
                constructor.parameterTypes.count() == 1 && argumentType.isAssignableTo(constructor.parameterTypes.first())
            }
        }

        val initialState: MviState? = (initialStateConstructor?.newInstance(args) as? VolumeDistributionViewState)
                ?: try {
            // Reached when args are null, when no constructor matches, or when the matched
            // constructor yields null; errors become null here.
            VolumeDistributionViewState::class.java.newInstance()
        } catch (throwable: Throwable) {
            null
        }
        if (initialState != null) {
            val factory = MviViewModelProviderFactory { getViewModelFactory(fragment).create(viewModelClass.java, initialState, args) }
            // Scoped to requireActivity, so fragments in one activity share this view model;
            // requireActivity throws if the fragment is detached.
            return ViewModelProviders.of(fragment.requireActivity(), factory).get(viewModelClass.java) as BaseMviViewModel
        } else {
            throw IllegalStateException("Attempt to auto create the Mvi state class ${VolumeDistributionViewState::class.java.simpleName} has failed. " +
                    "It must have default values for every property or a secondary constructor for ${args?.javaClass?.simpleName ?: "a fragment argument"}. ")
        }
    }
}
