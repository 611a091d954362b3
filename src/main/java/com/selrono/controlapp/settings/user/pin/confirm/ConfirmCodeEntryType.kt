/*
 * Which input the confirm-code screen takes, a PIN or a password.
 */
package com.selrono.controlapp.settings.user.pin.confirm

enum class ConfirmCodeEntryType {
    PIN,
    PASSWORD
}
