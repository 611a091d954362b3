/*
 * Exposes a property reference that reads completeDevice from a MusicHomeViewState.
 */
package com.selrono.controlapp.dev.music.home

internal val CompleteDeviceProperty = MusicHomeViewState::completeDevice
