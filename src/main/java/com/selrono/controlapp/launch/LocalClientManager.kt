/*
 * Manages the local client login for the current home. It holds the repository and control
 * handles, plus the loginCall and isRetrying state, which the LoginInfoMapper and
 * LoginInfoConsumer helpers also reach. observeAuthEvents answers auth events by logging in again
 * with the cloud client ID and host secret. observeHostInfo turns home-ready events that report a
 * config or permission change into HostInfo values, and it clears stored credentials first.
 */
package com.selrono.controlapp.launch

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log
import com.selrono.data.connection.HomeConnectionModel
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.initializers.AppInitializer
import com.selrono.data.localclient.LocalClientRepository
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

@SuppressLint("CheckResult")
class LocalClientManager(
        private val connectionModel: HomeConnectionModel,
        internal val control: SavantControlFacade,
        internal val localClientRepository: LocalClientRepository
) : AppInitializer {

    companion object {
        internal val TAG = LocalClientManager::class.java.simpleName
    }

    internal data class HostInfo(val hostSecret: String, val hostEnvironment: String)

    /**
     * Every new login disposes this before replacing it, here and in LoginInfoConsumer, so only
     * the latest login subscription stays live.
     */
    internal var loginCall: Disposable? = null
    /**
     * Set before a retry and reset in both callbacks, so auth events that arrive while a retry
     * runs are dropped instead of stacking logins.
     */
    internal var isRetrying = false

    private fun observeAuthEvents() {
        localClientRepository.observeAuthEvents()
                .filter { !isRetrying }
                .subscribe {
                    isRetrying = true
                    loginCall?.dispose()
                    loginCall = localClientRepository.loginClient(control.cloud.localClientID, control.hostSecret)
                            .subscribe({
                                isRetrying = false
                                Log.d(TAG, "Successfully refreshed local client credentials.")
                            }, { e ->
                                isRetrying = false
                                Log.e(TAG, e.message.toString())
                            })
                }

    }

    private fun observeHostInfo(): Observable<HostInfo> =
            connectionModel.observeHomeReady()
                    .filter { it.configChanged || it.permissionsChanged }
                    .map {
                        // If there is no current home, the environment becomes "", and the filter
                        // below drops that value.
                        HostInfo(control.hostSecret,
                                control.getCurrentHome()?.cloudEnvironment ?: "")
                    }
                    .doOnNext {
                        Log.d(TAG, "Clearing previous local client credentials.")
                        // This runs before the emptiness filter, so credentials are cleared even
                        // when the event is then dropped for an empty secret or environment.
                        control.cloud.clearLocalClientCredentials()
                    }
                    .filter { it.hostSecret.isNotEmpty() && it.hostEnvironment.isNotEmpty() }

    override fun init(application: Application) {
    }
}
