/*
 * Base presenter for notification setup steps. It lazily reads the trigger type options and the
 * trigger object from its arguments. On creation it sets the toolbar title and back icon. Moving
 * forward passes the same trigger to the host activity if that activity is Navigable; moving back
 * triggers the activity's back handling.
 */
package com.selrono.controlapp.notifications.fragments

import android.os.Bundle
import android.view.View

import com.selrono.control.messaging.SavantTrigger
import com.selrono.controlapp.R
import com.selrono.controlapp.setup.Navigable
import com.selrono.controlapp.utilities.TriggerUtils
import com.selrono.elements.adapters.ClickHolder
import com.selrono.elements.presenters.recycler.MenuItem
import com.selrono.elements.presenters.recycler.RecyclerPresenter
import com.selrono.uielements.SavantToolbar

import io.reactivex.functions.Consumer

abstract class NotificationPickerPresenter<M: MenuItem<*>, VH: ClickHolder, V: NotificationPickerFragment<*, *>> : RecyclerPresenter<M, VH, V>() {

    /**
     * LazyThreadSafetyMode.NONE is not synchronised, so read this from one thread only. A missing
     * argument gives an empty list.
     */
    internal val types by lazy(LazyThreadSafetyMode.NONE) { arguments?.getStringArrayList("trigger_type_options") ?: emptyList<String>() }
    /**
     * A missing argument yields a new default SavantTrigger.
     */
    internal val trigger by lazy(LazyThreadSafetyMode.NONE) { arguments?.getParcelable<SavantTrigger>("trigger_model_object") ?: SavantTrigger() }

    override fun onCreate(savedInstanceState: Bundle?, isStateRestored: Boolean) {
        super.onCreate(savedInstanceState, isStateRestored)
        // getTitle reads trigger, so the arguments must already be present when onCreate runs.
        showCenterText(context.getString(getTitle()), "", false)
        showLeftIcon(R.drawable.ic_left_48, true)
    }

    override fun onToolbarItemClicked(v: View, type: SavantToolbar.ButtonType) {
        when (type) {
            SavantToolbar.ButtonType.LEFT -> navigateBack()
            else -> { }
        }
    }

    open fun navigateNext() {
        val args = Bundle()
        // Stores the trigger under the same key this class reads, so the next step gets the
        // current trigger.
        args.putParcelable("trigger_model_object", trigger)
        // If the activity is not Navigable, nothing happens.
        executeOnView(Consumer {
            (it.activity as? Navigable)?.next(args)
        })
    }

    open fun navigateBack() {
        executeOnView(Consumer {
            it.activity?.onBackPressed()
        })
    }

    /**
     * The title is "add" when TriggerUtils treats the trigger as new, otherwise "edit".
     */
    open fun getTitle(): Int = if (TriggerUtils.isNewTrigger(trigger)) {
        R.string.notifications_add
    } else {
        R.string.notifications_edit
    }
}
