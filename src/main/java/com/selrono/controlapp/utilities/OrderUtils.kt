/*
 * Builds comparators that order dock entries, device items and services by the order lists in the
 * UI manifest settings. Each comparator reads the settings again on every comparison and returns 0
 * when the settings or the list it needs are absent.
 */
@file:JvmName("OrderUtils")

package com.selrono.controlapp.utilities

import com.selrono.Savant
import com.selrono.controlapp.services.DeviceItem
import com.selrono.controlapp.services.ServiceEntry
import com.selrono.core.data.service.Service
import java.util.Comparator

fun getDockComparator(size: Int): Comparator<ServiceEntry> {
    return object : Comparator<ServiceEntry> {
        override fun compare(o1: ServiceEntry, o2: ServiceEntry): Int {
            val dockOrder = Savant.control.data?.uiManifest?.settings?.serviceDockOrder ?: return 0
            // Entries missing from dockOrder take index size - 1: with dockOrder [a, b] and size
            // 5, an unlisted entry gets 4 and sorts after a and b.
            val o1Index = if (dockOrder.indexOf(o1.groupingId) != -1) dockOrder.indexOf(o1.groupingId) else size - 1
            val o2Index = if (dockOrder.indexOf(o2.groupingId) != -1) dockOrder.indexOf(o2.groupingId) else size - 1

            return o1Index - o2Index
        }
    }
}

fun getServiceGroupComparator(dockName: String): Comparator<DeviceItem> {
    return object : Comparator<DeviceItem> {
        override fun compare(o1: DeviceItem, o2: DeviceItem): Int {
            val settings = Savant.control.data?.uiManifest?.settings ?: return 0
            val groupOrderList = settings.serviceGroupOrder[dockName] ?: return 0

            // indexOf gives -1 for identifiers missing from the list, so those items compare below
            // every listed one.
            val index1 = groupOrderList.indexOf(o1.device.identifier)
            val index2 = groupOrderList.indexOf(o2.device.identifier)

            return index1 - index2
        }
    }
}

fun getServiceComparator(groupName: String): Comparator<Service> {
    return object : Comparator<Service> {
        override fun compare(o1: Service, o2: Service): Int {
            val settings = Savant.control.data?.uiManifest?.settings ?: return 0
            val order = settings.serviceOrderPerGroup[groupName] ?: return 0
            val o1Index = order.indexOf(o1.serviceString)
            val o2Index = order.indexOf(o2.serviceString)

            return o1Index - o2Index
        }
    }
}

fun getServiceComparator(): Comparator<DeviceItem> {
    return object : Comparator<DeviceItem> {
        override fun compare(o1: DeviceItem, o2: DeviceItem): Int {
            val order = Savant.control.data?.uiManifest?.settings?.serviceOrder ?: return 0
            // Only the device's firstService decides where it sorts.
            val o1Index = order.indexOf(o1.device.firstService.serviceString)
            val o2Index = order.indexOf(o2.device.firstService.serviceString)

            return o1Index - o2Index
        }
    }
}

/**
 * True only when the settings hold a serviceOrderHierarchy; its contents are not read here.
 */
fun shouldOrderServices(): Boolean {
    return Savant.control.data?.uiManifest?.settings?.serviceOrderHierarchy != null
}
