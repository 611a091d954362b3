/*
 * Base fragment that gives its presenter the arguments and restored state, then creates it. It can
 * also replace itself in the host activity with a fragment described by a push request. The order
 * in onCreate matters: arguments and saved state must reach the presenter before create() runs. A
 * failing create closes the whole activity.
 */
package com.selrono.controlapp.application

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.selrono.controlapp.R
import com.selrono.elements.presenters.BaseFragmentActivityPresenter
import com.selrono.elements.presenters.BaseFragmentPresenter
import com.selrono.elements.presenters.BaseFragmentView
import com.selrono.elements.presenters.PushRequest
import savant.savantmvp.view.MVPFragment

abstract class ControlFragment<P: BaseFragmentPresenter<*>> : MVPFragment<P>(), BaseFragmentView {

    companion object {
        private val TAG: String = ControlFragment::class.java.simpleName
        private const val PRESENTER_KEY = "presenter"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.injectArguments(arguments)

        // Restored state is nested: the outer "presenter_state" bundle holds the presenter's
        // bundle under PRESENTER_KEY. If the outer one is absent nothing is injected; if only the
        // inner one is absent, null is passed on.
        savedInstanceState?.getBundle("presenter_state")?.let {
            presenter.injectSavedInstanceState(it.getBundle(PRESENTER_KEY))
        }

        try {
            presenter.create()
        } catch (exception: Exception) {
            Log.e(TAG, "Exception while creating presenter for ${javaClass.simpleName}", exception)
            // The exception is logged and the host activity is finished rather than rethrown, so a
            // broken presenter ends the screen instead of crashing the app.
            activity?.finish()
        }
    }

    override val fragmentActivity: FragmentActivity?
        get() = activity

    override fun pushFragment(request: PushRequest, activityPresenter: BaseFragmentActivityPresenter<*>?) {
        val fragment = request.fragment ?: return

        // A pushed ControlFragment is linked to the caller's activity presenter before it is
        // shown; other fragment types are pushed without that link.
        if (fragment is ControlFragment<*>) {
            fragment.presenter.activityPresenter = activityPresenter
        }

        // When this fragment is no longer attached, activity is null and the whole push silently
        // does nothing.
        activity?.supportFragmentManager?.beginTransaction()?.apply {
            if (request.addToBackStack) addToBackStack(request.fragmentTag)
            // Each animation resource becomes 0, meaning none, when its flag is off. animateIn
            // drives the enter/exit pair and animatePop the pair used when the back stack is
            // popped.
            setCustomAnimations(
                    if (request.animateIn) R.anim.slide_in_right else 0,
                    if (request.animateIn) R.anim.slide_out_left else 0,
                    if (request.animatePop) R.anim.slide_in_left else 0,
                    if (request.animatePop) R.anim.slide_out_right else 0)
            // Without a containerId the fragment replaces whatever is in R.id.fragment_container,
            // tagged with the request's fragmentTag.
            replace(request.containerId ?: R.id.fragment_container, fragment, request.fragmentTag)
            commit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
