/*
 * Selects which credential the login code screen accepts.
 */
package com.selrono.controlapp.settings.user.pin.login

enum class LoginCodeEntryType {
    PIN,
    PASSWORD
}
