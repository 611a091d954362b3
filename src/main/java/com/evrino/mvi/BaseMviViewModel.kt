package com.evrino.mvi

import android.util.Log
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlin.reflect.KProperty1

/**
 * Holds the state [S] of one screen in an Rx subject. The state only changes through [setState],
 * whose reducers are applied one after the other in call order; [withState] reads the current
 * state. Views observe it through the subscribe functions of [MviView]; the view model itself can
 * react to its own state with the protected [selectSubscribe] and [asyncSubscribe].
 *
 * @param arguments the screen's arguments as handed to the view model's factory.
 * @param debugMode when true every reducer is run twice and must give equal states, which catches
 * reducers that depend on anything but the state they get.
 */
abstract class BaseMviViewModel<S : MviState, A : MviArgs?>(
    initialState: S,
    val arguments: A,
    private val debugMode: Boolean
) : ViewModel() {

    /**
     * The log tag of the view model: its class name.
     */
    protected val tag: String = javaClass.simpleName

    private val stateLock = Any()

    @Volatile
    private var currentState: S = initialState

    /**
     * Serialized, so a state set from inside a subscriber is emitted after the current one
     * instead of in the middle of it.
     */
    private val stateSubject: Subject<S> = BehaviorSubject.createDefault(initialState).toSerialized()

    private val messageSubject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    private val disposables = CompositeDisposable()

    /**
     * Emits the current state on subscription and every changed state after it.
     */
    internal val stateObservable: Observable<S> get() = stateSubject

    internal val messageObservable: Observable<Any> get() = messageSubject

    /**
     * Applies [reducer] to the current state (its receiver) and publishes the result if it differs.
     */
    protected fun setState(reducer: S.() -> S) {
        synchronized(stateLock) {
            val oldState = currentState
            val newState = oldState.reducer()
            if (debugMode) {
                val secondState = oldState.reducer()
                check(newState == secondState) {
                    "$tag: a reducer gave two different states for the same state: $newState and $secondState"
                }
            }
            if (newState != oldState) {
                currentState = newState
                stateSubject.onNext(newState)
            }
        }
    }

    /**
     * Applies [reducer] as [setState] does, but only if [predicate] holds for the current state.
     * Both lambdas get the current state as receiver and as parameter.
     */
    protected fun setState(predicate: S.(S) -> Boolean, reducer: S.(S) -> S) {
        synchronized(stateLock) {
            if (currentState.predicate(currentState)) setState { this.reducer(this) }
        }
    }

    /**
     * Applies [reducer] as [setState] does, but only if the Boolean property [predicate] is true in
     * the current state. The reducer gets the current state as receiver and as parameter.
     */
    protected fun setState(predicate: KProperty1<S, Boolean>, reducer: S.(S) -> S) {
        synchronized(stateLock) {
            if (predicate.get(currentState)) setState { this.reducer(this) }
        }
    }

    /**
     * Runs [block] with the current state and returns its result.
     */
    fun <R> withState(block: (S) -> R): R = block(currentState)

    /**
     * Sends a one-shot [message] to the views subscribed through MviView.subscribeMessages.
     */
    protected fun sendMessage(message: Any) {
        messageSubject.onNext(message)
    }

    /**
     * Keeps [disposable] until the view model is cleared and returns it.
     */
    protected fun <T : Disposable> disposeOnClear(disposable: T): T {
        disposables.add(disposable)
        return disposable
    }

    @JvmName("disposeOnClearReceiver")
    protected fun <T : Disposable> T.disposeOnClear(): T = disposeOnClear(this)

    /**
     * Logs every state the view model publishes, starting with the current one.
     */
    protected fun logStateChanges() {
        disposeOnClear(stateSubject.subscribe { Log.d(tag, "New state: $it") })
    }

    /**
     * Subscribes to the request and records its progress in the state: [reducer] is given
     * [Loading] at once, then [Success] with the value or [Fail] with the error.
     */
    protected fun <T> Single<T>.execute(reducer: S.(Async<T>) -> S): Disposable = toObservable().execute(reducer)

    /**
     * As for a Single, with a [Success] for every value the observable emits.
     */
    protected fun <T> Observable<T>.execute(reducer: S.(Async<T>) -> S): Disposable {
        setState { this.reducer(Loading()) }
        return subscribe(
            { value -> setState { this.reducer(Success(value)) } },
            { error -> setState { this.reducer(Fail(error)) } }
        ).disposeOnClear()
    }

    @JvmName("executeSingle")
    protected fun <T> execute(single: Single<T>, reducer: S.(Async<T>) -> S): Disposable = single.execute(reducer)

    @JvmName("executeObservable")
    protected fun <T> execute(observable: Observable<T>, reducer: S.(Async<T>) -> S): Disposable = observable.execute(reducer)

    protected fun <A1> selectSubscribe(prop1: KProperty1<S, A1>, action: (A1) -> Unit) {
        subscribeToState({ MviTuple1(prop1.get(it)) }) { (a) -> action(a) }
    }

    protected fun <A1, B1> selectSubscribe(prop1: KProperty1<S, A1>, prop2: KProperty1<S, B1>, action: (A1, B1) -> Unit) {
        subscribeToState({ MviTuple2(prop1.get(it), prop2.get(it)) }) { (a, b) -> action(a, b) }
    }

    protected fun <A1, B1, C1> selectSubscribe(
        prop1: KProperty1<S, A1>,
        prop2: KProperty1<S, B1>,
        prop3: KProperty1<S, C1>,
        action: (A1, B1, C1) -> Unit
    ) {
        subscribeToState({ MviTuple3(prop1.get(it), prop2.get(it), prop3.get(it)) }) { (a, b, c) -> action(a, b, c) }
    }

    protected fun <A1, B1, C1, D1> selectSubscribe(
        prop1: KProperty1<S, A1>,
        prop2: KProperty1<S, B1>,
        prop3: KProperty1<S, C1>,
        prop4: KProperty1<S, D1>,
        action: (A1, B1, C1, D1) -> Unit
    ) {
        subscribeToState({ MviTuple4(prop1.get(it), prop2.get(it), prop3.get(it), prop4.get(it)) }) { (a, b, c, d) -> action(a, b, c, d) }
    }

    /**
     * Calls [onSuccess] with the value each time the property becomes a [Success] and [onFail]
     * with the error each time it becomes a [Fail].
     */
    protected fun <T> asyncSubscribe(
        asyncProp: KProperty1<S, Async<T>>,
        onFail: ((Throwable) -> Unit)? = null,
        onSuccess: ((T) -> Unit)? = null
    ) {
        selectSubscribe(asyncProp) { async ->
            when (async) {
                is Success -> onSuccess?.invoke(async())
                is Fail -> onFail?.invoke(async.error)
                else -> Unit
            }
        }
    }

    /**
     * The view model's own subscriptions run synchronously on the thread that set the state, as
     * long as the view model lives.
     */
    private fun <T : Any> subscribeToState(selector: (S) -> T, action: (T) -> Unit) {
        disposeOnClear(stateSubject.map(selector).distinctUntilChanged().subscribe(action))
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}
