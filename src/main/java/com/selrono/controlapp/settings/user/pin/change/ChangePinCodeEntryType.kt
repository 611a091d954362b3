/*
 * Whether entry expects a PIN or a password.
 */
package com.selrono.controlapp.settings.user.pin.change

enum class ChangePinCodeEntryType {
    PIN, PASSWORD
}
