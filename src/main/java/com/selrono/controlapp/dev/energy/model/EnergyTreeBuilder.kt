/*
 * Turns a flat map of keyed entries into an EnergyTree of groups and circuits. build scans every
 * entry once, sending circuit keys to CircuitBuilder and group keys to EnergyGroupBuilder; both
 * register into the shared groupBuilders map and create placeholder builders for groups not yet
 * read, so entry order does not matter. After the scan, none groups and their circuits are
 * dropped, every builder is built, and root and total consumption are extracted or synthesized.
 * buildTree is the only entry point and uses a fresh instance each time, since the maps accumulate
 * state.
 */
package com.selrono.controlapp.dev.energy.model

/**
 * A helper class that builds the hierarchy tree from a flat data structure.
 */
class EnergyTreeBuilder private constructor(
        val data: Map<*, *>
) {

    /**
     * Keyed by full circuit key; circuits of none groups are pruned here during build.
     */
    private val circuits = hashMapOf<String, EnergyCircuit>()
    /**
     * Filled by a group's own entry, by a child naming it as parent, or by a circuit naming it as
     * its group.
     */
    private val groupBuilders = hashMapOf<String, EnergyGroupBuilder>()
    private val noneGroups = mutableListOf<String>() // IDs of groups flagged as "none" groups

    private fun build(): EnergyTree {
        // Non-string keys and null values are skipped; config entries match neither check and are
        // read separately below.
        data.forEach { (key, value) ->
            if (key is String && value != null) {
                // Generate Circuits
                if (key.startsWith(CIRCUIT)) {
                    parseCircuitData(key, value)
                }
                // Generate Groups, which includes the Root and Total Consumption
                if (key.startsWith(GROUP) || key == TOTAL_CONSUMPTION || key == ROOT) {
                    parseGroupData(key, value)
                }
            }
        }
        // Parse microgrid config.
        val microgridConfig = parseMicrogridConfig(data[MICROGRID_CONFIG])
        // Parse the app settings.
        val appSettings = parseAppSettings(data[APP_SETTINGS])
        // Remove all "none" groups and their circuits.
        noneGroups.forEach { noneId ->
            groupBuilders.remove(noneId)?.circuits?.forEach { circuit ->
                circuits.remove(circuit.id)
            }
        }
        // Build the groups.
        val groups = groupBuilders.mapValuesTo(hashMapOf()) { (_, builder) -> builder.build() }
        // Extract the Total Consumption and Root groups.
        val root = groups.remove(ROOT) ?: EnergyGroup(
                ROOT,
                "",
                subgroups = groups.values.filter { it.parentId == null && it.id != TOTAL_CONSUMPTION },
                circuits = emptyList(),
                iconKey = "grid"
        )
        // Taken out after the root fallback is computed, which is why that fallback filters total
        // consumption explicitly; afterwards root and total appear only in nodes, not in the
        // returned groups map.
        val totalConsumption = groups.remove(TOTAL_CONSUMPTION) ?: EnergyGroup(
                TOTAL_CONSUMPTION,
                "",
                subgroups = emptyList(),
                circuits = emptyList(),
                iconKey = "room"
        )
        // Create a map including only circuits and group nodes.
        val nodes = hashMapOf<String, EnergyTreeNode>()
        // Circuit and group IDs come from different key prefixes, so the puts don't overwrite each
        // other.
        nodes.putAll(circuits)
        nodes.putAll(groups)
        nodes[TOTAL_CONSUMPTION] = totalConsumption
        nodes[ROOT] = root
        return EnergyTree(
                circuits,
                groups,
                nodes,
                root,
                microgridConfig,
                appSettings
        )
    }

    /**
     * A missing or non-map value gives min 100 and max 100000; each field also falls back on its
     * own, so {maxPowerScaleValue: 5000} yields min 100, max 5000, and a non-Int number is treated
     * as missing.
     */
    private fun parseAppSettings(settings: Any?): EnergyAppSettings {
        (settings as? Map<*, *>)?.let { settingsMap ->
            val maxPowerScale = settingsMap[MAX_POWER_SCALE_VALUE] as? Int ?: 100000
            val minPowerScale = settingsMap[MIN_POWER_SCALE_VALUE] as? Int ?: 100
            return EnergyAppSettings(
                    minPowerScale,
                    maxPowerScale
            )
        }
        return EnergyAppSettings(100, 100000)
    }

    /**
     * A missing config gives not grid-tied with empty lists; elements of the wrong type are
     * dropped, so modes [1, "2", 3] become [1, 3].
     */
    private fun parseMicrogridConfig(microgridData: Any?): MicrogridConfig {
        (microgridData as? Map<*, *>)?.let { micorgridMap ->
            val isGridTied = micorgridMap[GRID_IS_TIED] as? Boolean ?: false
            val modes = (micorgridMap[MODES] as? List<*>)?.let { modesList ->
                modesList.filterIsInstance<Int>()
            } ?: emptyList()
            val clpModeNames = (micorgridMap[CLP_MODE_NAMES] as? List<*>)?.let { namesList ->
                namesList.filterIsInstance<String>()
            } ?: emptyList()
            return MicrogridConfig(
                    isGridTied,
                    modes,
                    clpModeNames
            )
        }
        return MicrogridConfig(false, emptyList(), emptyList())
    }

    /**
     * Non-map values are ignored. An existing builder, perhaps created as a placeholder, is reused
     * so the circuits and subgroups it already collected survive.
     */
    private fun parseGroupData(id: String, value: Any) {
        (value as? Map<*, *>)?.let { groupData ->
            // Reuse the builder if the group was already created.
            groupBuilders[id]?.let {
                it.parseData(groupData)
            } ?: run {
                val newGroup = EnergyGroupBuilder(id)
                newGroup.parseData(groupData)
                groupBuilders[id] = newGroup
            }
        }
    }

    private fun parseCircuitData(id: String, value: Any) {
        (value as? Map<*, *>)?.let { circuitData ->
            circuits[id] = CircuitBuilder(id, circuitData).build()
        }
    }

    /**
     * All fields are read eagerly at construction; missing or mistyped fields become an empty
     * label, the "default" icon and null load-control values.
     */
    private inner class CircuitBuilder(val id: String, circuitData: Map<*, *>) {

        val label = circuitData[LABEL] as? String ?: ""
        val type = CircuitType.fromString(circuitData[PRODUCTION_TYPE] as? String)
        val loadControl = circuitData[LOAD_CONTROL] as? String
        val loadControlZone = circuitData[LOAD_CONTROL_ZONE] as? String
        /**
         * A circuit without a string parent ID goes to a group with an empty ID, which has no
         * entry of its own and therefore builds with no parent.
         */
        val groupId = circuitData[PARENT_ID] as? String ?: ""
        val classification = CircuitClassification.fromString(circuitData[CLASSIFICATION] as? String)
        val iconKey = circuitData[ICON] as? String ?: "default"

        fun build(): EnergyCircuit {
            val circuit = EnergyCircuit(
                    id,
                    label,
                    groupId,
                    classification,
                    type,
                    iconKey,
                    loadControl,
                    loadControlZone,
                    shouldHide()
            )
            // Add circuit to its group.
            groupBuilders[groupId]?.let {
                it.circuits.add(circuit)
            } ?: run {
                // Placeholder for a group whose own entry hasn't been read yet; parseGroupData
                // reuses it later.
                val newGroup = EnergyGroupBuilder(groupId)
                newGroup.circuits.add(circuit)
                groupBuilders[groupId] = newGroup
            }
            return circuit
        }

        /*
         * Determine if the circuit should be hidden.
         */
        private fun shouldHide(): Boolean {
            // Only battery-percentage circuits are hidden, which removes them from notHidden and
            // hasChildren counts.
            return when (type) {
                CircuitType.BATTERY_PERCENTAGE -> true
                else -> false
            }
        }
    }

    private inner class EnergyGroupBuilder(val id: String) {

        private var label: String? = null
        private var parentId: String? = null
        private var iconKey: String? = null
        private var isNoneGroup: Boolean = false
        val circuits = arrayListOf<EnergyCircuit>()
        /**
         * A hash set, so a child linked twice appears once and subgroup order after build is
         * unspecified.
         */
        val subgroups = hashSetOf<EnergyGroupBuilder>()

        fun parseData(groupData: Map<*, *>) {
            label = groupData[LABEL] as? String
            // Get the icon key based on the group type.
            iconKey = when (id) {
                // Root and total consumption get fixed icons whatever their icon field says.
                ROOT -> "grid"
                TOTAL_CONSUMPTION -> "room"
                else -> groupData[ICON] as? String
            }
            // Removal is deferred to build, after all entries are parsed.
            isNoneGroup = groupData[IS_NONE_GROUP] as? Boolean ?: false
            if (isNoneGroup) {
                noneGroups.add(id)
            }
            (groupData[PARENT_ID] as? String)?.let { parentId ->
                // Create the parent group for this group if not already created.
                val parentGroup = groupBuilders[parentId] ?: EnergyGroupBuilder(parentId)
                // Add the current group to the parent's subgroup list if it is not a "none" group.
                if (!isNoneGroup) {
                    // A none group is never linked to its parent, so it stays out of the tree even
                    // before removal.
                    parentGroup.subgroups.add(this)
                }
                // Only changes the map when the parent builder was just created here.
                groupBuilders[parentId] = parentGroup
                // Set the parent ID on the current group.
                this.parentId = parentId
            }
        }

        /**
         * Recurses through subgroup builders; the top-level build also builds each builder
         * separately, so a subgroup inside its parent is a different instance from its entry in
         * groups, and a placeholder without its own entry gets an empty label.
         */
        fun build(): EnergyGroup = EnergyGroup(
                id,
                label ?: "",
                parentId,
                subgroups.map { it.build() },
                circuits,
                iconKey ?: "default"
        )
    }

    companion object {
        const val GRID_IS_TIED = "isGridTied"
        const val MODES = "modes"
        const val CLP_MODE_NAMES = "CLPModeNames"
        const val MICROGRID_CONFIG = "microgridConfig"
        const val MAX_POWER_SCALE_VALUE = "maxPowerScaleValue"
        const val MIN_POWER_SCALE_VALUE = "minPowerScaleValue"
        const val APP_SETTINGS = "appSettings"
        /**
         * Prefix matched with startsWith, so any key beginning with it counts as a circuit.
         */
        const val CIRCUIT = "Energy.Circuit"
        const val GROUP = "Energy.Group"
        const val ROOT = "Energy.Total.Net"
        const val TOTAL_CONSUMPTION = "Energy.Total.Consumption"
        const val PARENT_ID = "Parent ID"
        const val LOAD_CONTROL = "LoadControlState"
        const val LOAD_CONTROL_ZONE = "LoadControlZone"
        const val LABEL = "Label"
        const val PRODUCTION_TYPE = "ProductionType"
        const val CLASSIFICATION = "Classification"
        const val ICON = "IconName"
        const val IS_NONE_GROUP = "isNoneGroup"

        /**
         * Builds one tree from one data map.
         */
        fun buildTree(data: Map<*, *>): EnergyTree = EnergyTreeBuilder(data).build()
    }
}
