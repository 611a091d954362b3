/*
 * Sealed set of actions for the login code screen: switching between PIN and password entry,
 * cancelling, relaying an auth challenge event, and verifying a PIN or password.
 */
package com.selrono.controlapp.settings.user.pin.login

import com.selrono.control.events.systemstatus.HomeAuthChallengeEvent

sealed class LoginCodeAction {
    data class ToggleView(val type: LoginCodeEntryType): LoginCodeAction()
    object Cancel: LoginCodeAction()
    data class HomeAuthChallenge(val event: HomeAuthChallengeEvent): LoginCodeAction()
    /**
     * Unlike the data-class actions, VerifyPin and VerifyPassword compare by identity, so two
     * submissions of the same code are distinct values.
     */
    class VerifyPin(val code: String): LoginCodeAction()
    class VerifyPassword(val password: String): LoginCodeAction()
}
