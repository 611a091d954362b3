/*
 * Configures a ScreenBuilder so that the screen it builds opens inside HomeSelectorActivity.
 */
package com.selrono.controlapp.home.settings

import com.selrono.controlapp.discovery.HomeSelectorActivity
import com.selrono.controlapp.framework.nav.ScreenBuilder

private object HomeSelectorScreenAction : (ScreenBuilder) -> Unit {

    override fun invoke(builder: ScreenBuilder) {
        builder.setActivity<HomeSelectorActivity>()
    }
}
