@file:JvmName("ScreenExtensions")

package com.selrono.controlapp.framework.nav

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

fun screen(fragment: Class<out Fragment>, init: ScreenBuilder.() -> Unit = {}): Screen {
    return ScreenBuilder(fragment).apply(init).build()
}

inline fun <reified T : Fragment> screen(noinline init: ScreenBuilder.() -> Unit = {}): Screen {
    return screen(T::class.java, init)
}

@JvmName("classScreen")
fun Class<out Fragment>.screen(init: ScreenBuilder.() -> Unit = {}): Screen {
    return screen(this, init)
}

/** The screen an activity was started with through [Screen.startActivity], or null. */
fun getScreen(intent: Intent?): Screen? = intent?.getParcelableExtra(Screen.SCREEN_KEY)

/** The screen a fragment was created from through [Screen.createFragment], or null. */
fun Bundle.getScreen(): Screen? = getParcelable(Screen.SCREEN_KEY)
