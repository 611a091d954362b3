/*
 * Runs screen-based navigation inside one activity. On a fresh start, the Screen carried by the
 * intent becomes the first fragment. Later screens either replace the fragment in the container or
 * start another activity. Key events go to every registered listener. Back presses are offered to
 * resumed BaseFragment instances before the back stack is popped, and the activity finishes once
 * only one entry is left. Results return either to a target fragment through onActivityResult or
 * to the calling activity through setResult under the "mvi:arg" extra. A guard that clears itself
 * after 500 ms stops the same activity screen from being launched twice in quick succession.
 */
package com.selrono.controlapp.framework

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.framework.keyevent.KeyEventHost
import com.selrono.controlapp.framework.keyevent.KeyEventListener
import com.selrono.controlapp.framework.nav.NavHost
import com.selrono.controlapp.framework.nav.Screen
import com.selrono.controlapp.framework.nav.getScreen
import com.selrono.controlapp.home.HomeImageHelper

open class BaseFragmentActivity : BaseActivity(), NavHost, BackgroundHost, KeyEventHost {

    /**
     * Subclasses may supply another layout, but onCreate and imageView still look up
     * R.id.backgroundImage in it.
     */
    protected open val layoutRes = R.layout.activity_fragment_base

    private val homeImageHelper = HomeImageHelper()

    private val handler = Handler()
    /**
     * Set for up to 500 ms after an activity push. While it is set, canPushActivity refuses a
     * screen equal to it.
     */
    private var lastPushedScreen: Screen? = null

    /**
     * Posted by canPushActivity and removed in onDestroy, so it does not fire after the activity
     * is destroyed.
     */
    private val screenReset = Runnable {
        lastPushedScreen = null
    }

