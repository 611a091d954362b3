/*
 * Property reference for songName on MusicNowPlayingViewState, with the same owner, name and
 * getter signature as MusicTabHostSongNameReference1. get reads the value by casting the receiver,
 * so passing any other type throws ClassCastException.
 */
package com.selrono.controlapp.dev.music

import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object MusicTabHostSongNameReference2 : PropertyReference1() {
    override val name: String
        get() = "songName"

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(MusicNowPlayingViewState::class.java)

    override fun getSignature(): String = "getSongName()Ljava/lang/String;"

    override fun get(receiver: Any?): Any? {
        return (receiver as MusicNowPlayingViewState).songName
    }
}
