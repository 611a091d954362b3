/*
 * Configures navigation to a user selector hosted in BaseFragmentSlidingActivity, passing fixed
 * UserSelectorArgs and bottom-slide animations.
 */
package com.selrono.controlapp.settings.user.pin.confirm.signout

import com.selrono.controlapp.R
import com.selrono.controlapp.discovery.user.UserSelectorArgs
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.ScreenBuilder

internal object UserSelectorScreen : (ScreenBuilder) -> Unit {
    override fun invoke(builder: ScreenBuilder) {
        builder.activity = BaseFragmentSlidingActivity::class.java
        builder.arguments = UserSelectorArgs(false, true)
        // It slides in from the bottom on entry and back out to the bottom when popped, using the
        // fast animation variants.
        builder.enterAnimation = R.anim.slide_in_bottom_fast
        builder.popExitAnimation = R.anim.slide_out_bottom_fast
    }
}
