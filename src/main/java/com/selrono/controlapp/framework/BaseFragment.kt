/*
 * Serves as the base for screen fragments, giving each one lazily resolved access to services that
 * its host activity or parent fragment provides through interfaces. Most of these lookups throw an
 * error when the host lacks the interface, but the slide-down lookup falls back to a placeholder
 * that does nothing. Dialogs are shown in the child fragment manager with their MviArgs stored
 * under "mvi:arg", and activity results read that same key before being passed to onScreenResult.
 * The top ancestor fragment keeps a flag that makes its descendants swap their own animations for
 * still ones while that ancestor is being removed, so nested content doesn't animate separately
 * from the screen transition.
 */
package com.selrono.controlapp.framework

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import com.selrono.controlapp.framework.autofinish.AutoFinishHost
import com.selrono.controlapp.framework.connection.ConnectionMonitorHost
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.keyevent.KeyEventHost
import com.selrono.controlapp.framework.nav.NavHost
import com.selrono.controlapp.framework.nav.Screen
import com.selrono.controlapp.framework.nav.getScreen
import com.selrono.controlapp.framework.tabnav.TabNavHost
import com.selrono.uielements.slidelayouts.SimpleSlideDownLayout
import com.evrino.mvi.MviArgs
import com.evrino.mvi.MviView

abstract class BaseFragment : Fragment(), MviView {

    companion object {
        // Key needed to store 'suppressChildAnimations' value in the saved instance state bundle
        private const val SUPPRESS_CHILD_ANIMATIONS_KEY = "suppress_child_animations"
    }

    /**
     * Only the top ancestor's copy of this flag is read. Descendants set it in onCreateAnimation
     * when that ancestor is being removed, and it is cleared when the ancestor itself enters
     * again.
     */
    private var suppressChildAnimations = false

    protected val logTag: String by lazy { this::class.java.simpleName }

    /**
     * Resolved on first access and then cached. Reading it while the activity is null or isn't a
     * NavHost throws IllegalStateException.
     */
    val nav: NavHost by lazy(LazyThreadSafetyMode.NONE) {
        activity as? NavHost ?: error("To use navigation in your fragment the host activity must implement 'NavHost'")
    }

    protected val slider: SlideDownHost by lazy(LazyThreadSafetyMode.NONE) {
        // When the activity isn't a SlideDownHost, a placeholder ignores drag settings and always
        // reports HIDDEN, so callers never fail here.
        activity as? SlideDownHost
                ?: object : SlideDownHost {
                    override fun setDragEnabled(enabled: Boolean) {}
                    override fun getDragState(): SimpleSlideDownLayout.SlideState { return SimpleSlideDownLayout.SlideState.HIDDEN }
                    override fun setDragView(view: View) {}
                }
    }

    /**
     * This is the only lookup that uses the parent fragment instead of the activity, so it works
     * only for fragments nested inside a TabNavHost.
     */
    open val tabNav: TabNavHost by lazy(LazyThreadSafetyMode.NONE) {
        parentFragment as? TabNavHost ?: error("To use tab navigation your fragment must be hosted in a parent fragment that implements 'TabNavHost'")
    }

    protected val background: BackgroundHost by lazy(LazyThreadSafetyMode.NONE) {
        activity as? BackgroundHost ?: error("To use the activity background in your fragment the activity must implement 'BackgroundHost'")
    }

    val autoFinish: AutoFinishHost by lazy(LazyThreadSafetyMode.NONE) {
        activity as? AutoFinishHost ?: error("To use auto finish in your fragment the activity must implement 'AutoFinishHost'")
    }

    protected val connection: ConnectionMonitorHost by lazy(LazyThreadSafetyMode.NONE) {
        activity as? ConnectionMonitorHost ?: error("To use the connection monitor in your fragment the activity must implement 'ConnectionMonitorHost'")
    }

    protected val keyEventHost: KeyEventHost by lazy(LazyThreadSafetyMode.NONE) {
        activity as? KeyEventHost ?: error("To use key event in your fragment the activity must implement 'KeyEventHost'")
    }

    /**
     * Walks up to the topmost ancestor: for nesting A > B > C, C gets A. It is null when this
     * fragment has no parent or the top ancestor isn't a BaseFragment. The result is computed once
     * and cached.
     */
    val rootParentFragment: BaseFragment? by lazy(LazyThreadSafetyMode.NONE) {
        // Find the first ancestor of this fragment without a parent
        var parent: Fragment? = parentFragment
        while (parent?.parentFragment != null) {
            parent = parent.parentFragment
        }
        parent as? BaseFragment
    }

