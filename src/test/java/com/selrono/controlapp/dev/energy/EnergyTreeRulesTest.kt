package com.selrono.controlapp.dev.energy

import com.selrono.controlapp.dev.energy.model.EnergyTreeBuilder
import com.selrono.controlapp.dev.energy.model.EnergyUsageType
import com.selrono.controlapp.dev.energy.utils.EnergyNumberUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the energy screens rest on: how the controller's flat tree is grouped, and the sign of production. */
class EnergyTreeRulesTest {

    private val tree = EnergyTreeBuilder.buildTree(mapOf(
        "Energy.Total.Net" to mapOf("Label" to "Grid"),
        "Energy.Group.Living" to mapOf("Label" to "Living", "Parent ID" to "Energy.Total.Net"),
        "Energy.Group.Sources" to mapOf("Label" to "Sources", "Parent ID" to "Energy.Total.Net"),
        "Energy.Group.Spare" to mapOf("Label" to "Spare", "Parent ID" to "Energy.Total.Net", "isNoneGroup" to true),
        "Energy.Circuit.Oven" to mapOf("Label" to "Oven", "Parent ID" to "Energy.Group.Living", "Classification" to "Consumption"),
        "Energy.Circuit.Solar" to mapOf("Label" to "Solar", "Parent ID" to "Energy.Group.Sources", "Classification" to "Production", "ProductionType" to "Solar"),
        "Energy.Circuit.Charge" to mapOf("Label" to "Charge", "Parent ID" to "Energy.Group.Sources", "ProductionType" to "BatteryPercentage"),
        "Energy.Circuit.Unused" to mapOf("Label" to "Unused", "Parent ID" to "Energy.Group.Spare", "Classification" to "Consumption"),
        "microgridConfig" to mapOf("isGridTied" to true, "modes" to listOf(0, "1", 3), "CLPModeNames" to listOf("Essentials"))
    ))

    /** Groups naming the net total as parent are the root's children; a "none" group and its circuits are dropped. */
    @Test
    fun groupsHangUnderTheNetTotal() {
        assertEquals(setOf("Energy.Group.Living", "Energy.Group.Sources"), tree.root.children.map { it.id }.toSet())
        assertFalse(tree.circuits.containsKey("Energy.Circuit.Unused"))
        assertEquals(listOf("Energy.Group.Living"), tree.root.children.filter { it.isConsumption }.map { it.id })
        assertEquals(EnergyUsageType.PRODUCTION, tree.nodes.getValue("Energy.Group.Sources").usageType)
        assertTrue(tree.hasSolar && tree.isGridTied && !tree.hasBattery)
        assertEquals(listOf(0, 3), tree.config.modes)
    }

    /** A battery-percentage circuit is hidden; a group whose only other child is hidden keeps its visible one. */
    @Test
    fun batteryPercentageIsHidden() {
        assertTrue(tree.circuits.getValue("Energy.Circuit.Charge").isHidden)
        assertFalse(tree.nodes.getValue("Energy.Group.Sources").isHidden)
    }

    /** Production arrives as negative watts: shown positive as production, and as no consumption. */
    @Test
    fun productionIsNegativePower() {
        assertEquals(1800, EnergyNumberUtils.getPositivePower(-1800, EnergyUsageType.PRODUCTION))
        assertEquals(0, EnergyNumberUtils.getPositivePower(1800, EnergyUsageType.PRODUCTION))
        assertEquals(0, EnergyNumberUtils.getPositivePower(-1800, EnergyUsageType.CONSUMPTION))
        assertEquals("1.2 kW", EnergyNumberUtils.getFormattedEnergy(1250))
        assertEquals("-2.5 MW", EnergyNumberUtils.getFormattedEnergy(-2_500_000))
        assertEquals("2 kW", EnergyNumberUtils.getFormattedEnergy(2000))
    }
}
