package com.evrino.mvi

import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.Disposable
import kotlin.reflect.KProperty1

/**
 * A view (activity, fragment, dialog, list row or view controller) that renders view model
 * state. Every subscription made here follows the view's lifecycle: values reach the view on the
 * main thread while it is at least STARTED, each start delivers the latest value again, and the
 * subscription ends when the view is destroyed.
 *
 * The subscribe functions come in two forms that do the same: subscribeX(viewModel, property, ...),
 * which returns the subscription, and viewModel.subscribeX(selector, ...), which also takes any
 * selector function of the state and returns nothing. (The forms differ in their parameter types
 * so that each has its own JVM signature.)
 */
interface MviView : LifecycleOwner {

    fun <S : MviState, A> selectSubscribe(
        viewModel: BaseMviViewModel<S, *>,
        prop1: KProperty1<S, A>,
        action: (A) -> Unit
    ): Disposable = subscribeState(viewModel, { MviTuple1(prop1.get(it)) }) { (a) -> action(a) }

    /**
     * Selects [prop1] and passes it through [mapper]; [action] runs when the mapped value changes
     * and is not null.
     */
    fun <S : MviState, A, B : Any> selectSubscribe(
        viewModel: BaseMviViewModel<S, *>,
        prop1: KProperty1<S, A>,
        mapper: (A) -> B?,
        action: (B) -> Unit
    ): Disposable = subscribeState(viewModel, { MviTuple1(mapper(prop1.get(it))) }) { (b) -> if (b != null) action(b) }

    fun <S : MviState, A, B> selectSubscribe(
        viewModel: BaseMviViewModel<S, *>,
        prop1: KProperty1<S, A>,
        prop2: KProperty1<S, B>,
        action: (A, B) -> Unit
    ): Disposable = subscribeState(viewModel, { MviTuple2(prop1.get(it), prop2.get(it)) }) { (a, b) -> action(a, b) }

    fun <S : MviState, A, B, C> selectSubscribe(
        viewModel: BaseMviViewModel<S, *>,
        prop1: KProperty1<S, A>,
        prop2: KProperty1<S, B>,
        prop3: KProperty1<S, C>,
        action: (A, B, C) -> Unit
    ): Disposable = subscribeState(viewModel, { MviTuple3(prop1.get(it), prop2.get(it), prop3.get(it)) }) { (a, b, c) -> action(a, b, c) }

    fun <S : MviState, A, B, C, D> selectSubscribe(
        viewModel: BaseMviViewModel<S, *>,
        prop1: KProperty1<S, A>,
        prop2: KProperty1<S, B>,
        prop3: KProperty1<S, C>,
        prop4: KProperty1<S, D>,
        action: (A, B, C, D) -> Unit
    ): Disposable = subscribeState(viewModel, { MviTuple4(prop1.get(it), prop2.get(it), prop3.get(it), prop4.get(it)) }) { (a, b, c, d) ->
        action(a, b, c, d)
    }

    fun <S : MviState, A, B, C, D, E> selectSubscribe(
        viewModel: BaseMviViewModel<S, *>,
        prop1: KProperty1<S, A>,
        prop2: KProperty1<S, B>,
        prop3: KProperty1<S, C>,
        prop4: KProperty1<S, D>,
        prop5: KProperty1<S, E>,
        action: (A, B, C, D, E) -> Unit
    ): Disposable = subscribeState(viewModel, { MviTuple5(prop1.get(it), prop2.get(it), prop3.get(it), prop4.get(it), prop5.get(it)) }) { (a, b, c, d, e) ->
        action(a, b, c, d, e)
    }

    /**
     * Calls [onSuccess] with the value when the property becomes a [Success] and [onFail] with the
     * error when it becomes a [Fail].
     */
    fun <S : MviState, T> asyncSubscribe(
        viewModel: BaseMviViewModel<S, *>,
        asyncProp: KProperty1<S, Async<T>>,
        onFail: ((Throwable) -> Unit)? = null,
        onSuccess: ((T) -> Unit)? = null
    ): Disposable = subscribeAsync(viewModel, { asyncProp.get(it) }, onFail, onSuccess)

