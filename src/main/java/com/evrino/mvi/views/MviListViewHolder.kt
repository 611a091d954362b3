package com.evrino.mvi.views

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import com.evrino.mvi.MviView
import kotlinx.android.extensions.LayoutContainer

/**
 * A row of an [MviListAdapter]. The row has its own lifecycle, driven by the adapter: it is
 * CREATED when made, STARTED while it is attached to the window and the adapter's lifecycle owner
 * is started, and DESTROYED with the owner. Subscriptions made through [MviView] follow it.
 *
 * [onBind] gets each new item while [boundItem] still holds the previous one (null on a fresh or
 * recycled row), so a row can skip work when nothing changed.
 */
abstract class MviListViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer, MviView {

    private val lifecycleRegistry = LifecycleRegistry(this)

    init {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override val containerView: View
        get() = itemView

    val context: Context
        get() = itemView.context

    /**
     * The log tag of the row: its class name.
     */
    protected val tag: String
        get() = javaClass.simpleName

    /**
     * Whether a touchable list lets the user drag this row.
     */
    open val moveEnabled: Boolean
        get() = false

    val resources: Resources
        get() = itemView.resources

    /**
     * The item shown by the row, or null before the first bind and after the row is recycled.
     */
    var boundItem: T? = null
        private set

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    abstract fun onBind(item: T)

    /**
     * The row has become visible while its owner is started.
     */
    open fun onStart() {}

    /**
     * The row has left the window, or its owner has stopped.
     */
    open fun onStop() {}

    /**
     * The row is about to show another item; [boundItem] still holds the old one.
     */
    open fun onRecycle() {}

    /**
     * The row's owner is destroyed, or the adapter has been removed from its list.
     */
    open fun onDestroy() {}

    /**
     * Stops the animations the row runs, so the row can be detached and reused at once.
     */
    open fun cancelAnimations() {}

    internal fun bind(item: T) {
        onBind(item)
        boundItem = item
    }

    internal fun start() {
        if (lifecycleRegistry.currentState == Lifecycle.State.CREATED) {
            lifecycleRegistry.currentState = Lifecycle.State.STARTED
            onStart()
        }
    }

    internal fun stop() {
        if (lifecycleRegistry.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            lifecycleRegistry.currentState = Lifecycle.State.CREATED
            onStop()
        }
    }

    internal fun recycle() {
        onRecycle()
        boundItem = null
    }

    internal fun destroy() {
        if (lifecycleRegistry.currentState != Lifecycle.State.DESTROYED) {
            stop()
            lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
            onDestroy()
        }
    }
}
