package com.selrono.elements.presenters

/**
 * Base class for views that implement custom activity functionality rather than just a single
 * screen of an activity.
 */
interface BaseActivityView {
    /**
     * BaseFragmentActivityPresenter's pressBack and closeActivity forward to these.
     */
    fun onBackPressed()
    fun finish()
}
