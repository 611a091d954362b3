/*
 * Holds build and device details as read-only values. Every field has a default, so callers may
 * pass only some.
 */
package savant.savantmvp.model.sdk.analytics

/**
 * shouldSendLogs defaults to true, so LogSenderModel sends logs unless it is turned off.
 */
class AppInfo(val gitHash: String = "",
              val gitBranch: String = "",
              val appVersion: String = "",
              val shouldSendLogs: Boolean = true,
              val isWallMounted: Boolean = false,
              val hasEntrySupport: Boolean = true) {

    // Leaves hasEntrySupport at its default
    constructor(hash: String, branch: String, version: String, sendLogs: Boolean, wallMounted: Boolean) :
            this(gitHash = hash, gitBranch = branch, appVersion = version, shouldSendLogs = sendLogs, isWallMounted = wallMounted)
}
