/*
 * Fills a ScreenBuilder so it opens a day-granularity energy history for one tree node inside
 * BaseFragmentSlidingActivity.
 */
package com.selrono.controlapp.dev.energy.dashboard

import com.selrono.controlapp.dev.energy.history.EnergyHistoryArgs
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.model.EnergyTreeNode
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.ScreenBuilder

internal class GeneratorHistoryScreenBuilder(val node: EnergyTreeNode) : (ScreenBuilder) -> Unit {
    override fun invoke(screenBuilder: ScreenBuilder) {
        screenBuilder.activity = BaseFragmentSlidingActivity::class.java
        // These are the battery builder's arguments without the display mode, so this uses the
        // five-argument form of EnergyHistoryArgs.
        screenBuilder.arguments = EnergyHistoryArgs(
            EnergyTimeUnits.DAY,
            node.id,
            node.label,
            node.label,
            true
        )
    }
}
