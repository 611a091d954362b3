/*
 * Binds a door-lock list item to a CameraFeedControlsView row that has lock and unlock buttons and
 * a hidden garage toggle. onBind compares each field of the new item with the currently bound one
 * and redraws only what changed. A new service state scope resets the title and click listeners, a
 * new lock state updates the status text and button selection, and new error text updates the
 * error line. Clicks reach the view model only for linked devices; otherwise the listener shows
 * the unlinked-device dialog.
 */
package com.selrono.controlapp.dev.doorlock

import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.view.CameraFeedControlsView
import com.evrino.mvi.views.MviListViewHolder

open class DoorLockViewHolder(
    itemView: View,
    private val baseViewModel: DoorLockViewModel,
    private val listener: OnDeviceLinkedListener
): MviListViewHolder<DoorLockListItem>(itemView) {

    override fun onBind(item: DoorLockListItem) {
        // With no bound item the left side is null, so setup runs on first bind unless the new
        // state scope is also null.
        if (boundItem?.load?.doorLockEntity?.service?.stateScope != item.load.doorLockEntity.service.stateScope) {
            setupDoorLockView(item.load.doorLockEntity.label ?: "")
        }

        if (boundItem?.lockStatus != item.lockStatus) {
            bindLockStatus(item)
        }

        if (boundItem?.errorStatus != item.errorStatus) {
            bindErrorStatus(item)
        }
    }

    private fun setupDoorLockView(title: String) {
        containerView.findViewById<CameraFeedControlsView>(R.id.doorLockControlsView)
            .setTitle(title)
            .setLockLabel(R.string.lock)
            .setUnlockLabel(R.string.unlock)
            .setLockContainerVisibility(View.VISIBLE)
            .setGarageToggleVisibility(View.GONE)
            .setLockClickListener(View.OnClickListener {
                // boundItem is read when the button is tapped, so the click acts on whatever item
                // is bound then; with none bound the tap does nothing.
                boundItem?.let { listItem ->
                    if (listItem.linkedStatus) {
                        baseViewModel.lockDoor(listItem)
                    } else {
                        listener.showUnlinkedDeviceDialog()
                    }
                }
            })
            .setUnlockClickListener(View.OnClickListener {
                boundItem?.let { listItem ->
                    if (listItem.linkedStatus) {
                       baseViewModel.unlockDoor(listItem)
                    } else {
                        listener.showUnlinkedDeviceDialog()
                    }
                }
            })

        // A null label reaches this method as an empty string, which hides the title.
        if (title.isEmpty()) {
            containerView.findViewById<CameraFeedControlsView>(R.id.doorLockControlsView).setTitleVisibility(View.GONE)
        } else {
            containerView.findViewById<CameraFeedControlsView>(R.id.doorLockControlsView).setTitleVisibility(View.VISIBLE)
        }
    }

    private fun bindErrorStatus(item: DoorLockListItem) {
        if (item.errorStatus.isEmpty()) {
            containerView.findViewById<CameraFeedControlsView>(R.id.doorLockControlsView).setErrorMessageVisibility(View.GONE)
        } else {
            containerView.findViewById<CameraFeedControlsView>(R.id.doorLockControlsView).setErrorMessage(item.errorStatus).setErrorMessageVisibility(
                View.VISIBLE
            )
        }
    }

    private fun bindLockStatus(item: DoorLockListItem) {
        val resources = context.resources

        // Button selection and labels follow the state; for example, LOCKED selects lock, shows
        // the locked label and resets unlock to its action label.
        when (item.lockStatus) {
            DoorLockState.LOCKED ->
                containerView.findViewById<CameraFeedControlsView>(R.id.doorLockControlsView).setDoorStatusVisibility(View.VISIBLE)
                    .setDoorStatus(
                        resources.getString(R.string.door_status, resources.getString(R.string.locked).toLowerCase())
                    )
                    .setLockButtonSelected(true).setUnlockButtonSelected(false)
                    .setLockLabel(R.string.locked).setUnlockLabel(R.string.unlock)

            DoorLockState.UNLOCKED -> containerView.findViewById<CameraFeedControlsView>(R.id.doorLockControlsView).setDoorStatusVisibility(View.VISIBLE)
                .setDoorStatus(
                    resources.getString(R.string.door_status, resources.getString(R.string.unlocked)
                        .toLowerCase())
                )
                .setUnlockButtonSelected(true).setLockButtonSelected(false)
                .setUnlockLabel(R.string.unlocked).setLockLabel(R.string.lock)

            // Unsupported locks hide the status text but keep the previous button selection and
            // labels.
            DoorLockState.UNSUPPORTED ->
                containerView.findViewById<CameraFeedControlsView>(R.id.doorLockControlsView).setDoorStatusVisibility(View.GONE)
        }
    }
}
