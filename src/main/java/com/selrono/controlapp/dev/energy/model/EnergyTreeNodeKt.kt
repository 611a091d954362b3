/*
 * Sequence helpers that filter tree nodes by usage type or hidden flag, and sort them by label
 * ignoring case.
 */
@file:JvmName("EnergyTreeNodeKt")

package com.selrono.controlapp.dev.energy.model

fun Sequence<EnergyTreeNode>.byUsageType(type: EnergyUsageType) = filter {
    it.usageType == type
}

fun Sequence<EnergyTreeNode>.sortedByLabel() = sortedWith(Comparator { o1, o2 ->
    String.CASE_INSENSITIVE_ORDER.compare(o1.label, o2.label)
})

fun Sequence<EnergyTreeNode>.notHidden() = filter {
    !it.isHidden
}
