/*
 * One circuit as a leaf node of the energy tree.
 */
package com.selrono.controlapp.dev.energy.model

data class EnergyCircuit(
    override val id: String,
    override val label: String,
    val groupId: String,
    val classification: CircuitClassification,
    val type: CircuitType,
    override val iconKey: String = "default",
    val loadControlState: String? = null,
    val loadControlZone: String? = null,
    override val isHidden: Boolean = false
) : EnergyTreeNode() {
    /**
     * Always empty, so a circuit has no child nodes.
     */
    override val children: List<EnergyTreeNode> = emptyList()
    /**
     * One-element sets built at construction from the constructor values, e.g. FEED gives {FEED}.
     */
    override val classifications: Set<CircuitClassification> = setOf(classification)
    override val types: Set<CircuitType> = setOf(type)
}
