/*
 * Decides which conditions can be picked for the trigger's service type and writes the choice back
 * into the trigger. createMenuList builds the rows from trigger.type, and getInitialSelection
 * turns earlier saved values into row indices. isMultiSelect allows several rows only for door
 * entry. navigateNext converts the checked rows into triggerValues, subType or a changed type,
 * then hands over to the base presenter.
 */
package com.selrono.controlapp.notifications.fragments.type

import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.notifications.fragments.NotificationSelectableListAdapter
import com.selrono.controlapp.notifications.fragments.NotificationSelectableListPresenter
import com.selrono.elements.presenters.recycler.MenuItem

import savant.savantmvp.model.environmental.entry.EntryModel

class NotificationTypePickerPresenter : NotificationSelectableListPresenter<MenuItem<String>, NotificationSelectableListAdapter.ViewHolder, NotificationTypePickerFragment>() {

    override fun isMultiSelect(): Boolean {
        return trigger.type == "doorEntry"
    }

    /**
     * Returns row indices, not models. Temperature and humidity are chosen by type alone, because
     * createMenuList always puts the temperature row first. Energy looks up its subType, and every
     * other type falls through to the triggerValues check below.
     */
    override fun getInitialSelection(): List<Int> {
        val list = ArrayList<Int>()

        when (trigger.type) {
            "temperature" -> {
                list += 0
                return list
            }
            "humidity" -> {
                list += 1
                return list
            }
            "energy" -> {
                // Energy indices are looked up in menuList. A missing or unlisted subType selects
                // row 0.
                when (trigger.subType) {
                    "GridDown" -> {
                        // indexOfFirst returns -1 when the energy rows lack this model, and
                        // coerceAtLeast turns that into row 0. For example, subType GridUp with
                        // rows [GridDown, GridUp] selects index 1.
                        list += menuList.indexOfFirst { it.model == "GridDown" }.coerceAtLeast(0)
                        return list
                    }
                    "GridUp" -> {
                        list += menuList.indexOfFirst { it.model == "GridUp" }.coerceAtLeast(0)
                        return list
                    }
                    "CLPMode" -> {
                        list += menuList.indexOfFirst { it.model == "CLPMode" }.coerceAtLeast(0)
                        return list
                    }
                    "BatteryCritical" -> {
                        list += menuList.indexOfFirst { it.model == "BatteryCritical" }.coerceAtLeast(0)
                        return list
                    }
                    "GeneratorOff" -> {
                        list += menuList.indexOfFirst { it.model == "GeneratorOff" }.coerceAtLeast(0)
                        return list
                    }
                    "GeneratorOn" -> {
                        list += menuList.indexOfFirst { it.model == "GeneratorOn" }.coerceAtLeast(0)
                        return list
                    }
                }
                list += 0
                return list
            }
        }

        // If we allow multi select, create initial selection from previously saved trigger data, otherwise select by the first saved trigger value
        if (isMultiSelect()) {
            // Indices come out in menu order. For example, saved [MotionDetected] with the two-row
            // entry list gives [1].
            for (i in menuList.indices) {
                if (trigger.triggerValues.contains(menuList[i].model)) {
                    list += i
                }
            }
        } else {
            // In the on/off lists, model "1" is row 0 and "0" is row 1. So a saved "0" selects row
            // 1, and any other value, or none at all, selects row 0.
            if (trigger.triggerValues.firstOrNull() == "0") {
                list += 1
            } else {
                list += 0
            }
        }
        return list
    }

