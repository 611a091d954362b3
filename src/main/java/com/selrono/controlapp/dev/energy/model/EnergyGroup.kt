/*
 * Models a tree group whose children are its subgroups then its circuits, with hidden state,
 * classifications and types rolled up once at construction from those children.
 */
package com.selrono.controlapp.dev.energy.model

data class EnergyGroup(
    override val id: String,
    override val label: String,
    val parentId: String? = null,
    val subgroups: List<EnergyGroup>,
    val circuits: List<EnergyCircuit>,
    override val iconKey: String = "default"
) : EnergyTreeNode() {

    override val children = subgroups + circuits
    /**
     * A group with no children is hidden, since all is true on an empty list.
     */
    override val isHidden = children.all { it.isHidden }
    override val classifications: Set<CircuitClassification> = HashSet<CircuitClassification>().apply {
        subgroups.forEach { group -> addAll(group.classifications) }
        circuits.forEach { circuit -> add(circuit.classification) }
    }
    override val types: Set<CircuitType> = HashSet<CircuitType>().apply {
        subgroups.forEach { group -> addAll(group.types) }
        circuits.forEach { circuit -> add(circuit.type) }
    }
}
