package com.selrono.elements.presenters

import androidx.fragment.app.Fragment

/**
 * Presenter for activities that host fragments; forwards fragment pushes, back presses and
 * closing to the activity view.
 */
open class BaseFragmentActivityPresenter<in V : BaseFragmentActivityView> : BaseActivityPresenter<V>() {

    /**
     * These methods only forward to the attached view. This presenter holds no fragment state
     * itself.
     */
    fun pushFragment(fragment: Fragment) {
        executeOnView { it.pushFragment(fragment) }
    }

    fun pushFragment(request: PushRequest) {
        executeOnView { it.pushFragment(request) }
    }

    fun pressBack() {
        executeOnView(BaseFragmentActivityView::onBackPressed)
    }

    fun closeActivity() {
        executeOnView { it.finish() }
    }

    /**
     * Open so subclasses can return true. This base always answers false.
     */
    open fun isBackgroundHomeImage() = false
}
