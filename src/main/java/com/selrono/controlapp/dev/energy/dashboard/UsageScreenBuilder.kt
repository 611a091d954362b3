/*
 * Puts consumption-type donut arguments into a ScreenBuilder. It is a singleton because it holds
 * no state, and unlike the history builders it leaves the activity unset.
 */
package com.selrono.controlapp.dev.energy.dashboard

import com.selrono.controlapp.dev.energy.donut.EnergyUsageDonutArgs
import com.selrono.controlapp.dev.energy.model.EnergyUsageType
import com.selrono.controlapp.framework.nav.ScreenBuilder

internal object UsageScreenBuilder : (ScreenBuilder) -> Unit {
    override fun invoke(screenBuilder: ScreenBuilder) {
        screenBuilder.arguments = EnergyUsageDonutArgs(
            EnergyUsageType.CONSUMPTION
        )
    }
}
