/*
 * Binds one row of the home settings list and sends taps on the row to the listener along with
 * whatever item is bound at that moment. The constructor attaches the click handler once, and
 * onBind runs on every rebind to set the title, lock icon and arrow. The title comes from the
 * private extension property below, which maps each HomeSettingsItemType to a string resource.
 */
package com.selrono.controlapp.home.settings

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selrono.controlapp.R
import com.evrino.mvi.views.MviListViewHolder

class HomeSettingsSimpleViewHolder(itemView: View, listener: OnHomeSettingsListItemClicked) : MviListViewHolder<HomeSettingsSimpleListItem>(itemView) {
    init {
        // The bound item is read at tap time rather than captured here, because a recycled holder
        // must report its current row; if nothing is bound yet, the tap is ignored.
        itemView.setOnClickListener { boundItem?.let { listener.onSettingsItemClicked(it) } }
    }

    override fun onBind(item: HomeSettingsSimpleListItem) {
        containerView.findViewById<TextView>(R.id.titleTextView).setText(item.type.titleRes)
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so titles stay aligned
        // whether or not a row is locked.
        containerView.findViewById<ImageView>(R.id.lockImageView).visibility = if (item.isLocked) View.VISIBLE else View.INVISIBLE
        containerView.findViewById<ImageView>(R.id.arrowRight).visibility = if (item.showArrow) View.VISIBLE else View.INVISIBLE
    }

    /**
     * This when is used as an expression with no else branch, so every enum constant must be
     * listed; adding a new HomeSettingsItemType will not compile until it gets a title here.
     */
    private val HomeSettingsItemType.titleRes: Int
        get() = when(this) {
            HomeSettingsItemType.KEYPAD -> R.string.keypad_settings
            HomeSettingsItemType.ROOM -> R.string.room_settings
            HomeSettingsItemType.USERS -> R.string.users
            HomeSettingsItemType.TUTORIALS -> R.string.tutorials
            HomeSettingsItemType.SYSTEM_INFO -> R.string.system_info
            HomeSettingsItemType.DEVICE_SETTINGS -> R.string.device_settings
            HomeSettingsItemType.MODE_SETTINGS -> R.string.mode_settings
            HomeSettingsItemType.NOTIFICATIONS -> R.string.notifications
            HomeSettingsItemType.SPEAKER -> R.string.speaker_configuration
            HomeSettingsItemType.EQUALIZER -> R.string.equalizer
            HomeSettingsItemType.SURROUND -> R.string.sonos_surround_sound
            HomeSettingsItemType.DEFAULT_ROOMS -> R.string.default_rooms
            HomeSettingsItemType.AUDIO -> R.string.audio_settings
            HomeSettingsItemType.PROVIDERS -> R.string.providers
            HomeSettingsItemType.PANEL_SETTINGS -> R.string.touch_panel_settings
            HomeSettingsItemType.WAKEUP_SCREEN -> R.string.wake_up_screen
            HomeSettingsItemType.BRIGHTNESS -> R.string.brightness
            HomeSettingsItemType.ENTRY -> R.string.entry_settings
            HomeSettingsItemType.INTERFACE_LOCK -> R.string.interface_lock
            HomeSettingsItemType.SLEEP -> R.string.settings_sleep
            HomeSettingsItemType.PROXIMITY -> R.string.settings_proximity_sensor
            HomeSettingsItemType.ORIENTATION -> R.string.settings_orientation
            HomeSettingsItemType.FACTORY_RESET -> R.string.factory_reset
            HomeSettingsItemType.REBOOT -> R.string.reboot
        }
}
