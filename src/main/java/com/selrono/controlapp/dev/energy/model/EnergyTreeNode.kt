package com.selrono.controlapp.dev.energy.model

sealed class EnergyTreeNode {

    /** The unique ID of this tree node. */
    abstract val id: String
    /** The label for this tree node. */
    abstract val label: String
    /** The asset key for the icon. */
    abstract val iconKey: String
    /** A list of circuit classifications applied to this tree node. */
    abstract val classifications: Set<CircuitClassification>
    /** A list of circuit types applied to this node. */
    abstract val types: Set<CircuitType>
    /** The children of this tree node. */
    abstract val children: List<EnergyTreeNode>
    /** Whether or not this node should be hidden. */
    abstract val isHidden: Boolean

    /** Whether or not this tree node represents production only. */
    val isProduction by lazy {
        // True whenever PRODUCTION is present, even if CONSUMPTION is also in the set.
        classifications.contains(CircuitClassification.PRODUCTION)
    }

    /** Whether or not this tree node represents consumption only. */
    val isConsumption by lazy {
        classifications.contains(CircuitClassification.CONSUMPTION)
    }

    /** Whether or not this tree node has child nodes. */
    val hasChildren by lazy {
        val filteredChildren = children.filter { !it.isHidden }
        // False when no child is visible, or when the only visible child has this node's label,
        // such as a group wrapping one same-named circuit.
        !((filteredChildren.size == 1 && filteredChildren[0].label == label) || filteredChildren.isEmpty())
    }

    /** Specifies the usage type (consumption or production) based on its classifications. */
    val usageType by lazy {
        // PRODUCTION wins for mixed nodes; everything else, including no classifications, counts
        // as consumption.
        if (isProduction) EnergyUsageType.PRODUCTION
        else EnergyUsageType.CONSUMPTION
    }
}
