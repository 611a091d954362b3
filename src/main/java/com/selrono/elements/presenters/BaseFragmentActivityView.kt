package com.selrono.elements.presenters

import androidx.fragment.app.Fragment

/**
 * Interface implemented by activities to attach new fragments.
 */
interface BaseFragmentActivityView : BaseActivityView {
    fun pushFragment(fragment: Fragment)
    /**
     * Use this overload when tag, back stack, animation or container options are needed.
     */
    fun pushFragment(request: PushRequest)
}
