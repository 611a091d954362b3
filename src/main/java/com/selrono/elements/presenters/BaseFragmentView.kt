package com.selrono.elements.presenters

import androidx.fragment.app.FragmentActivity

/**
 * Interface implemented by fragment views.
 */
interface BaseFragmentView {
    /**
     * This is nullable, so callers must handle the case where no activity is returned.
     */
    val fragmentActivity: FragmentActivity?

    // Different version of pushFragment method called from the fragment presenter which is able to
    // to inject a reference to the FragmentActivityPresenter containing its activity.
    fun pushFragment(pushRequest: PushRequest, activityPresenter: BaseFragmentActivityPresenter<*>?)
}
