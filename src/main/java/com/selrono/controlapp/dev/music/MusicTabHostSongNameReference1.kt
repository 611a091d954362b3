/*
 * Exposes MusicNowPlayingViewState.songName as a Kotlin property reference. get casts its receiver
 * to that state and returns songName, so a receiver of any other type throws ClassCastException.
 * getOwner and getSignature name the declaring class and its JVM getter.
 */
package com.selrono.controlapp.dev.music

import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object MusicTabHostSongNameReference1 : PropertyReference1() {
    override val name: String
        get() = "songName"

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(MusicNowPlayingViewState::class.java)

    override fun getSignature(): String = "getSongName()Ljava/lang/String;"

    override fun get(receiver: Any?): Any? {
        return (receiver as MusicNowPlayingViewState).songName
    }
}
