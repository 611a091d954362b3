/*
 * Fills a navigation ScreenBuilder so it opens a day-granularity energy history for one tree node
 * inside BaseFragmentSlidingActivity, showing values in percentage display mode.
 */
package com.selrono.controlapp.dev.energy.dashboard

import com.selrono.controlapp.dev.energy.history.EnergyHistoryArgs
import com.selrono.controlapp.dev.energy.history.EnergyHistoryDisplayMode
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.model.EnergyTreeNode
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.ScreenBuilder

internal class BatteryHistoryScreenBuilder(val node: EnergyTreeNode) : (ScreenBuilder) -> Unit {
    override fun invoke(screenBuilder: ScreenBuilder) {
        screenBuilder.activity = BaseFragmentSlidingActivity::class.java
        // The node's label is passed twice, for the third and fourth arguments. Unlike the
        // generator builder, this one also sets EnergyHistoryDisplayMode.PERCENTAGE.
        screenBuilder.arguments = EnergyHistoryArgs(
            EnergyTimeUnits.DAY,
            node.id,
            node.label,
            node.label,
            true,
            EnergyHistoryDisplayMode.PERCENTAGE
        )
    }
}