    /**
     * Receives the messages the view model sends. A message sent while the view is stopped waits
     * for the next start and is delivered once.
     */
    fun subscribeMessages(viewModel: BaseMviViewModel<*, *>, action: (message: Any) -> Unit): Disposable =
        LifecycleAwareSubscription(this, redeliverOnStart = false, onValue = action).subscribe(viewModel.messageObservable)

    fun <S : MviState, A> BaseMviViewModel<S, *>.selectSubscribe(prop1: (S) -> A, action: (A) -> Unit) {
        subscribeState(this, { MviTuple1(prop1(it)) }) { (a) -> action(a) }
    }

    fun <S : MviState, A, B> BaseMviViewModel<S, *>.selectSubscribe(
        prop1: (S) -> A,
        prop2: (S) -> B,
        action: (A, B) -> Unit
    ) {
        subscribeState(this, { MviTuple2(prop1(it), prop2(it)) }) { (a, b) -> action(a, b) }
    }

    fun <S : MviState, A, B, C> BaseMviViewModel<S, *>.selectSubscribe(
        prop1: (S) -> A,
        prop2: (S) -> B,
        prop3: (S) -> C,
        action: (A, B, C) -> Unit
    ) {
        subscribeState(this, { MviTuple3(prop1(it), prop2(it), prop3(it)) }) { (a, b, c) -> action(a, b, c) }
    }

    fun <S : MviState, A, B, C, D> BaseMviViewModel<S, *>.selectSubscribe(
        prop1: (S) -> A,
        prop2: (S) -> B,
        prop3: (S) -> C,
        prop4: (S) -> D,
        action: (A, B, C, D) -> Unit
    ) {
        subscribeState(this, { MviTuple4(prop1(it), prop2(it), prop3(it), prop4(it)) }) { (a, b, c, d) -> action(a, b, c, d) }
    }

    fun <S : MviState, A, B, C, D, E> BaseMviViewModel<S, *>.selectSubscribe(
        prop1: (S) -> A,
        prop2: (S) -> B,
        prop3: (S) -> C,
        prop4: (S) -> D,
        prop5: (S) -> E,
        action: (A, B, C, D, E) -> Unit
    ) {
        subscribeState(this, { MviTuple5(prop1(it), prop2(it), prop3(it), prop4(it), prop5(it)) }) { (a, b, c, d, e) ->
            action(a, b, c, d, e)
        }
    }

    fun <S : MviState, T> BaseMviViewModel<S, *>.asyncSubscribe(
        asyncProp: (S) -> Async<T>,
        onFail: ((Throwable) -> Unit)? = null,
        onSuccess: ((T) -> Unit)? = null
    ) {
        subscribeAsync(this, asyncProp, onFail, onSuccess)
    }

    fun BaseMviViewModel<*, *>.subscribeMessages(action: MviMessageListener) {
        subscribeMessages(this) { action.onMessage(it) }
    }
}

/**
 * Receives the messages of a view model; see [MviView.subscribeMessages].
 */
fun interface MviMessageListener {
    fun onMessage(message: Any)
}

private fun <S : MviState, T : Any> MviView.subscribeState(
    viewModel: BaseMviViewModel<S, *>,
    selector: (S) -> T,
    action: (T) -> Unit
): Disposable = LifecycleAwareSubscription(this, redeliverOnStart = true, onValue = action)
    .subscribe(viewModel.stateObservable.map(selector).distinctUntilChanged())

private fun <S : MviState, T> MviView.subscribeAsync(
    viewModel: BaseMviViewModel<S, *>,
    asyncProp: (S) -> Async<T>,
    onFail: ((Throwable) -> Unit)?,
    onSuccess: ((T) -> Unit)?
): Disposable = subscribeState(viewModel, { MviTuple1(asyncProp(it)) }) { (async) ->
    when (async) {
        is Success -> onSuccess?.invoke(async())
        is Fail -> onFail?.invoke(async.error)
        else -> Unit
    }
}

/**
 * Runs [block] with the current state of [viewModel] and returns its result.
 */
fun <S : MviState, R> withState(viewModel: BaseMviViewModel<S, *>, block: (S) -> R): R = viewModel.withState(block)