    /**
     * Because this is a set, registering the same listener twice keeps a single entry.
     */
    private val keyEventListeners = mutableSetOf<KeyEventListener>()

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as Control).appComponent.inject(this)
        super.onCreate(savedInstanceState)

        setContentView(layoutRes)

        // The first fragment is created only on a fresh start. After recreation the fragment
        // manager restores the existing stack, and creating the screen again would add a
        // duplicate.
        getScreen(intent)?.let { screen ->
            if (savedInstanceState == null) {
                createScreen(screen)
            }
        } ?: run {
            Log.w(tag,
                "Started fragment activity without providing screen. Activity should be started by calling 'screen.startActivity(context)'")
        }

        homeImageHelper.setImageTarget(findViewById(R.id.backgroundImage))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Every listener receives the event even after another has handled it. The superclass sees
        // the event only if no listener returned true.
        var handled = false
        keyEventListeners.forEach {
            if (it.onKeyDown(keyCode, event)) handled = true
        }
        return if (!handled) super.onKeyDown(keyCode, event) else true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        var handled = false
        keyEventListeners.forEach {
            if (it.onKeyUp(keyCode, event)) handled = true
        }
        return if (!handled) super.onKeyUp(keyCode, event) else true
    }

    override fun registerKeyEventListener(listener: KeyEventListener) {
        keyEventListeners.add(listener)
    }

    override fun unregisterKeyEventListener(listener: KeyEventListener) {
        keyEventListeners.remove(listener)
    }

    /**
     * requireViewById throws if the current layout has no backgroundImage view.
     */
    override val imageView: ImageView
        get() = requireViewById(R.id.backgroundImage)

    override fun disableHomeImage() {
        // The call only takes effect once the lifecycle is at least CREATED. Earlier calls only
        // log a warning.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            homeImageHelper.removeImageTarget()
            findViewById<ImageView>(R.id.backgroundImage).setImageResource(R.color.color02shade01)
        } else {
            Log.w(tag, "disableHomeImage should be called from the fragment onViewCreated lifecycle method")
        }
    }

    override fun enableHomeImage() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            homeImageHelper.setImageTarget(findViewById(R.id.backgroundImage))
        } else {
            Log.w(tag, "enableHomeImage should be called from the fragment onViewCreated lifecycle method")
        }
    }

    protected open fun createScreen(screen: Screen) {
        // The first screen goes on the back stack without enter and pop-exit animations
        val backStackEntryScreen = screen.copy(
            addToBackStack = true,
            enterAnimation = 0,
            popExitAnimation = 0)

        pushFragment(backStackEntryScreen)
    }

    override fun animateActivityEnter() {
        // A missing screen yields -1, which skips the override and keeps the default activity
        // transition.
        val enterAnimation = getScreen(intent)?.enterAnimation ?: -1

        if (enterAnimation != -1) {
            overridePendingTransition(enterAnimation, R.anim.fade_out_slow)
        }
    }

    override fun animateActivityPopExit() {
        val popExitAnimation = getScreen(intent)?.popExitAnimation ?: -1

        if (popExitAnimation != -1) {
            overridePendingTransition(R.anim.fade_in, popExitAnimation)
        }
    }

    override fun pushScreen(screen: Screen) {
        // A screen without an activity stays here as a fragment. Any other screen starts its
        // activity, subject to the repeat-launch guard.
        if (screen.activity == null) {
            pushFragment(screen)
        } else if (canPushActivity(screen)) {
            screen.startActivity(this)
        }
    }

    override fun pushScreenForResult(target: Fragment, screen: Screen, requestCode: Int) {
        if (screen.activity != null) {
            if (canPushActivity(screen)) {
                screen.startActivityForResult(target, requestCode)
            }
        } else {
            val fragment = screen.createFragment()
            // The target and request code are stored on the new fragment so that goBackWithResult
            // can later hand the result back to the target.
            fragment.setTargetFragment(target, requestCode)
            pushFragment(screen, fragment)
        }
    }

    private fun canPushActivity(screen: Screen): Boolean {
        // For example, pushing A records A and returns true. Pushing A again within 500 ms returns
        // false. Pushing B in that window returns true but neither replaces A nor restarts the
        // timer.
        val shouldPush = screen != lastPushedScreen
        if (lastPushedScreen == null) {
            lastPushedScreen = screen
            handler.postDelayed(screenReset, 500)
        }
        return shouldPush
    }

    override fun finishWithResult(result: Parcelable) {
        val data = Intent()
        // This uses the same extra key as goBackWithResult, so callers read the result the same
        // way whichever path produced it.
        data.putExtra("mvi:arg", result)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    protected fun pushFragment(
        screen: Screen,
        fragment: Fragment = screen.createFragment()
    ) {
        // replace swaps out whatever fragment is in the container. The exit and pop animations
        // take effect only when the transaction is also put on the back stack.
        val transaction = supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                    screen.enterAnimation,
                    screen.exitAnimation,
                    screen.popEnterAnimation,
                    screen.popExitAnimation

            )
            .replace(com.selrono.controlapp.pro.R.id.container, fragment)

        // Without a back stack entry, going back cannot return to the fragment this one replaced.
        if (screen.addToBackStack) {
            transaction.addToBackStack(screen.backStackTag)
        }

        transaction.commit()
    }

    override fun onBackPressed() {
        // The first resumed BaseFragment that returns true from onBackPressed ends back handling.
        // Fragments that are not resumed are skipped.
        supportFragmentManager.fragments.forEach {
            // If at least one fragment intercepts the back button we must not take any further action
            if (it is BaseFragment) {
                if (it.isResumed && it.onBackPressed()) {
                    return
                }
            }
        }

        goBackInternal()
    }

    override fun goBack(backStackTag: String?) {
        if (backStackTag == null) {
            goBackInternal()
        } else {
            // With flags 0 the pop is non-inclusive, so the entry tagged backStackTag stays on
            // top. If no entry has that tag, the call returns false and the activity finishes.
            val success = supportFragmentManager.popBackStackImmediate(backStackTag, 0)
            if (!success) {
                finish()
            }
        }
    }

    override fun goBackWithResult(current: Fragment, result: Parcelable) {
        val target = current.targetFragment
        if (target != null) {
            // The current fragment is popped first. The result then goes directly to the target's
            // onActivityResult with the stored request code.
            goBackInternal()
            val targetRequestCode = current.targetRequestCode
            val data = Intent()
            data.putExtra("mvi:arg", result)
            target.onActivityResult(targetRequestCode, Activity.RESULT_OK, data)
        } else {
            // A fragment with no target hands its result to the calling activity.
            finishWithResult(result)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(screenReset)
    }

    private fun goBackInternal() {
        // One entry means only the first screen from createScreen remains. Popping it would leave
        // an empty container, so the activity finishes instead.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