    /**
     * Each row's model is the value that navigateNext stores: "1"/"0" for two-state choices, and
     * event names for entry, camera and energy. A type not listed here gets an empty list.
     */
    override fun createMenuList(): ArrayList<MenuItem<String>> {
        when (trigger.type) {
            "temperature", "humidity" -> return arrayListOf(MenuItem(context.getString(R.string.notification_temperature_range), "1"), MenuItem(context.getString(R.string.notification_humidity_range), "0"))
            "lighting" -> return arrayListOf(MenuItem(context.getString(R.string.notification_lights_on), "1"), MenuItem(context.getString(R.string.notification_lights_off), "0"))
            "entertainment" -> return arrayListOf(MenuItem(context.getString(R.string.notification_av_on), "1"), MenuItem(context.getString(R.string.notification_av_off), "0"))
            "doorLock" -> return arrayListOf(MenuItem(context.getString(R.string.notification_door_lock_open), "1"), MenuItem(context.getString(R.string.notification_door_lock_closed), "0"))
            "garage" -> return arrayListOf(MenuItem(context.getString(R.string.notification_garage_door_open), "1"), MenuItem(context.getString(R.string.notification_garage_door_closed), "0"))
            "doorEntry" -> {
                // The five-row list appears only when the entry model reports the NN vendor.
                // Otherwise just the ring and motion rows are offered.
                if (models.entryModel.getSupportedVendors().contains(EntryModel.EntryVendor.NN)) {
                    return arrayListOf(
                        MenuItem(context.getString(R.string.notification_entry_ring), "EntryRingTimeStamp"),
                        MenuItem(context.getString(R.string.notification_entry_key_is_pressed), "KeyPressed"),
                        MenuItem(context.getString(R.string.notification_entry_motion_detected), "MotionDetected"),
                        MenuItem(context.getString(R.string.notification_entry_noise_detected), "NoiseDetected"),
                        MenuItem(context.getString(R.string.notification_entry_tampering_detected), "TamperSwitchActivated"))
                } else {
                    return arrayListOf(
                        MenuItem(context.getString(R.string.notification_entry_ring), "EntryRingTimeStamp"),
                        MenuItem(context.getString(R.string.notification_entry_motion_detected), "MotionDetected"))
                }
            }
            "securityCamera" -> return arrayListOf(
                MenuItem(context.getString(R.string.notification_entry_motion_detected), "MotionDetected"))
            "energy" -> {
                val energyList = ArrayList<MenuItem<String>>()
                // Energy rows keep this fixed order, but each appears only if the energy
                // notification settings name it. With no data or no energy entry, the list stays
                // empty.
                Savant.control.data?.uiManifestSettings?.notifications?.get("energy")?.also {
                    if (it.contains("GridDown")) {
                        energyList += MenuItem(context.getString(R.string.notification_energy_grid_disconnected), "GridDown")
                    }
                    if (it.contains("GridUp")) {
                        energyList += MenuItem(context.getString(R.string.notification_energy_grid_reconnected), "GridUp")
                    }
                    if (it.contains("BatteryCritical")) {
                        energyList += MenuItem(context.getString(R.string.notification_energy_battery_below_20_percent), "BatteryCritical")
                    }
                    if (it.contains("CLPMode")) {
                        energyList += MenuItem(context.getString(R.string.notification_energy_system_entering_critical_load_mode), "CLPMode")
                    }
                    if (it.contains("GeneratorOn")) {
                        energyList += MenuItem(context.getString(R.string.notification_energy_generator_on), "GeneratorOn")
                    }
                    if (it.contains("GeneratorOff")) {
                        energyList += MenuItem(context.getString(R.string.notification_energy_generator_off), "GeneratorOff")
                    }
                }
                return energyList
            }
        }

        return ArrayList()
    }

    override fun onBindViewHolder(holder: NotificationSelectableListAdapter.ViewHolder, position: Int) {
        val title = menuList[position].title
        holder.bindView(title, isSelected(position), position == menuList.size - 1)
    }

    override fun navigateNext() {
        // triggerValues is rebuilt from scratch, so stale choices are dropped. For energy, the
        // chosen model goes into subType and triggerValues stays empty.
        trigger.triggerValues = ArrayList()
        val selected = getSelected()
        for (i in selected.indices) {
            if (selected[i]) {
                // Weird hack to handle energy notifications which have extra layer of subtypes
                if (trigger.type == "energy") {
                    trigger.subType = menuList[i].model
                } else {
                    trigger.triggerValues.add(menuList[i].model)
                }
            }
        }

        // Weird hack to handle humidity. We sometimes use humidity type with temperature picker.
        // If user selects humidity, change type accordingly.
        if (trigger.type == "temperature" || trigger.type == "humidity") {
            // Row 0 carries model "1" and row 1 carries "0". So picking row 1 makes the type
            // humidity, and picking row 0 makes it temperature.
            trigger.type = if (menuList[getSelectedIndex()].model == "0") "humidity" else "temperature"
        }
        // This runs last, so the base presenter sees the updated triggerValues, subType and type.
        super.navigateNext()
    }
}
