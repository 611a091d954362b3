package com.selrono.controlapp.dev.music.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.selrono.controlapp.sleeptimer.PowerOffArgs
import com.selrono.controlapp.sleeptimer.PowerOffViewState
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviViewModelProviderFactory
import com.evrino.mvi.extensions.viewModelFactory
import com.evrino.mvi.extensions.isAssignableTo
import kotlin.reflect.KClass

/**
 * Returns the view model scoped to the fragment's activity, so every fragment of that activity
 * shares one instance of viewModelClass.
 */
class MusicSearchFragmentActivityViewModel1(private val fragment: Fragment, private val argumentProvider: (() -> MviArgs?)?, private val viewModelClass: KClass<out BaseMviViewModel<*, *>>): Function0<BaseMviViewModel<*, *>> {
    override fun invoke(): BaseMviViewModel<*, *> {
        // Support instantiation of the ViewModel using the activity intent argument or using the explicitly provided argument
        val usedArgumentProvider = argumentProvider?.invoke() ?: (fragment.requireActivity().intent?.extras?.get("mvi:arg") as? PowerOffArgs)

        // With no argument, the single-parameter constructor is skipped and the default
        // constructor is tried; its failure is swallowed and reported by the exception below.
        val initialState = usedArgumentProvider?.javaClass
                // Take the first constructor whose only parameter accepts the argument type
                // and create an initial state instance by invoking that constructor
                ?.let { PowerOffViewState::class.java.constructors.firstOrNull { constructor -> constructor.parameterTypes.size == 1 && it.isAssignableTo(constructor.parameterTypes[0]) } }
                ?.newInstance(usedArgumentProvider) as? PowerOffViewState
                        // If we were unable to construct the initial state try invoke the default constructor to
                        // construct the initial state
                        ?: try { PowerOffViewState::class.java.newInstance() } catch (e: Throwable) { null }
                        ?: throw IllegalStateException("Attempt to auto create the Mvi state class ${PowerOffViewState::class.java.simpleName} has failed. It must have default values for every property or a secondary constructor for ${usedArgumentProvider?.javaClass?.simpleName ?: "a fragment argument"}. ")

        // The factory runs only when the activity holds no instance yet; otherwise the
        // initialState built above is discarded.
        val factory = MviViewModelProviderFactory {
            fragment.viewModelFactory.create(viewModelClass.java, initialState, usedArgumentProvider)
        }

        // requireActivity throws if the fragment is not attached, so invoke only after attachment.
        return ViewModelProviders.of(fragment.requireActivity(), factory).get(viewModelClass.java)
    }
}
