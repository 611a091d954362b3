/*
 * Shows a drop-down panel of rooms in a PopupWindow under a toolbar, so the user can toggle one of
 * a device's services in each room through the view model. Tapping the toolbar's centre title
 * switches between show and hide. Show marks the panel open, changes the title, turns the arrow
 * and posts the popup. Hide either finishes navigation when no room is selected or undoes those
 * steps. Subscriptions set up in init send view model state to the adapter and the title, and the
 * open flag is saved and restored through the instance-state bundle.
 */
package com.selrono.controlapp.distribution

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.autofinish.AutoFinishHost
import com.selrono.controlapp.framework.bottomsheet.TypedSimpleListBottomSheetDialog
import com.selrono.controlapp.framework.nav.NavHost
import com.selrono.controlapp.utilities.getServiceComparator
import com.selrono.controlapp.utilities.shouldOrderServices
import com.selrono.core.data.room.Room
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.style.text.SavantFontButton
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.views.BaseViewController
import com.evrino.mvi.withState

/**
 * bottomBound's bottom edge is where the popup ends. distributionArgs.room decides whether
 * auto-finish is turned off while the panel is open, and it is the preferred room for the closed
 * title.
 */
class DeviceDistributionViewController(
    val distributionArgs: DeviceDistributionArgs,
    private val toolbar: SavantToolbar,
    private val bottomBound: View,
    // Injected variables
    val viewModel: DeviceDistributionViewModel,
    private val autoFinish: AutoFinishHost,
    private val nav: NavHost,
    // Optional variable
    private val listener: Listener? = null
) : BaseViewController() {

    val context: Context = toolbar.context
    /**
     * Inflated with no parent because it becomes the popup's content view; getContainer, getList
     * and getButtonContainer all search inside it.
     */
    private val distributionDrawer =
        LayoutInflater.from(context).inflate(
            R.layout.view_controller_device_distribution,
            null,
            false
        )

    private val distributionAdapter: DeviceDistributionAdapter =
        DeviceDistributionAdapter(
            lifecycleOwner = this,
            listener = object : OnDistributionClickListener {
                // An active item toggles with its own deviceActiveService, and nothing happens
                // when that is null. An inactive item first has to choose one service from
                // servicesForRoom.
                override fun onDistributionItemClicked(item: DeviceDistributionListItem) {
                    if (item.isActive) {
                        item.deviceActiveService?.let { service ->
                            viewModel.toggleRoomStatus(
                                roomId = item.room.id, isActive = item.isActive, deviceActiveService = service
                            )
                        }
                    } else {
                        // The order is applied only when shouldOrderServices() is true, using a
                        // comparator built from the device identifier.
                        val distributionServices = if (shouldOrderServices()) {
                            item.servicesForRoom.sortedWith(
                                getServiceComparator(
                                    distributionArgs.deviceIdentifier
                                )
                            )
                        } else {
                            item.servicesForRoom
                        }

                        // Only a single-service list toggles directly. An empty list also takes
                        // the else branch and opens the sheet with no rows.
                        if (distributionServices.size == 1) {
                            viewModel.toggleRoomStatus(
                                roomId = item.room.id,
                                isActive = item.isActive,
                                deviceActiveService = distributionServices.first()
                            )
                        } else {
                            // Each row is labelled by the service's alias, or by its toString when
                            // the alias is null; picking a row toggles the room with that service.
                            TypedSimpleListBottomSheetDialog(
                                context = context,
                                items = distributionServices,
                                mapper = { service -> service.alias ?: service.toString() },
                                listener = { _, service ->
                                    viewModel.toggleRoomStatus(
                                        roomId = item.room.id, isActive = item.isActive, deviceActiveService = service
                                    )
                                }
                            ).show()
                        }
                    }
                }
            }
        )

    /**
     * Created without a size; showPopup gives it one with update after showing it.
     */
    private val volumePopupWindow = PopupWindow(distributionDrawer)

    /**
     * Only show and hide change this flag, and onSaveInstanceState stores it so the panel can
     * reopen after recreation.
     */
    var isDistributionOpen = false
        private set

    init {
        setupSubscriptions()
        setupToolbar()
        setupDistributionView()
        // Fills the adapter from the current state at construction, after the subscriptions above
        // are registered.
        viewModel.withState {
            distributionAdapter.updateDataImmediate(it.items)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Only a stored true reopens the panel; a null bundle or a false value leaves it closed.
        // It reopens without animation.
        if (savedInstanceState?.getBoolean(IS_DISTRIBUTION_OPEN_KEY) == true) {
            show(animated = false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(IS_DISTRIBUTION_OPEN_KEY, isDistributionOpen)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses the popup so its window is not left showing after the view is gone.
        dismissPopup()
    }

    fun getContainer(): LinearLayout = distributionDrawer.findViewById<LinearLayout>(R.id.distributionLinearLayout)

    fun getList(): RecyclerView = distributionDrawer.findViewById<RecyclerView>(R.id.recyclerView)

    fun getButtonContainer(): LinearLayout = distributionDrawer.findViewById<LinearLayout>(R.id.pinnedButtonContainer)

    fun show(animated: Boolean = true) {
        isDistributionOpen = true
        // Auto-finish is turned off only when no room was passed in.
        if (distributionArgs.room == null) {
            autoFinish.setEnabled(false)
        }

        // Passing true means the title is always the plain distribution string while the panel is
        // open, whatever rooms are selected.
        updateToolbarTitle(buildDistributionString(viewModel.withState { it.selectedRooms }, true))
        animateToolbar(isDistributionOpen = true, animated = animated)
        listener?.onDistributionOpened()
        // Show the popup on the toolbar's next loop.
        toolbar.post { showPopup(animated) }
    }

    fun hide() {
        // With no selected room, navigation finishes, and the popup, the flag and auto-finish are
        // left as they are.
        viewModel.withState { state ->
            if (state.selectedRooms.isEmpty()) {
                nav.finish()
            } else {
                // Auto-finish is turned back on even when show did not turn it off, because a room
                // was passed in.
                autoFinish.setEnabled(true)
                // Built with false, so the title now names the selected rooms.
                updateToolbarTitle(buildDistributionString(viewModel.withState { it.selectedRooms }, false))
                animateToolbar(isDistributionOpen = false)
                listener?.onDistributionClosed()
                dismissPopup()
                // Cleared last, so while hide runs the open state still matches what is on screen.
                isDistributionOpen = false
            }
        }
    }

    private fun setupSubscriptions() {
        // New items go to the adapter. A change in selected rooms rebuilds the title using the
        // current open flag, so it stays the plain label while the panel is open.
        viewModel.selectSubscribe(DeviceDistributionViewState::items, distributionAdapter::updateData)
        viewModel.selectSubscribe(DeviceDistributionViewState::selectedRooms) { selectedRooms ->
            updateToolbarTitle(buildDistributionString(selectedRooms, isDistributionOpen))
        }
    }

    private fun setupToolbar() {
        toolbar.run {
            // The initial title is the distribution string with a down arrow, until a subscription
            // or show/hide replaces it.
            withTitleClickable(R.string.distribution, R.drawable.ic_av_arrow_down_48, true)
            addClickListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType) {
                    // Only the centre title toggles the panel; other toolbar buttons are ignored
                    // here.
                    when (type) {
                        SavantToolbar.ButtonType.CENTER -> {
                            if (isDistributionOpen) {
                                hide()
                            } else {
                                show()
                            }
                        }
                        else -> { /* no-op */ }
                    }
                }
            })
        }
    }

    private fun setupDistributionView() {
        getList().run {
            adapter = distributionAdapter
            // Nested scrolling is turned off, and a divider is drawn after the last row as well.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(
                SimpleDividerItemDecoration(context, R.color.color01shade06, R.dimen.row00025, drawAfterLast = true)
            )
            isNestedScrollingEnabled = false
        }
        getButtonContainer().run {
            visibility = View.VISIBLE
        }

        // Only the positive button stays, relabelled as done, and it closes the panel through
        // hide.
        distributionDrawer.findViewById<SavantFontButton>(R.id.negativeButton).apply {
            visibility = View.GONE
        }

        distributionDrawer.findViewById<SavantFontButton>(R.id.positiveButton).apply {
            setText(R.string.done)
            setOnClickListener {
                hide()
            }
        }
    }

    /**
     * Example: selected rooms Kitchen and Office, with Office passed as the argument, give
     * "Office+1". With nothing selected, the argument room's name is used, or an empty string when
     * there is none.
     */
    private fun buildDistributionString(selectedRooms: List<Room>, isDistributionOpen: Boolean): String {
        return if (isDistributionOpen) {
            context.getString(R.string.distribution)
        } else {
            when {
                selectedRooms.isNotEmpty() -> {
                    // Prefer the room passed as argument for the title, otherwise fall back to the first selected room
                    val room = selectedRooms.find { room -> room.id == distributionArgs.room?.id } ?: selectedRooms.first()
                    if (selectedRooms.size > 1) {
                        // When we have an extra room in a multiroom distribution scenario we'll create a
                        // formatted string to let the user know
                        "${room.name}+${selectedRooms.size - 1}"
                    } else {
                        room.name
                    }
                }
                else -> distributionArgs.room?.name ?: ""
            }
        }
    }

    private fun updateToolbarTitle(title: String) {
        toolbar.withTitleClickable(title, R.drawable.ic_av_arrow_down_48, true)
    }

    private fun animateToolbar(isDistributionOpen: Boolean, animated: Boolean = true) {
        // While the panel is open, the left text, left icon and right icon are hidden but keep
        // their space.
        toolbar.leftText?.isInvisible = isDistributionOpen
        toolbar.leftIcon?.isInvisible = isDistributionOpen
        toolbar.rightIcon?.isInvisible = isDistributionOpen

        // The title arrow points up at 180 degrees when open. It turns over 300 ms, or jumps
        // straight there when not animated.
        val rotation = if (isDistributionOpen) 180f else 0f
        if (animated) {
            toolbar.titleIcon?.animate()
                ?.rotation(rotation)
                ?.setDuration(300L)
                ?.start()
        } else {
            toolbar.titleIcon?.rotation = rotation
        }
    }

    private fun showPopup(animated: Boolean = true) {
        // The popup matches the toolbar's width and runs from the toolbar's bottom edge to
        // bottomBound's bottom edge. Example: toolbar at screen y 50 with height 56 gives y 106,
        // and bottomBound at 600 with height 100 gives height 594.
        val width = toolbar.width
        val toolbarY: Int = getAbsoluteY(toolbar)
        val y: Int = toolbarY + toolbar.height
        val bottomBoundY: Int = getAbsoluteY(bottomBound)
        val height: Int = (bottomBoundY + bottomBound.height) - y
        // An animation style of 0 shows the popup with no animation.
        volumePopupWindow.animationStyle = if (animated) R.style.dialog_animation_fade else 0
        // The popup is placed first and then resized, because it was built with no width or
        // height.
        volumePopupWindow.showAtLocation(toolbar, Gravity.TOP or Gravity.START, 0, y)
        volumePopupWindow.update(width, height)
    }

    private fun dismissPopup() { volumePopupWindow.dismiss() }

    private fun getAbsoluteY(view: View): Int {
        val location = IntArray(2)
        // getLocationOnScreen fills the array with x then y, so index 1 is the screen y.
        view.getLocationOnScreen(location)
        return location[1]
    }

    companion object {
        /**
         * Bundle key shared by onSaveInstanceState and onRestoreInstanceState.
         */
        private const val IS_DISTRIBUTION_OPEN_KEY = "isDistributionOpen"
    }

    /**
     * onDistributionOpened fires on every show. onDistributionClosed fires only on the hide path
     * that does not finish navigation.
     */
    interface Listener {
        fun onDistributionClosed()
        fun onDistributionOpened()
    }
}
