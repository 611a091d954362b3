/*
 * Collects the parts of a Screen in public mutable fields, and build copies them into an immutable
 * Screen. The set methods and the chaining with methods write the same fields, so the last write
 * wins. Fields start with slide animations and a back stack tag equal to the fragment class's
 * simple name. The activity stays null unless one is set.
 */
package com.selrono.controlapp.framework.nav

import android.app.Activity
import androidx.annotation.AnimRes
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.evrino.mvi.MviArgs

/**
 * Builds a [Screen]. Kotlin code sets the fields inside `screen { }`, Java code chains the
 * `with` calls. Screens slide in from the right and back out to the right unless told otherwise.
 */
class ScreenBuilder(private val fragment: Class<out Fragment>) {

    @JvmField var activity: Class<out Activity>? = null
    @JvmField var arguments: MviArgs? = null
    @JvmField @AnimRes var enterAnimation: Int = R.anim.slide_in_right
    @JvmField @AnimRes var exitAnimation: Int = R.anim.slide_out_left
    @JvmField @AnimRes var popEnterAnimation: Int = R.anim.slide_in_left
    @JvmField @AnimRes var popExitAnimation: Int = R.anim.slide_out_right
    @JvmField var addToBackStack: Boolean = true
    /**
     * Defaults to the fragment class's simple name: a fragment class RoomFragment gives the tag
     * "RoomFragment". setBackStackTag can clear it to null.
     */
    @JvmField var backStackTag: String? = fragment.simpleName

    fun setActivity(activity: Class<out Activity>?) {
        this.activity = activity
    }

    /**
     * Inline and reified, so Kotlin callers pass the activity as a type argument. Java code cannot
     * call it and uses setActivity(Class) or withActivity instead.
     */
    inline fun <reified T : Activity> setActivity() {
        activity = T::class.java
    }

    fun setArguments(arguments: MviArgs?) {
        this.arguments = arguments
    }

    fun setBackStackTag(backStackTag: String?) {
        this.backStackTag = backStackTag
    }

    fun setEnterAnimation(@AnimRes enterAnimation: Int) {
        this.enterAnimation = enterAnimation
    }

    fun setPopExitAnimation(@AnimRes popExitAnimation: Int) {
        this.popExitAnimation = popExitAnimation
    }

    fun withActivity(activity: Class<out Activity>?): ScreenBuilder = apply { this.activity = activity }

    fun withArguments(arguments: MviArgs?): ScreenBuilder = apply { this.arguments = arguments }

    /**
     * Replaces all four animation defaults together. There is no with call that sets just one of
     * them.
     */
    fun withAnimations(@AnimRes enter: Int, @AnimRes exit: Int, @AnimRes popEnter: Int, @AnimRes popExit: Int): ScreenBuilder = apply {
        enterAnimation = enter
        exitAnimation = exit
        popEnterAnimation = popEnter
        popExitAnimation = popExit
    }

    /**
     * addToBackStack has no setter or with call, so callers assign the public field directly. Each
     * call makes a new Screen from the current fields, so one builder can produce several screens.
     */
    fun build(): Screen = Screen(
        fragment = fragment,
        arguments = arguments,
        activity = activity,
        enterAnimation = enterAnimation,
        exitAnimation = exitAnimation,
        popEnterAnimation = popEnterAnimation,
        popExitAnimation = popExitAnimation,
        addToBackStack = addToBackStack,
        backStackTag = backStackTag
    )
}
