/*
 * Supplies the now-playing MVI view model on demand. invoke picks an argument, builds an initial
 * MusicNowPlayingViewState from it by reflection, and hands both to the fragment's view model
 * factory through an activity-scoped provider.
 */
package com.selrono.controlapp.dev.music

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviViewModelProviderFactory
import com.evrino.mvi.extensions.isAssignableTo
import com.evrino.mvi.extensions.viewModelFactory
import kotlin.reflect.KClass

internal class MusicNowPlayingViewModelInitializer(
    private val fragment: Fragment,
    private val argumentProvider: (() -> MviArgs?)?,
    private val viewModelClass: KClass<out BaseMviViewModel>
) : () -> BaseMviViewModel {
    /**
     * The provider's result is used as returned; only the intent extra under mvi:arg is cast,
     * giving null unless it is a MusicServiceArgs.
     */
    override fun invoke(): BaseMviViewModel {
        // Get the argument from the argument provider or from the activity intent
        val arg = argumentProvider?.invoke() ?: fragment.requireActivity().intent?.extras?.get("mvi:arg") as? MusicServiceArgs

        // Create the initial state from the argument or from the default constructor
        val viewModel = MusicNowPlayingViewState::class.java.constructors.firstOrNull { constructor ->
            constructor.parameterTypes.size == 1 && arg?.javaClass?.isAssignableTo(constructor.parameterTypes[0]) == true
        }?.newInstance(arg) as? MusicNowPlayingViewState ?: kotlin.runCatching { MusicNowPlayingViewState::class.java.newInstance() }.getOrNull()

        // The state comes from the first constructor taking one parameter the argument's class is
        // assignable to; a null argument matches none, so the no-argument constructor is tried,
        // and any exception there leaves null.
        if (viewModel != null) {
            // Deferred so the factory runs only when the provider needs a new instance.
            val viewModelCreator: () -> BaseMviViewModel = object : () -> BaseMviViewModel {
                override fun invoke() = fragment.viewModelFactory.create(viewModelClass.java, viewModel, arg)
            }
            val viewModelProviderFactory = MviViewModelProviderFactory(viewModelCreator)
            // If the activity already holds a view model of this class it is returned without
            // calling the creator, though the state above was still built.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelProviderFactory).get(viewModelClass.java)
        }

        // Reached only when neither constructor route produced a state.
        throw IllegalStateException("Attempt to auto create the Mvi state class ${MusicNowPlayingViewState::class.java.simpleName} " +
                "has failed. It must have default values for every property or a secondary constructor for ${arg?.javaClass?.simpleName ?: "a fragment argument"}. ")
    }
}
