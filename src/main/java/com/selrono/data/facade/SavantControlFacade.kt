/*
 * Wraps the global Savant control object in instance members, so callers reach connection state,
 * manifest data, users, credentials and cloud information through one injectable class. Each
 * property getter reads Savant.control again on every access, so values follow the current
 * connection rather than a snapshot. A few members add null handling on top of the forwarded
 * value.
 */
package com.selrono.data.facade

import com.selrono.Savant
import com.selrono.core.cloud.SavantCloud
import com.selrono.core.connection.ConnectionDevice
import com.selrono.core.connection.SavantMessages

class SavantControlFacade {
    val isDemoMode get() = Savant.control.isDemoMode
    val isRemote get() = Savant.control.isRemote
    val isReady get() = Savant.control.isReady
    val data get() = Savant.control.data
    fun getUIManifest() = data?.getUIManifest()
    fun getUIManifestSettings() = getUIManifest()?.settings
    /**
     * Walks manifest, settings, notifications and the type entry with safe calls; if any step is
     * null, it returns an empty list instead.
     */
    fun getUIManifestNotifications(type: String): List<String> {
        this.getUIManifestSettings()?.notifications?.get(type)?.let {
            return it
        }
        return emptyList()
    }
    fun getHomeId() = Savant.control.homeID
    val cloudUser get() = Savant.control.cloud.user
    /**
     * orEmpty turns a null secret or user list into an empty value, so callers never receive null
     * from these two.
     */
    val hostSecret get() = Savant.control.hostSecret.orEmpty()
    val currentUser get() = Savant.control.currentUser
    val userList get() = Savant.control.userList.orEmpty()

    fun sendMessage(message: SavantMessages.MessageBase) = Savant.control.sendMessage(message)
    fun testCredentials(password: String) =  Savant.control.testCredentials(password)
    val permissions get() = Savant.control.permissions

    val connectionDevice: ConnectionDevice get() = Savant.control.connectionDevice
    fun getCurrentHome() = Savant.control.currentHome
    fun disconnect() = Savant.control.disconnect()
    fun reconnectToSystem() = Savant.control.reconnectToSystem()
    fun tryCredentials(userId: String, password: String, username: Boolean) = Savant.control.tryCredentials(userId, password, username)
    fun getFeatureLevel() = Savant.control.featureLevel
    fun isConnectedToHome() = Savant.control.isConnectedToHome
    fun isLocalNetwork() = Savant.control.isLocalNetwork
    fun isCloudUser() = Savant.control.cloud.user != null
    val cloud: SavantCloud get() = Savant.control.cloud
    fun isUserAdmin() = Savant.control.isUserAdmin
    val isTryingToConnect: Boolean
        get() = Savant.control.isTryingToConnect
}
