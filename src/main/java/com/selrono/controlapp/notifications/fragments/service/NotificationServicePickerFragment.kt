/*
 * Shows the service categories as a vertical list. The annotation ties the fragment to
 * NotificationServicePickerPresenter, and the overrides give the base picker fragment a linear
 * layout manager and a new NotificationServicePickerAdapter.
 */
package com.selrono.controlapp.notifications.fragments.service

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.notifications.fragments.NotificationPickerFragment

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(NotificationServicePickerPresenter::class)
class NotificationServicePickerFragment : NotificationPickerFragment<NotificationServicePickerPresenter, NotificationServicePickerAdapter>() {
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }
    override fun getAdapter(): NotificationServicePickerAdapter {
        return NotificationServicePickerAdapter()
    }
}
