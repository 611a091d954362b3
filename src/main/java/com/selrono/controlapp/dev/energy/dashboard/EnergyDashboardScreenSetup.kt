/*
 * Configures a ScreenBuilder to host the screen in BaseFragmentSlidingActivity, sliding in from
 * the right on entry and out to the right on pop.
 */
package com.selrono.controlapp.dev.energy.dashboard

import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.ScreenBuilder

val energyDashboardScreenSetup: ScreenBuilder.() -> Unit = {
    setActivity(BaseFragmentSlidingActivity::class.java)
    setEnterAnimation(R.anim.slide_in_right)
    setPopExitAnimation(R.anim.slide_out_right)
}
