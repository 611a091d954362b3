/*
 * Second picker step, which lists the choices for the chosen service as selectable rows. The
 * fragment pairs with NotificationTypePickerPresenter and uses a vertical list. After the base
 * view setup, it relabels the positive button as next, hides the negative button and sends
 * positive clicks to the presenter.
 */
package com.selrono.controlapp.notifications.fragments.type

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.R
import com.selrono.controlapp.notifications.fragments.NotificationPickerFragment
import com.selrono.controlapp.notifications.fragments.NotificationSelectableListAdapter

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(NotificationTypePickerPresenter::class)
class NotificationTypePickerFragment : NotificationPickerFragment<NotificationTypePickerPresenter, NotificationSelectableListAdapter>() {

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun getAdapter(): NotificationSelectableListAdapter {
        return NotificationSelectableListAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setPositiveButtonText(getString(R.string.next))
        negativeButton.visibility = View.GONE
        // Only this button press commits the choice, because the presenter's navigateNext copies
        // the selected rows into the trigger.
        positiveButton.setOnClickListener {
            presenter.navigateNext()
        }
    }
}
