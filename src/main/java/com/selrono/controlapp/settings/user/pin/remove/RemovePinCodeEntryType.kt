/*
 * Chooses whether identity is proven with a PIN or a password.
 */
package com.selrono.controlapp.settings.user.pin.remove

enum class RemovePinCodeEntryType {
    PIN, PASSWORD
}
