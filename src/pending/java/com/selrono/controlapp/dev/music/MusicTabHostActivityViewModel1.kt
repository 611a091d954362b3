/*
 * Builds or fetches a view model shared at activity scope for a fragment when invoked as a
 * function. It resolves the arguments first, then uses reflection to build a
 * MusicNowPlayingViewState from them or from its no-argument constructor. The state and the
 * arguments then go to a factory used by ViewModelProviders. Every fragment of the same activity
 * gets the same instance.
 */
package com.selrono.controlapp.dev.music

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviState
import com.evrino.mvi.MviViewModelProviderFactory
import com.evrino.mvi.extensions.getViewModelFactory
import com.evrino.mvi.extensions.isAssignableTo
import kotlin.reflect.KClass

class MusicTabHostActivityViewModel1(
        private val fragment: Fragment,
        private val argumentProvider: (() -> MviArgs?)?,
        private val viewModelClass: KClass<out ViewModel>
) : () -> BaseMviViewModel {
    override fun invoke(): BaseMviViewModel {
        // A non-null provider result wins; the intent's mvi:arg extra is read only otherwise, and
        // an extra of another type casts to null.
        val args: MviArgs? = argumentProvider?.invoke()
                ?: (fragment.requireActivity().intent?.extras?.get("mvi:arg") as? MusicServiceArgs)

        // Prefer a state constructor that takes exactly the argument type, else fall back to the default one
        val initialStateConstructor = args?.let {
            val argumentType = it::class.java
            // Only public constructors with one parameter qualify; if several match, the first one
            // listed by getConstructors is used, and that order is unspecified.
            MusicNowPlayingViewState::class.java.constructors.firstOrNull { constructor ->
                constructor.parameterTypes.count() == 1 && argumentType.isAssignableTo(constructor.parameterTypes.first())
            }
        }

        // If the matched constructor itself throws, the exception propagates instead of falling
        // back to the no-argument path.
        val initialState: MviState? = (initialStateConstructor?.newInstance(args) as? MusicNowPlayingViewState)
                ?: try {
            // Class.newInstance needs an accessible no-argument constructor; any failure becomes
            // null and leads to the exception below.
            MusicNowPlayingViewState::class.java.newInstance()
        } catch (throwable: Throwable) {
            null
        }
        if (initialState != null) {
            val factory = MviViewModelProviderFactory { getViewModelFactory(fragment).create(viewModelClass.java, initialState, args) }
            return ViewModelProviders.of(fragment.requireActivity(), factory).get(viewModelClass.java) as BaseMviViewModel
        } else {
            throw IllegalStateException("Attempt to auto create the Mvi state class ${MusicNowPlayingViewState::class.java.simpleName} has failed. " +
                    "It must have default values for every property or a secondary constructor for ${args?.javaClass?.simpleName ?: "a fragment argument"}. ")
        }
    }
}
