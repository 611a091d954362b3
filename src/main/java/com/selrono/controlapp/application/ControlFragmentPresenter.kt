/*
 * Base presenter for control fragments that carries a nullable reference to its host activity's
 * presenter.
 */
package com.selrono.controlapp.application

import com.selrono.elements.presenters.AppBasePresenter
import com.selrono.elements.presenters.BaseFragmentActivityPresenter

abstract class ControlFragmentPresenter<V: ControlFragmentView> : AppBasePresenter<V>() {
    var activityPresenter: BaseFragmentActivityPresenter<*>? = null
}
