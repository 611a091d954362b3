package com.selrono.controlapp.dev.energy.dashboard

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviState
import com.evrino.mvi.MviViewModelProviderFactory
import com.evrino.mvi.extensions.getViewModelFactory
import com.evrino.mvi.extensions.isAssignableTo

/**
 * Creates a new ViewModel of the specified [viewModelClass].
 * If the Fragment has an argument that is a subclass of [MviArgs] then it will construct the ViewModel with that argument as it's
 * initial [args] property.
 */
internal class ViewModelInitializer<VS : MviState>(
    private val fragment: Fragment,
    private val argumentProvider: (() -> MviArgs?)?,
    private val viewModelClass: kotlin.reflect.KClass<out BaseMviViewModel<VS, *>>
) : () -> BaseMviViewModel<VS, *> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): BaseMviViewModel<VS, *> {
        // An explicit provider wins over the fragment's "mvi:arg" entry; a stored value that is
        // not MviArgs yields null args.
        val args = argumentProvider?.invoke() ?: fragment.arguments?.get("mvi:arg") as? MviArgs

        // Takes the first public state constructor with exactly one parameter that the argument's
        // runtime class can be assigned to.
        val constructor = args?.let { arg ->
            EnergyDashboardViewState::class.java.constructors.firstOrNull {
                it.parameterTypes.size == 1 && arg::class.java.isAssignableTo(it.parameterTypes[0])
            }
        }

        val state = constructor?.newInstance(args) as? EnergyDashboardViewState ?: try {
            // If there is no constructor, or the constructor is not visible, then try to call
            // the default constructor. This may throw an error if we cannot find a default constructor.
            EnergyDashboardViewState::class.java.newInstance()
        } catch (_: Throwable) {
            // We don't care if we fail to construct a state using reflection. This will be caught below.
            null
        }

        if (state != null) {
            // The lambda runs only when the provider has no stored ViewModel for this fragment.
            val factory = MviViewModelProviderFactory<VS> {
                fragment.getViewModelFactory().create(viewModelClass.java, state, args)
            }

            // When an instance already exists, it is returned and the state built above goes
            // unused.
            return ViewModelProviders.of(fragment, factory).get(viewModelClass.java)
        } else {
            throw IllegalStateException("Attempt to auto create the Mvi state class ${EnergyDashboardViewState::class.java.simpleName} has failed. It must have default values for every property or a secondary constructor for ${args?.javaClass?.simpleName ?: "a fragment argument"}. ")
        }
    }
}
