package com.selrono.elements.presenters

import android.os.Bundle
import io.reactivex.functions.Consumer
import savant.savantmvp.presenters.SavantPresenter

/**
 * Base of the app's screen presenters. Its view hands it the screen's arguments and saved state,
 * then calls [create], which runs [onCreate] with them. View work can be queued with
 * [executeOnView] before the view is attached; it runs once the view is taken.
 */
abstract class AppBasePresenter<in V> : SavantPresenter<@UnsafeVariance V>() {

    /** The screen's arguments (intent extras or fragment arguments); empty when there are none. */
    @JvmField
    protected var arguments: Bundle = Bundle()

    private var savedState: Bundle? = null

    private val pendingViewActions = ArrayDeque<Consumer<@UnsafeVariance V>>()

    fun injectArguments(arguments: Bundle?) {
        this.arguments = arguments ?: Bundle()
    }

    fun injectSavedInstanceState(savedState: Bundle?) {
        this.savedState = savedState
    }

    fun create() {
        onCreate(savedState, savedState != null)
    }

    /**
     * @param isRestoring true when the screen is recreated from saved state
     */
    protected open fun onCreate(savedState: Bundle?, isRestoring: Boolean) {}

    /**
     * Runs the action with the view now, or as soon as a view is taken.
     */
    fun executeOnView(action: Consumer<@UnsafeVariance V>) {
        val view = view
        if (view != null) {
            action.accept(view)
        } else {
            pendingViewActions.addLast(action)
        }
    }

    override fun takeView(view: @UnsafeVariance V) {
        super.takeView(view)
        while (pendingViewActions.isNotEmpty() && this.view != null) {
            pendingViewActions.removeFirst().accept(view)
        }
    }
}
