/*
 * Picks the names shown for devices, service groups, services and dock entries. Overrides from the
 * UI manifest settings win over built-in aliases. Any null along the Savant.control.data chain
 * means no override, so the given alias is returned.
 */
package com.selrono.control.utility

import com.selrono.Savant
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.service.Service

object AliasUtils {

    @JvmStatic
    fun getDeviceOrServiceName(device: SavantDevice): String =
            (if (device.services.size == 1) device.firstService.alias
            else device.alias) ?: ""

    @JvmStatic
    fun getServiceGroupAlias(device: SavantDevice): String? =
            getServiceGroupAlias(device.identifier, device.alias)

    @JvmStatic
    fun getServiceGroupAlias(identifier: String?, alias: String?): String? {
        // Without an identifier, no override can be looked up.
        if (identifier == null) {
            return alias
        }
        val aliases = Savant.control.data?.uiManifest?.settings?.serviceGroupAliases
        // containsKey is checked rather than the value, so a key mapped to null still returns
        // null.
        return if (aliases?.containsKey(identifier) == true) aliases[identifier] else alias
    }

    @JvmStatic
    fun getServiceAlias(service: Service): String? {
        // The service's own alias takes precedence, with serviceAlias as the fallback.
        val serviceAlias = service.alias ?: service.serviceAlias
        val aliases = Savant.control.data?.uiManifest?.settings?.serviceChildAliases
        return if (aliases?.containsKey(service.serviceString) == true) aliases[service.serviceString] else serviceAlias
    }

    @JvmStatic
    fun getDockAlias(fallback: String?, key: String?): String? {
        val dockAliases = Savant.control.data?.uiManifest?.settings?.serviceDockAliases
        // The override for key is tried first, then the override for fallback, and otherwise
        // fallback itself is returned.
        return when {
            dockAliases?.containsKey(key) == true -> dockAliases[key]
            dockAliases?.containsKey(fallback) == true -> dockAliases[fallback]
            else -> fallback
        }
    }

}
