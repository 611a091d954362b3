/*
 * Runs a timed, one-pass show of two child views: the first is shown, faded out and hidden, then
 * the second is faded in, faded out and hidden, and finally the listener is told. Each step
 * schedules the next with an RxJava delay observed on the main thread, so every view change
 * happens on the UI thread. The pending step is kept in update so clearViews can stop the chain.
 * The ViewAnimator's in and out animations must be set before animateFirstView, because their
 * durations set the delays.
 */
package com.selrono.controlapp.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ViewAnimator

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

open class SavantViewSwitcher : ViewAnimator {

    private var animationListener: AnimationListener? = null
    /**
     * Holds only the latest pending step; each step overwrites it, so disposing it cancels
     * everything still to come.
     */
    private var update: Disposable? = null
    /**
     * Starts as a View that is never added here, so calls made before a real view is assigned
     * change nothing on screen.
     */
    var firstView: View? = View(context)
    var secondView: View? = View(context)

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes)

    /**
     * Adds the given views to this view switcher. Does not make them visible, however.
     *
     * @param views The views to be added.
     */
    @JvmName("addTheViews")
    fun addTheViews(views: List<View>) {
        // Views are appended in list order; firstView and secondView are not set from them.
        for (view in views) {
            addView(view)
        }
    }

    /**
     * Animates the first view that was added to the view switcher.
     *
     */
    @JvmName("animateFirstView")
    fun animateFirstView(firstTime: Boolean) {
        firstView?.visibility = View.VISIBLE
        // On the first run the view appears at once without fading, but the wait below still uses
        // inAnimation.duration, e.g. 2500 ms.
        if (!firstTime) {
            firstView?.startAnimation(inAnimation)
        }
        update = Observable.just(false)
                .delay(inAnimation.duration, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    removeFirstView()
                }
    }

    /**
     * Removes the first view.
     *
     */
    @JvmName("removeFirstView")
    private fun removeFirstView() {
        firstView?.startAnimation(outAnimation)
        update = Observable.just(false)
                .delay(outAnimation.duration, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    firstView?.visibility = View.GONE
                    animateSecondView()
                }
    }

    /**
     * Animates the second view that was added to the view switcher.
     *
     */
    @JvmName("animateSecondView")
    private fun animateSecondView() {
        secondView?.visibility = View.VISIBLE
        secondView?.startAnimation(inAnimation)
        // How long the second view stays up is set by outAnimation.duration.
        update = Observable.just(false)
                .delay(outAnimation.duration, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    removeSecondView()
                }
    }

    /**
     * Removes the second view.
     *
     */
    @JvmName("removeSecondView")
    private fun removeSecondView() {
        secondView?.startAnimation(outAnimation)
        update = Observable.just(true)
                .delay(outAnimation.duration, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    secondView?.visibility = View.GONE
                    // Runs on the main thread after both views are hidden, so a listener can start
                    // the next pass from here.
                    animationListener?.animationEnded()
                }
    }

    @JvmName("setAnimationListener")
    fun setAnimationListener(animationListener: AnimationListener?) {
        this.animationListener = animationListener
    }

    @JvmName("clearViews")
    fun clearViews() {
        firstView?.visibility = View.GONE
        firstView?.clearAnimation()
        secondView?.visibility = View.GONE
        secondView?.clearAnimation()
        if (update != null && update?.isDisposed == false)
            update?.dispose()
    }

    interface AnimationListener {
        fun animationEnded()
    }
}
