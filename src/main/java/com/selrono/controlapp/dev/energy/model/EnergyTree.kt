/*
 * Holds an energy tree's lookup maps, root group, config and settings, and precomputes at
 * construction which circuit types and classifications occur across root and groups, exposing them
 * as has-flags and grid-tied status.
 */
package com.selrono.controlapp.dev.energy.model

data class EnergyTree(
    val circuits: Map<String, EnergyCircuit>,
    val groups: Map<String, EnergyGroup>,
    val nodes: Map<String, EnergyTreeNode>,
    val root: EnergyGroup,
    val config: MicrogridConfig,
    val appSettings: EnergyAppSettings
) {
    /**
     * A null or unknown id falls back to root rather than failing.
     */
    fun getGroup(groupId: String?): EnergyGroup {
        if (groupId == null) { return root }
        return groups[groupId] ?: root
    }

    /**
     * Built from the entries in groups and from root, not from circuits directly.
     */
    val types: Set<CircuitType> = HashSet<CircuitType>().apply {
        groups.values.forEach { group -> addAll(group.types) }
        addAll(root.types)
    }

    private val classifications: Set<CircuitClassification> = HashSet<CircuitClassification>().apply {
        groups.values.forEach { group -> addAll(group.classifications) }
        addAll(root.classifications)
    }

    /**
     * Depends on classifications being initialized first; these properties initialize in
     * declaration order.
     */
    val hasProduction = classifications.contains(CircuitClassification.PRODUCTION)
    val hasSolar = types.contains(CircuitType.SOLAR)
    val hasBattery = types.contains(CircuitType.BATTERY)
    val hasGenerator = types.contains(CircuitType.GENERATOR)

    val isGridTied = config.isGridTied
}
