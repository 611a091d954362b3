/*
 * Pairs a component name with its internal id for zone configuration.
 */
package com.selrono.core.data.components

data class ZoneConfigComponent(val component: String, val internalId: String)
