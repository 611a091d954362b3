package com.selrono.controlapp.dev.music.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.selrono.controlapp.sleeptimer.PowerOffArgs
import com.selrono.controlapp.sleeptimer.PowerOffViewState
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviState
import com.evrino.mvi.MviViewModelProviderFactory
import com.evrino.mvi.extensions.getViewModelFactory
import com.evrino.mvi.extensions.isAssignableTo
import java.lang.reflect.Constructor
import kotlin.reflect.KClass

/**
 * A Provider function which returns an activity scoped Mvi view model.
 * The initial PowerOffViewState is built from the fragment argument when the state
 * has a matching single argument constructor, otherwise from its default constructor.
 * The view model itself is retrieved through the ViewModelProviders APIs.
 */
class PowerOffViewModelProvider(
	private val fragment: Fragment,
	private val argumentProvider: (() -> MviArgs?)?,
	private val viewModelClass: KClass<*>
) : () -> BaseMviViewModel {
	
	/**
	 * An explicit argument provider wins. Only when it is absent or returns null is the activity
	 * intent's "mvi:arg" extra read, and it is used only if it is a PowerOffArgs.
	 */
	@Suppress("UNCHECKED_CAST", "TooGenericExceptionCaught")
	override fun invoke(): BaseMviViewModel {
		val args: MviArgs? = argumentProvider?.invoke()
			?: fragment.requireActivity().intent?.extras?.get("mvi:arg") as? PowerOffArgs
		
		// Picks the first public constructor with exactly one parameter that the argument's
		// runtime class can be assigned to. Without args no constructor is searched.
		val constructor: Constructor<*>? = if (args != null) {
			val type = args::class.java
			PowerOffViewState::class.java.constructors.firstOrNull { constructor ->
				constructor.parameterTypes.size == 1 && type.isAssignableTo(constructor.parameterTypes[0])
			}
			
		} else null
		
		// Use the fragment argument constructor
		val viewState: MviState? = constructor?.newInstance(args) as? PowerOffViewState ?: run {
			// Fallback to default constructor
			try {
				// Reached when no matching constructor exists. Any failure here becomes null and
				// then the exception below.
				PowerOffViewState::class.java.newInstance()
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
			
			// Scoped to the activity, so fragments of that activity asking for the same class
			// share one instance. The factory runs only when none exists yet.
			val vm = ViewModelProviders.of(fragment.requireActivity(), vmFactory)
				.get(viewModelClass.java as Class<BaseMviViewModel>) as BaseMviViewModel
			return vm
			
		} else throw IllegalStateException(
			"Attempt to auto create the Mvi state class ${PowerOffViewState::class.java.simpleName} " +
					"has failed. " +
					"It must have default values for every property or a " +
					"secondary constructor for " +
					(args?.let { it::class.java.simpleName } ?: "a fragment argument") +
					". "
		)
	}
	
}