    /**
     * If a fragment with this tag already exists, it is returned unchanged and the new arguments
     * are ignored. Otherwise the dialog is created by reflection, which needs a public no-argument
     * constructor.
     */
    inline fun <reified T : BaseDialogFragment<*>> pushDialog(dialog: Class<T>, arguments: MviArgs? = null, tag: String = dialog.simpleName): T {
        return childFragmentManager.findFragmentByTag(tag) as T?
                ?: (Class.forName(dialog.name).newInstance() as T).apply {
                    if (arguments != null) {
                        this.arguments = Bundle().apply { putParcelable("mvi:arg", arguments) }
                    }
                    show(this@BaseFragment.childFragmentManager, tag)
                }
    }

    /**
     * Shows a new dialog of type T with the given arguments.
     */
    inline fun <reified T : BaseDialogFragment<*>> showDialog(args: MviArgs? = null, tag: String = T::class.java.simpleName): T {
        // Unlike pushDialog, this always creates a new instance, even when a dialog with the same
        // tag is already showing.
        return (T::class.java.newInstance() as T).apply {
            if (args != null) this.arguments = Bundle().apply { putParcelable("mvi:arg", args) }
            show(this@BaseFragment.childFragmentManager, tag)
        }
    }

    /**
     * Shows a dialog of type T unless one with the same tag is already shown.
     */
    inline fun <reified T : BaseDialogFragment<*>> showDialogOnce(tag: String = T::class.java.simpleName, args: MviArgs? = null): T =
            pushDialog(T::class.java, args, tag)

    /**
     * Returns no listener by default; subclasses can override it to supply one for a given dialog.
     */
    open fun getDialogListener(dialog: BaseDialogFragment<*>): Any? = null

    protected fun dismissDialog(dialog: Class<out BaseDialogFragment<*>>): Boolean {
        return dismissDialog(dialog.simpleName)
    }

    /**
     * Removes the dialog synchronously and allows state loss, so this also works after the state
     * has been saved. Returns true only if a fragment with that tag was found.
     */
    protected fun dismissDialog(tag: String): Boolean {
        val dialog = childFragmentManager.findFragmentByTag(tag)

        if (dialog != null) {
            childFragmentManager.beginTransaction().remove(dialog).commitNowAllowingStateLoss()
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results with RESULT_OK and a Parcelable under "mvi:arg" are forwarded, with
        // requestCode passed through unchanged.
        val intentData = data?.getParcelableExtra<Parcelable>("mvi:arg")
        if (resultCode == Activity.RESULT_OK && intentData != null) {
            onScreenResult(requestCode, intentData)
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val rootParentFragment = rootParentFragment

        // A child that is exiting while its top ancestor is being removed marks that ancestor, so
        // all of the ancestor's descendants suppress their animations from then on.
        if (!enter && rootParentFragment != null && rootParentFragment.isRemoving) {
            rootParentFragment.suppressChildAnimations = true
        }

        if (rootParentFragment != null && rootParentFragment.suppressChildAnimations) {
            val screen = rootParentFragment.arguments?.getScreen()

            if (screen != null) {
                // Each child runs for the length of the screen's own transition. For example, a
                // 300 ms exit animation gives a 300 ms alpha animation from 1 to 1, which keeps
                // the child visible and unchanged. A resource of 0 gives a duration of 0.
                val screenAnimationResource = if (enter) screen.enterAnimation else screen.exitAnimation

                val animationDuration = if (screenAnimationResource != 0) {
                    AnimationUtils.loadAnimation(requireContext(), screenAnimationResource).run {
                        this.duration
                    }
                } else {
                    0L
                }

                // Returning an animation here stops the default animation that would come from
                // nextAnim.
                return AlphaAnimation(1.0f, 1.0f).apply {
                    duration = animationDuration
                }
            }
        }

        // If this fragment is a root parent fragment then reset the suppressChildAnimations variable
        if (rootParentFragment == null && enter) {
            // Reached only by the top ancestor itself, which then clears the flag when it enters
            // again.
            suppressChildAnimations = false
        }
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    open fun onScreenResult(requestCode: Int, result: Parcelable) {}

    /**
     * Returns false by default, meaning the back press was not handled.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

    open fun onTabSelected() {

    }

    open fun onTabReselected() {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the flag so that a recreated fragment restores it in onCreate.
        super.onSaveInstanceState(outState)
        // Keep the suppressChildAnimations value across fragment recreation
        outState.putBoolean(SUPPRESS_CHILD_ANIMATIONS_KEY, suppressChildAnimations)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the fragment is being recreated then restore 'suppressChildAnimations' from the bundle
        suppressChildAnimations = savedInstanceState?.getBoolean(SUPPRESS_CHILD_ANIMATIONS_KEY) ?: false
    }

    /*
     * Navigation extensions
     */
    fun NavHost.pushScreenForResult(screen: Screen, requestCode: Int = 0) {
        // Inside a fragment, this shorter form passes this fragment as the one that requests the
        // result.
        this.pushScreenForResult(this@BaseFragment, screen, requestCode)
    }

    fun NavHost.goBackWithResult(result: Parcelable) {
        // Passes this fragment along as the one that is returning the result.
        this.goBackWithResult(this@BaseFragment, result)
    }
}
