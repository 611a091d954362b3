/*
 * For each login info, it disposes the manager's previous login call and stores a new login using
 * that client ID and host secret, with success and failure logged.
 */
package com.selrono.controlapp.launch

import com.selrono.data.localclient.LocalClientLoginInfo
import io.reactivex.functions.Consumer

internal class LoginInfoConsumer(private val manager: LocalClientManager): Consumer<LocalClientLoginInfo> {
    override fun accept(t: LocalClientLoginInfo) {
        manager.loginCall?.dispose()
        manager.loginCall = manager.localClientRepository.loginClient(t.clientID, t.hostSecret)
                .subscribe(LoginSuccessAction, LoginErrorLogger)
    }
}
