/*
 * Shows the arm, emergency and status security screens as tabs whose items come from the
 * security_menu resource. Once the view is created, it turns off the background's home image and
 * passes showTabs a predicate that is true for every screen ID except the status action in
 * landscape; getScreenForItem maps each menu item ID to its fragment screen.
 */
package com.selrono.controlapp.dev.security

import android.os.Bundle
import android.view.View

import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.dev.security.arm.SecurityArmFragment
import com.selrono.controlapp.dev.security.emergency.SecurityEmergencyFragment
import com.selrono.controlapp.dev.security.status.SecurityStatusFragment
import com.selrono.controlapp.framework.nav.Screen
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.framework.tabnav.TabHostFragment
import com.evrino.mvi.extensions.viewModel

class SecurityTabHostFragment2 : TabHostFragment() {

    private val viewModel: SecurityTabHostViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        background.disableHomeImage()

        // The status tab is hidden in landscape.
        showTabs { currentScreenId -> currentScreenId != R.id.action_status || !Control.isLandscape() }
    }

    /**
     * Any item ID without a branch here throws, so each item in security_menu needs a matching
     * case.
     */
    override fun getScreenForItem(itemId: Int): Screen = when (itemId) {
        R.id.action_arm -> screen(SecurityArmFragment::class.java)
        R.id.action_emergency -> screen(SecurityEmergencyFragment::class.java)
        R.id.action_status -> screen(SecurityStatusFragment::class.java)
        else -> throw IllegalArgumentException("Unknown fragment in menu")
    }

    override val menu: Int
        get() = R.menu.security_menu
}
