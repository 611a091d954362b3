package com.selrono.controlapp.home.settings

import com.selrono.controlapp.R
import com.selrono.controlapp.discovery.user.UserSelectorArgs
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.ScreenBuilder

/**
 * Opens the user selector over a sliding activity, without a back arrow and with the other-systems
 * button; it slides in and out at the bottom.
 */
private object UserSelectorScreenAction : (ScreenBuilder) -> Unit {

    override fun invoke(builder: ScreenBuilder) {
        builder.setActivity<BaseFragmentSlidingActivity>()
        builder.setArguments(UserSelectorArgs(
            showBackArrow = false,
            showOtherSystems = true
        ))
        builder.setEnterAnimation(R.anim.slide_in_bottom_fast)
        builder.setPopExitAnimation(R.anim.slide_out_bottom_fast)
    }
}
