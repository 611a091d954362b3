/*
 * Door status as read from content state; UNSUPPORTED covers any other value.
 */
package com.selrono.controlapp.dev.garagedoor

enum class GarageDoorState {
    OPEN,
    CLOSED,
    UNSUPPORTED
}
