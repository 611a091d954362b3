package com.selrono.elements.presenters

/**
 * Base fragment presenter with predefined ui callback functions.
 */
abstract class BaseFragmentPresenter<in V : BaseFragmentView> : AppBasePresenter<V>() {

    // Reference to the BaseFragmentActivityPresenter that contains the activity for this fragment
    // and may contain other presenters for other fragments / data.
    var activityPresenter: BaseFragmentActivityPresenter<*>? = null

    /**
     * Goes through the activity presenter when set. Otherwise the view handles the push, receiving
     * a null presenter.
     */
    fun pushFragment(request: PushRequest) {
        activityPresenter?.let {
            it.pushFragment(request)
        } ?: run {
            executeOnView { view ->
                view.pushFragment(request, activityPresenter)
            }
        }
    }
}
