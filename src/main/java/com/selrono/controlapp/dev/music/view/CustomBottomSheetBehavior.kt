package com.selrono.controlapp.dev.music.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Bottom sheet behavior for the music now playing sheet. It can hide the sheet after a delay (a
 * later show cancels it), and tells its callbacks the state a sheet comes back in after being
 * restored, since no slide or state change is reported then.
 */
class CustomBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * A bottom sheet callback that is also told the restored state.
     */
    abstract class CustomBottomSheetCallback : BottomSheetCallback() {
        abstract fun onRestoredState(state: Int)
    }

    private val customCallbacks = mutableListOf<CustomBottomSheetCallback>()
    private val handler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable {
        isHideable = true
        state = STATE_HIDDEN
    }

    override fun addBottomSheetCallback(callback: BottomSheetCallback) {
        super.addBottomSheetCallback(callback)
        if (callback is CustomBottomSheetCallback && !customCallbacks.contains(callback)) {
            customCallbacks.add(callback)
        }
    }

    override fun removeBottomSheetCallback(callback: BottomSheetCallback) {
        super.removeBottomSheetCallback(callback)
        customCallbacks.remove(callback)
    }

    override fun onRestoreInstanceState(parent: CoordinatorLayout, child: V, state: Parcelable) {
        super.onRestoreInstanceState(parent, child, state)
        // Copied, as a callback may remove itself when told.
        customCallbacks.toList().forEach { it.onRestoredState(this.state) }
    }

    /**
     * Hides the sheet once [delayMillis] have passed, unless [show] is called first.
     */
    fun hide(delayMillis: Long) {
        handler.removeCallbacks(hideRunnable)
        handler.postDelayed(hideRunnable, delayMillis)
    }

    /**
     * Brings a hidden sheet back collapsed; a sheet already showing keeps its state.
     */
    fun show() {
        handler.removeCallbacks(hideRunnable)
        if (state == STATE_HIDDEN) {
            state = STATE_COLLAPSED
        }
    }

    companion object {
        /**
         * The behavior of a view laid out in a CoordinatorLayout with this behavior.
         */
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): CustomBottomSheetBehavior<V> {
            val params = view.layoutParams as? CoordinatorLayout.LayoutParams
                ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            return params.behavior as? CustomBottomSheetBehavior<V>
                ?: throw IllegalArgumentException("The view is not associated with CustomBottomSheetBehavior")
        }
    }
}
