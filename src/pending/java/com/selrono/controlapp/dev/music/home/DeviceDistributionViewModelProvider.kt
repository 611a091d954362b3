package com.selrono.controlapp.dev.music.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.selrono.controlapp.distribution.DeviceDistributionArgs
import com.selrono.controlapp.distribution.DeviceDistributionViewState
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
 * The initial DeviceDistributionViewState is built from the fragment argument when the state
 * has a matching single argument constructor, otherwise from its default constructor.
 * The view model itself is retrieved through the ViewModelProviders APIs.
 */
class DeviceDistributionViewModelProvider(
	private val fragment: Fragment,
	private val argumentProvider: (() -> MviArgs?)?,
	private val viewModelClass: KClass<*>
) : () -> BaseMviViewModel {
	
	/**
	 * The argument provider takes priority. The intent's "mvi:arg" extra is the fallback, and it
	 * is kept only when it is a DeviceDistributionArgs.
	 */
	@Suppress("UNCHECKED_CAST", "TooGenericExceptionCaught")
	override fun invoke(): BaseMviViewModel {
		val args: MviArgs? = argumentProvider?.invoke()
			?: fragment.requireActivity().intent?.extras?.get("mvi:arg") as? DeviceDistributionArgs
		
		// Only single-parameter constructors accepting the argument's runtime class qualify. The
		// first one in reflection order is used, and none is searched for when args is null.
		val constructor: Constructor<*>? = if (args != null) {
			val type = args::class.java
			DeviceDistributionViewState::class.java.constructors.firstOrNull { constructor ->
				constructor.parameterTypes.size == 1 && type.isAssignableTo(constructor.parameterTypes[0])
			}
			
		} else null
		
		// Use the fragment argument constructor
		val viewState: MviState? = constructor?.newInstance(args) as? DeviceDistributionViewState ?: run {
			// Fallback to default constructor
			try {
				// Default-constructor fallback. Any Throwable here turns into the
				// IllegalStateException below, which names the argument class when there was one.
				DeviceDistributionViewState::class.java.newInstance()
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
			
			// Activity scope keeps one shared instance per class across that activity's fragments.
			// Args and state only affect the first creation.
			val vm = ViewModelProviders.of(fragment.requireActivity(), vmFactory)
				.get(viewModelClass.java as Class<BaseMviViewModel>) as BaseMviViewModel
			return vm
			
		} else throw IllegalStateException(
			"Attempt to auto create the Mvi state class ${DeviceDistributionViewState::class.java.simpleName} " +
					"has failed. " +
					"It must have default values for every property or a " +
					"secondary constructor for " +
					(args?.let { it::class.java.simpleName } ?: "a fragment argument") +
					". "
		)
	}
	
}
