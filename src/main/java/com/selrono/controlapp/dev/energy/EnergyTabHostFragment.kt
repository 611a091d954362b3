/*
 * Hosts the energy tabs on top of TabHostFragment, using the energy menu for its items. In
 * onCreate it waits until the view model reports both hasPowerLoads and hasPowerMix as Success. It
 * then stores the power-mix flag and shows the tabs. getScreenForItem later reads that stored flag
 * to pick the dashboard screen, and onBackPressed sends unhandled back presses to the dashboard
 * tab first.
 */
package com.selrono.controlapp.dev.energy

import android.os.Bundle
import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.dashboard.EnergyDashboardFragment
import com.selrono.controlapp.dev.energy.donut.EnergyUsageDonutArgs
import com.selrono.controlapp.dev.energy.donut.EnergyUsageDonutFragment
import com.selrono.controlapp.dev.energy.history.EnergyHistoryFragment
import com.selrono.controlapp.dev.energy.model.EnergyUsageType
import com.selrono.controlapp.dev.energy.powerloads.EnergyPowerLoadsFragment
import com.selrono.controlapp.framework.nav.Screen
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.framework.tabnav.TabHostFragment
import com.evrino.mvi.Success
import com.evrino.mvi.extensions.viewModel

class EnergyTabHostFragment : TabHostFragment() {

    val viewModel: EnergyTabHostViewModel by viewModel()

    /**
     * Only the state callback in onCreate writes this; while it is still false, the dashboard item
     * opens the consumption donut screen instead of EnergyDashboardFragment.
     */
    private var hasPowerMix = false

    override val menu: Int
        get() = R.menu.energy_menu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.selectSubscribe(EnergyTabHostViewState::hasPowerLoads, EnergyTabHostViewState::hasPowerMix) { hasPowerLoads, hasPowerMix ->
            if (hasPowerLoads is Success && hasPowerMix is Success) {
                this.hasPowerMix = hasPowerMix()
                // The predicate keeps every item except action_loads, which stays only when loads
                // exist and the user is an admin. For example, hasPowerLoads true with a non-admin
                // user hides the loads tab.
                showTabs { it != R.id.action_loads || (hasPowerLoads() && viewModel.isAdminUser()) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        background.disableHomeImage()
        background.imageView.setImageResource(R.drawable.energy_background)
    }

    override fun getScreenForItem(itemId: Int): Screen {
        return when (itemId) {
            R.id.action_dashboard -> {
                if (hasPowerMix) {
                    screen(EnergyDashboardFragment::class.java) {
                        setBackStackTag("root")
                    }
                } else {
                    screen(EnergyUsageDonutFragment::class.java) {
                        setBackStackTag("root")
                        setArguments(
                            EnergyUsageDonutArgs(
                                type = EnergyUsageType.CONSUMPTION,
                                energyDashboard = true
                            )
                        )
                    }
                }
            }
            R.id.action_history -> {
                screen(EnergyHistoryFragment::class.java) {
                    setBackStackTag("root")
                }
            }
            R.id.action_loads -> {
                screen(EnergyPowerLoadsFragment::class.java)
            }
            else -> {
                // Only the three menu ids above are accepted; any other item id fails immediately.
                throw IllegalArgumentException("Unknown fragment in menu")
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // If handling back within the fragment, just return
        var handledBack = super.onBackPressed()
        // When the current tab cannot handle back and it is not the dashboard, back switches to
        // the dashboard and is consumed. On the dashboard, false is returned so the press goes
        // further.
        if (!handledBack) {
            if (currentTab.id != R.id.action_dashboard) {
                setTab(R.id.action_dashboard)
                handledBack = true
            }
        }
        return handledBack
    }

}
