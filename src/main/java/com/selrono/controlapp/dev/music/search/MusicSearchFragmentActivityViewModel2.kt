package com.selrono.controlapp.dev.music.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.selrono.controlapp.distribution.DeviceDistributionArgs
import com.selrono.controlapp.distribution.DeviceDistributionViewState
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviViewModelProviderFactory
import com.evrino.mvi.extensions.viewModelFactory
import com.evrino.mvi.extensions.isAssignableTo
import kotlin.reflect.KClass

/**
 * Returns an activity-scoped view model, shared by every fragment of the same activity for
 * viewModelClass.
 */
class MusicSearchFragmentActivityViewModel2(private val fragment: Fragment, private val argumentProvider: (() -> MviArgs?)?, private val viewModelClass: KClass<out BaseMviViewModel<*, *>>): Function0<BaseMviViewModel<*, *>> {
    override fun invoke(): BaseMviViewModel<*, *> {
        // Support instantiation of the ViewModel using the activity intent argument or using the explicitly provided argument
        val usedArgumentProvider = argumentProvider?.invoke() ?: (fragment.requireActivity().intent?.extras?.get("mvi:arg") as? DeviceDistributionArgs)

        // An intent extra of another type casts to null, so the state then depends on
        // DeviceDistributionViewState having a no-argument constructor.
        val initialState = usedArgumentProvider?.javaClass
                // Take the first constructor whose only parameter accepts the argument type
                // and create an initial state instance by invoking that constructor
                ?.let { DeviceDistributionViewState::class.java.constructors.firstOrNull { constructor -> constructor.parameterTypes.size == 1 && it.isAssignableTo(constructor.parameterTypes[0]) } }
                ?.newInstance(usedArgumentProvider) as? DeviceDistributionViewState
                        // If we were unable to construct the initial state try invoke the default constructor to
                        // construct the initial state
                        ?: try { DeviceDistributionViewState::class.java.newInstance() } catch (e: Throwable) { null }
                        ?: throw IllegalStateException("Attempt to auto create the Mvi state class ${DeviceDistributionViewState::class.java.simpleName} has failed. It must have default values for every property or a secondary constructor for ${usedArgumentProvider?.javaClass?.simpleName ?: "a fragment argument"}. ")

        // Called by the provider only on first request; later calls reuse the stored instance and
        // ignore this initialState.
        val factory = MviViewModelProviderFactory {
            fragment.viewModelFactory.create(viewModelClass.java, initialState, usedArgumentProvider)
        }

        // Scoping to requireActivity rather than the fragment is what lets sibling fragments see
        // the same selection state.
        return ViewModelProviders.of(fragment.requireActivity(), factory).get(viewModelClass.java)
    }
}
