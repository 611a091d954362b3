/*
 * Callback that the security status list uses to report the tapped row's item.
 */
package com.selrono.controlapp.dev.security.status

interface OnSecurityStatusClickListener {
    fun onSecurityStatusClicked(item: SecuritySensorListItem)
}
