package com.selrono.controlapp.dev.music.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.selrono.controlapp.dev.music.MusicServiceArgs
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviViewModelProviderFactory
import com.evrino.mvi.extensions.viewModelFactory
import com.evrino.mvi.extensions.isAssignableTo
import kotlin.reflect.KClass

/**
 * Returns a view model scoped to this fragment alone, built from the fragment's own arguments.
 */
class MusicSearchFragmentViewModel1(private val fragment: Fragment, private val argumentProvider: (() -> MviArgs?)?, private val viewModelClass: KClass<out BaseMviViewModel<*, *>>): Function0<BaseMviViewModel<*, *>> {
    override fun invoke(): BaseMviViewModel<*, *> {
        // Support instantiation of the ViewModel using the fragment argument or using the explicitly provided argument
        val usedArgumentProvider = argumentProvider?.invoke() ?: (fragment.arguments?.get("mvi:arg") as? MusicServiceArgs)

        // The first matching constructor wins, so two constructors accepting MusicServiceArgs make
        // the choice depend on reflection order.
        val initialState = usedArgumentProvider?.javaClass
                // Take the first constructor whose only parameter accepts the argument type
                // and create an initial state instance by invoking that constructor
                ?.let { MusicSearchViewState::class.java.constructors.firstOrNull { constructor -> constructor.parameterTypes.size == 1 && it.isAssignableTo(constructor.parameterTypes[0]) } }
                ?.newInstance(usedArgumentProvider) as? MusicSearchViewState
                        // If we were unable to construct the initial state try invoke the default constructor to
                        // construct the initial state
                        ?: try { MusicSearchViewState::class.java.newInstance() } catch (e: Throwable) { null }
                        ?: throw IllegalStateException("Attempt to auto create the Mvi state class ${MusicSearchViewState::class.java.simpleName} has failed. It must have default values for every property or a secondary constructor for ${usedArgumentProvider?.javaClass?.simpleName ?: "a fragment argument"}. ")

        // Invoked only when the fragment's store has no instance of viewModelClass, such as on
        // first creation.
        val factory = MviViewModelProviderFactory {
            fragment.viewModelFactory.create(viewModelClass.java, initialState, usedArgumentProvider)
        }

        // Fragment scope keeps the instance across configuration changes but not across separate
        // fragment instances.
        return ViewModelProviders.of(fragment, factory).get(viewModelClass.java)
    }
}
