/*
 * Holds the remove-PIN screen's entry type, flow state and typed digits; the flow starts in Enter
 * with the given entry type.
 */
package com.selrono.controlapp.settings.user.pin.remove

import com.selrono.controlapp.settings.user.pin.remove.RemovePinCodeState.Enter
import com.evrino.mvi.MviState

data class RemovePinCodeViewState(
    val entryType: RemovePinCodeEntryType = RemovePinCodeEntryType.PIN,
    val state: RemovePinCodeState = Enter(entryType),
    val pinCode: String = ""
): MviState
