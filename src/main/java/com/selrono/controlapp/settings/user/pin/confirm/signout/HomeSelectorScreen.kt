/*
 * Describes a navigation target: when invoked as a function, it sets the given ScreenBuilder's
 * activity to HomeSelectorActivity.
 */
package com.selrono.controlapp.settings.user.pin.confirm.signout

import com.selrono.controlapp.discovery.HomeSelectorActivity
import com.selrono.controlapp.framework.nav.ScreenBuilder

internal object HomeSelectorScreen : (ScreenBuilder) -> Unit {
    override fun invoke(builder: ScreenBuilder) {
        builder.activity = HomeSelectorActivity::class.java
    }
}
