package com.selrono.controlapp.dev.music.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.selrono.controlapp.dev.music.MusicServiceArgs
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviState
import com.evrino.mvi.MviViewModelProviderFactory
import com.evrino.mvi.extensions.getViewModelFactory
import com.evrino.mvi.extensions.isAssignableTo
import java.lang.reflect.Constructor
import kotlin.reflect.KClass

/**
 * A Provider function which returns a fragment scoped Mvi view model.
 * The initial MusicHomeViewState is built from the fragment argument when the state
 * has a matching single argument constructor, otherwise from its default constructor.
 * The view model itself is retrieved through the ViewModelProviders APIs.
 */
class MusicHomeViewModelProvider(
	private val fragment: Fragment,
	private val argumentProvider: (() -> MviArgs?)?,
	private val viewModelClass: KClass<*>
) : () -> BaseMviViewModel {
	
	/**
	 * Unlike the activity-scoped providers, the fallback reads "mvi:arg" from the fragment's own
	 * arguments, and only accepts a MusicServiceArgs.
	 */
	@Suppress("UNCHECKED_CAST", "TooGenericExceptionCaught")
	override fun invoke(): BaseMviViewModel {
		val args: MviArgs? = argumentProvider?.invoke()
			?: fragment.arguments?.get("mvi:arg") as? MusicServiceArgs
		
		// The first public constructor with one parameter assignable from the argument's class is
		// chosen. If args is null, the default constructor is the only path.
		val constructor: Constructor<*>? = if (args != null) {
			val type = args::class.java
			MusicHomeViewState::class.java.constructors.firstOrNull { constructor ->
				constructor.parameterTypes.size == 1 && type.isAssignableTo(constructor.parameterTypes[0])
			}
			
		} else null
		
		// Use the fragment argument constructor
		val viewState: MviState? = constructor?.newInstance(args) as? MusicHomeViewState ?: run {
			// Fallback to default constructor
			try {
				// A failure in the default constructor yields null, which triggers the descriptive
				// exception below.
				MusicHomeViewState::class.java.newInstance()
			} catch (e: Throwable) {
				null
			}
		}
		
		if (viewState != null) {
			val vmFactory = MviViewModelProviderFactory {
				fragment.getViewModelFactory().create(
					viewModelClass.java,
					viewState,
					args
				)
			}
			
			// Fragment scoped, so each fragment instance gets its own view model, kept for as long
			// as that fragment is.
			val vm = ViewModelProviders.of(fragment, vmFactory)
				.get(viewModelClass.java as Class<BaseMviViewModel>) as BaseMviViewModel
			return vm
			
		} else throw IllegalStateException(
			"Attempt to auto create the Mvi state class ${MusicHomeViewState::class.java.simpleName} " +
					"has failed. " +
					"It must have default values for every property or a " +
					"secondary constructor for " +
					(args?.let { it::class.java.simpleName } ?: "a fragment argument") +
					". "
		)
	}
	
}
