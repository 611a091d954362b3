package com.evrino.mvi.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.evrino.mvi.BaseMviViewModel
import com.evrino.mvi.LifecycleAwareLazy
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviState
import com.evrino.mvi.MviViewModelProviderFactory
import com.evrino.mvi.di.MviViewModelFactory
import com.evrino.mvi.di.MviViewModelFactoryOwner
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import kotlin.reflect.KClass

/**
 * The view model [VM] scoped to this fragment. Its arguments come from [args], or else from the
 * fragment's arguments under "mvi:arg"; see [createViewModel] for how the initial state is made.
 */
inline fun <reified VM : BaseMviViewModel<*, *>> Fragment.viewModel(noinline args: (() -> MviArgs?)? = null): Lazy<VM> =
    viewModel(VM::class, args)

fun <VM : BaseMviViewModel<*, *>> Fragment.viewModel(viewModelClass: KClass<VM>, args: (() -> MviArgs?)? = null): Lazy<VM> =
    LifecycleAwareLazy(this) {
        createViewModel(this, viewModelClass.java, args?.invoke() ?: arguments?.get(ARGUMENTS_KEY) as? MviArgs, viewModelFactory)
    }

/**
 * The view model [VM] scoped to the fragment's activity, shared by every fragment of it. Its
 * arguments come from [args], or else from the fragment's arguments, or else from the activity's
 * intent extras, under "mvi:arg" (the first fragment to ask makes the view model).
 */
inline fun <reified VM : BaseMviViewModel<*, *>> Fragment.activityViewModel(noinline args: (() -> MviArgs?)? = null): Lazy<VM> =
    activityViewModel(VM::class, args)

fun <VM : BaseMviViewModel<*, *>> Fragment.activityViewModel(viewModelClass: KClass<VM>, args: (() -> MviArgs?)? = null): Lazy<VM> =
    LifecycleAwareLazy(this) {
        val activity = requireActivity()
        createViewModel(activity, viewModelClass.java, args?.invoke() ?: arguments?.get(ARGUMENTS_KEY) as? MviArgs
            ?: activity.intent?.extras?.get(ARGUMENTS_KEY) as? MviArgs, viewModelFactory)
    }

/**
 * The view model [VM] scoped to the parent fragment, so a dialog shares its parent's view model.
 */
inline fun <reified VM : BaseMviViewModel<*, *>> Fragment.parentViewModel(): Lazy<VM> = parentViewModel(VM::class)

fun <VM : BaseMviViewModel<*, *>> Fragment.parentViewModel(viewModelClass: KClass<VM>): Lazy<VM> =
    LifecycleAwareLazy(this) {
        val parent = requireParentFragment()
        createViewModel(parent, viewModelClass.java, parent.arguments?.get(ARGUMENTS_KEY) as? MviArgs, viewModelFactory)
    }

/**
 * The view model [VM] scoped to this activity, with arguments from the intent extras under
 * "mvi:arg". The activity must be an [MviViewModelFactoryOwner].
 */
inline fun <reified VM : BaseMviViewModel<*, *>> FragmentActivity.viewModel(noinline args: (() -> MviArgs?)? = null): Lazy<VM> =
    viewModel(VM::class, args)

fun <VM : BaseMviViewModel<*, *>> FragmentActivity.viewModel(viewModelClass: KClass<VM>, args: (() -> MviArgs?)? = null): Lazy<VM> =
    LifecycleAwareLazy(this) {
        val factoryOwner = this as? MviViewModelFactoryOwner
            ?: error("${javaClass.simpleName} must implement MviViewModelFactoryOwner to create view models")
        createViewModel(this, viewModelClass.java, args?.invoke() ?: intent?.extras?.get(ARGUMENTS_KEY) as? MviArgs, factoryOwner.viewModelFactory)
    }

/**
 * The factory of the activity that hosts this fragment.
 */
fun Fragment.getViewModelFactory(): MviViewModelFactory = viewModelFactory

/**
 * Returns the [viewModelClass] kept in [owner]'s store, creating it through [factory] if there is
 * none yet. The initial state is built from the state class of the view model: through its
 * constructor that takes the arguments' type when there are arguments and it has one, otherwise
 * through its constructor without parameters.
 */
internal fun <VM : BaseMviViewModel<*, *>> createViewModel(
    owner: ViewModelStoreOwner,
    viewModelClass: Class<VM>,
    args: MviArgs?,
    factory: MviViewModelFactory
): VM {
    val stateClass = viewModelClass.stateClass()
    val argsConstructor = args?.let { arg ->
        stateClass.constructors.firstOrNull { it.parameterTypes.size == 1 && arg.javaClass.isAssignableTo(it.parameterTypes[0]) }
    }
    val initialState = argsConstructor?.newInstance(args) as? MviState
        ?: try {
            stateClass.getConstructor().newInstance()
        } catch (e: Throwable) {
            null
        }
        ?: throw IllegalStateException("Attempt to auto create the Mvi state class ${stateClass.simpleName} has failed. " +
                "It must have default values for every property or a secondary constructor for ${args?.javaClass?.simpleName ?: "a fragment argument"}. ")
    val providerFactory = MviViewModelProviderFactory { factory.create(viewModelClass, initialState, args) }
    return ViewModelProvider(owner, providerFactory).get(viewModelClass)
}

/**
 * The class the view model binds to the state parameter of [BaseMviViewModel], found by following
 * the generic superclasses.
 */
private fun Class<*>.stateClass(): Class<out MviState> {
    val bindings = HashMap<TypeVariable<*>, Type>()
    var type: Type? = this
    while (type != null) {
        val current: Type = type
        val rawClass = if (current is ParameterizedType) current.rawType as Class<*> else current as Class<*>
        if (current is ParameterizedType) {
            rawClass.typeParameters.forEachIndexed { index, variable ->
                val argument = current.actualTypeArguments[index]
                bindings[variable] = if (argument is TypeVariable<*>) bindings[argument] ?: argument else argument
            }
        }
        if (rawClass == BaseMviViewModel::class.java) {
            @Suppress("UNCHECKED_CAST")
            when (val state = bindings[rawClass.typeParameters[0]]) {
                is Class<*> -> return state as Class<out MviState>
                is ParameterizedType -> return state.rawType as Class<out MviState>
                else -> Unit
            }
            break
        }
        type = rawClass.genericSuperclass
    }
    throw IllegalStateException("Cannot find the state class of $name")
}
