package com.evrino.mvi.extensions

import androidx.fragment.app.Fragment
import com.evrino.mvi.views.BaseViewController

/**
 * A view controller that lives as long as the fragment's view; see [ViewControllerDelegate].
 */
fun <VC : BaseViewController> Fragment.viewController(initializer: () -> VC): ViewControllerDelegate<VC> =
    ViewControllerDelegate(this, initializer)
