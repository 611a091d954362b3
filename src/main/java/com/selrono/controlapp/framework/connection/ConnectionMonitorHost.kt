/*
 * Lets a component be asked to turn its connection monitoring on or off.
 */
package com.selrono.controlapp.framework.connection

interface ConnectionMonitorHost {
    fun setConnectionMonitorEnabled(enabled: Boolean)
}
