package com.selrono.controlapp.settings.user.pin.login

import com.selrono.control.events.systemstatus.HomeAuthChallengeEvent
import com.selrono.core.discovery.SavantHome
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The local login's rules: what a refused password or PIN leads to, and what the next action does then. */
@RunWith(RobolectricTestRunner::class)
class LoginCodeStateTest {

    private val refused = HomeAuthChallengeEvent(SavantHome(), 0, false, 1, "Incorrect password", null)

    @Test
    fun refusedPasswordFailsUntilConfirmedThenAsksAgain() {
        val verifying = LoginCodeState.Enter(LoginCodeEntryType.PASSWORD).consumeAction(LoginCodeAction.VerifyPassword("wrong"))
        assertEquals(LoginCodeState.VerifyingPassword("wrong"), verifying)
        val failed = verifying.consumeAction(LoginCodeAction.HomeAuthChallenge(refused))
        assertEquals(LoginCodeState.VerifyPasswordFailed(refused), failed)
        // a password sent while the failure still shows is not verified: the failure is confirmed first
        assertEquals(LoginCodeState.Enter(LoginCodeEntryType.PASSWORD), failed.consumeAction(LoginCodeAction.VerifyPassword("right")))
        assertEquals(LoginCodeState.Enter(LoginCodeEntryType.PASSWORD), failed.consumeAction(LoginCodeAction.Cancel))
    }

    @Test
    fun refusedOrCancelledPinReturnsToThePinPad() {
        val verifying = LoginCodeState.Enter(LoginCodeEntryType.PIN).consumeAction(LoginCodeAction.VerifyPin("1357"))
        assertEquals(LoginCodeState.VerifyingPin("1357"), verifying)
        val failed = verifying.consumeAction(LoginCodeAction.HomeAuthChallenge(refused))
        assertEquals(LoginCodeState.VerifyPinFailed(refused), failed)
        assertEquals(LoginCodeState.Enter(LoginCodeEntryType.PIN), failed.consumeAction(LoginCodeAction.ToggleView(LoginCodeEntryType.PASSWORD)))
        assertEquals(LoginCodeState.Enter(LoginCodeEntryType.PIN), verifying.consumeAction(LoginCodeAction.Cancel))
        // anything else while the PIN is checked drops it too
        assertEquals(LoginCodeState.Enter(LoginCodeEntryType.PIN), verifying.consumeAction(LoginCodeAction.VerifyPassword("x")))
    }
}
