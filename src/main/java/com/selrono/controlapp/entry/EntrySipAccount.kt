package com.selrono.controlapp.entry

import org.pjsip.pjsua2.Account
import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.AuthCredInfo
import savant.savantmvp.model.environmental.entry.EntryCallConfig

/**
 * The app's SIP account. With credentials it registers with the home's cloud SIP proxy and calls
 * the devices' cloud extensions; without (the local account) it registers nowhere and calls the
 * home's own SIP server directly.
 */
class EntrySipAccount(
    private val endpoint: EntryEndpoint,
    private val username: String,
    private val password: String,
    private val domain: String,
    private val proxyHost: String,
    private val proxyPort: Int = DEFAULT_SIP_PORT
) : Account() {

    companion object {
        private const val DEFAULT_SIP_PORT = 5060
    }

    private val isCloudAccount: Boolean
        get() = password.isNotEmpty()

    /**
     * Creates the account in the SIP library. Throws when the library refuses it.
     */
    fun create() {
        val config = AccountConfig().apply {
            idUri = "sip:$username@$domain"
            if (isCloudAccount) {
                regConfig.registrarUri = "sip:$domain:$proxyPort"
                sipConfig.authCreds.add(AuthCredInfo("digest", "*", username, 0, password))
                sipConfig.proxies.add("sip:$proxyHost:$proxyPort;lr")
            }
        }
        create(config)
    }

    /**
     * A new call from this account, with its audio on the device's microphone and speaker.
     */
    fun createCall(): EntryCall = EntryCall(endpoint.audioDeviceManager, this)

    /**
     * The SIP address of the device described by [config]: its cloud extension at the cloud
     * domain for the cloud account, its extension on the home's SIP server otherwise.
     */
    fun getCallAddress(config: EntryCallConfig): String {
        val cloudExtension = config.cloudSipCall?.extension
        return if (isCloudAccount && !cloudExtension.isNullOrEmpty()) {
            "sip:$cloudExtension@$domain:$proxyPort"
        } else {
            val local = config.localSipCall
            "sip:${local?.extension}@${local?.server ?: domain}"
        }
    }
}
