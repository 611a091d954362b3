package com.selrono.elements.presenters

/**
 * Base class for presenters that implement custom activity functionality rather than just a single
 * screen of an activity.
 */
open class BaseActivityPresenter<in V : BaseActivityView> : AppBasePresenter<V>()
