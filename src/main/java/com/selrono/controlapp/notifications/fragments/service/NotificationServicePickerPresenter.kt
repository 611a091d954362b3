/*
 * Builds the first picker step, a list of service categories. createMenuList turns each key in
 * types into a MenuItem with a localized title and the raw key as its model. Rows get a divider on
 * all but the last one. Clicking a row stores its key in trigger.type and then calls navigateNext.
 */
package com.selrono.controlapp.notifications.fragments.service

import com.selrono.controlapp.R
import com.selrono.controlapp.notifications.fragments.NotificationPickerPresenter
import com.selrono.elements.presenters.recycler.MenuItem

class NotificationServicePickerPresenter : NotificationPickerPresenter<MenuItem<String>, NotificationServicePickerAdapter.ViewHolder, NotificationServicePickerFragment>() {

    override fun createMenuList(): ArrayList<MenuItem<String>> {
        val list = ArrayList<MenuItem<String>>()
        for (type in types) {
            list.add(getItemFromKey(type))
        }
        return list
    }

    override fun onBindViewHolder(holder: NotificationServicePickerAdapter.ViewHolder, position: Int) {
        val title = menuList[position].title
        holder.bindView(title, position == menuList.size - 1)
    }

    override fun onItemClicked(item: MenuItem<String>, holder: NotificationServicePickerAdapter.ViewHolder, position: Int) {
        trigger.type = item.model
        navigateNext()
    }

    private fun getItemFromKey(type: String): MenuItem<String> {
        // Temperature and humidity both map to the climate label, so two rows can share one title.
        // An unknown key gets the error label but keeps its own key as the model.
        val title = when (type) {
            "garage" -> R.string.garage
            "lighting" -> R.string.lighting
            "entertainment" -> R.string.entertainment
            "temperature", "humidity" -> R.string.climate
            "doorLock" -> R.string.door_lock
            "doorEntry" -> R.string.entry
            "securityCamera" -> R.string.cameras
            "energy" -> R.string.energy
            else -> R.string.error
        }
        return MenuItem(context.getString(title), type)
    }
}
