/*
 * Binds one garage door list item to its CameraFeedControlsView and routes button taps back to
 * GarageDoorViewModel. onBind compares the incoming item with boundItem field by field and redraws
 * only the parts whose inputs differ. The control layout and listeners follow the service state
 * scope, the status text and button selection follow the door status, and the error line follows
 * the error text. Taps read boundItem when they fire, not the item seen at setup.
 */
package com.selrono.controlapp.dev.garagedoor

import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.view.CameraFeedControlsView
import com.selrono.core.data.SavantEntities.GarageEntity
import com.evrino.mvi.views.MviListViewHolder

open class GarageDoorViewHolder(itemView: View, private val baseViewModel: GarageDoorViewModel) : MviListViewHolder<GarageDoorListItem>(itemView) {

    override fun onBind(item: GarageDoorListItem) {
        // The layout and listeners depend only on the door entity, so they are rebuilt only when
        // the state scope differs. With no boundItem the comparison differs, so the first bind
        // sets them up.
        if (boundItem?.load?.garageDoorEntity?.service?.stateScope != item.load.garageDoorEntity.service.stateScope) {
            setUpGarageDoorView(item)
        }

        if (boundItem?.doorStatus != item.doorStatus) {
            bindGarageStatus(item)
        }

        if (boundItem?.errorStatus != item.errorStatus) {
            bindErrorStatus(item)
        }
    }

    private fun setUpGarageDoorView(item: GarageDoorListItem) {
        // Type 1 doors get separate open/close controls; all other types use a single toggle.
        val isOpenCloseGarageDoor = item.load.garageDoorEntity.type == GarageEntity.TYPE_DISCRETE

        containerView.findViewById<CameraFeedControlsView>(R.id.doorLockControlsView).run {
            setTitle(item.load.garageDoorEntity.label ?: "")
            setLockLabel(R.string.close)
            setUnlockLabel(R.string.open)
            setLockContainerVisibility(if (isOpenCloseGarageDoor) View.VISIBLE else View.GONE)
            setGarageToggleVisibility(if (isOpenCloseGarageDoor) View.GONE else View.VISIBLE)
            // Each listener looks up boundItem when the tap happens, so it acts on whichever item
            // is bound then. With nothing bound, the tap does nothing.
            setLockClickListener { boundItem?.let { baseViewModel.closeDoor(it) } }
            setUnlockClickListener { boundItem?.let { baseViewModel.openDoor(it) } }
            setGarageToggleClickListener { boundItem?.let { baseViewModel.toggleDoor(it) } }
        }
    }

    private fun bindErrorStatus(item: GarageDoorListItem) {
        // An empty error string hides the message line; any other text is shown as it is.
        if (item.errorStatus.isEmpty()) {
            containerView.findViewById<CameraFeedControlsView>(R.id.doorLockControlsView).run {
                setErrorMessageVisibility(View.GONE)
            }
        }
        else {
            containerView.findViewById<CameraFeedControlsView>(R.id.doorLockControlsView).run {
                setErrorMessage(item.errorStatus)
                setErrorMessageVisibility(View.VISIBLE)
            }
        }
    }

    private fun bindGarageStatus(item: GarageDoorListItem) {
        val resources = context.resources

        when (item.doorStatus) {
            GarageDoorState.OPEN -> {
                containerView.findViewById<CameraFeedControlsView>(R.id.doorLockControlsView).run {
                    setDoorStatusVisibility(View.VISIBLE)
                    // The status line fills the garage_door_status format with the lowercased open
                    // label.
                    setDoorStatus(resources.getString(R.string.garage_door_status, resources.getString(R.string.open).toLowerCase()))
                    setUnlockButtonSelected(true)
                    setLockButtonSelected(false)
                    setUnlockLabel(R.string.open)
                    setLockLabel(R.string.close)
                }
            }
            GarageDoorState.CLOSED -> {
                containerView.findViewById<CameraFeedControlsView>(R.id.doorLockControlsView).run {
                    setDoorStatusVisibility(View.VISIBLE)
                    setDoorStatus(resources.getString(R.string.garage_door_status, resources.getString(R.string.closed).toLowerCase()))
                    setLockButtonSelected(true)
                    setUnlockButtonSelected(false)
                    // While closed, the close button shows the closed label; the OPEN branch sets
                    // it back to close.
                    setLockLabel(R.string.closed)
                }
            }
            GarageDoorState.UNSUPPORTED -> {
                containerView.findViewById<CameraFeedControlsView>(R.id.doorLockControlsView).run {
                    // Only the status text is hidden, so the button selection keeps whatever the
                    // last OPEN or CLOSED bind set.
                    setDoorStatusVisibility(View.GONE)
                }
            }
        }
    }
}
