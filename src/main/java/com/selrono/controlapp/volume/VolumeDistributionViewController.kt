/*
 * Runs a master volume control and a popup drawer that lists per-item volumes. View model state
 * comes in through selectSubscribe and drives the adapter and the master view's mode, icon and
 * seek bar. User input from the seek bar, master buttons and drawer rows goes back to the view
 * model, and most master input also calls show. The drawer is a PopupWindow that fills the
 * vertical gap between a top bound view and the master view, and a Handler runnable hides it after
 * an idle timeout that row actions restart.
 */
package com.selrono.controlapp.volume

import android.content.Context
import android.os.Handler
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.volume.view.SavantMasterVolumeButtonsListener
import com.selrono.controlapp.volume.view.SavantMasterVolumeView
import com.selrono.data.volume.VolumeType
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.evrino.mvi.views.BaseViewController
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.master_volume_drawer.view.volumeRecyclerView

/**
 * The listener is optional; when it is null, open and close still happen but no callbacks fire.
 */
class VolumeDistributionViewController(
    private val masterVolumeView: SavantMasterVolumeView,
    private val volumeDrawerTopBound: View,
    private val viewModel: VolumeDistributionViewModel,
    private val listener: Listener? = null
) : BaseViewController() {

    /**
     * Each row action is forwarded with the row's room id and active service. Every action except
     * button release restarts the auto-dismiss timer, so the drawer stays open while it is in use.
     */
    private val musicAdapter = VolumeDistributionAdapter(
        lifecycleOwner = this,
        listener = object : OnDistributedVolumeListener {
            override fun onMutePressed(item: VolumeDistributionListItem, muteStatus: Boolean) {
                viewModel.setMuteState(item.room.id, item.activeService, muteStatus)
                startAutoDismissTimer()
            }

            override fun onVolumeIncremented(item: VolumeDistributionListItem) {
                viewModel.incrementVolume(item.activeService)
                startAutoDismissTimer()
            }

            override fun onVolumeDecremented(item: VolumeDistributionListItem) {
                viewModel.decrementVolume(item.activeService)
                startAutoDismissTimer()
            }

            override fun onVolumeChanged(item: VolumeDistributionListItem, volumeLevel: Int) {
                viewModel.setDiscreteVolume(item.room.id, item.activeService, volumeLevel)
                startAutoDismissTimer()
            }

            // This only stops the repeat and does not restart the timer, so the timeout still
            // counts from the last press.
            override fun onRelativeButtonReleased(item: VolumeDistributionListItem) {
                viewModel.repeatStop(item.activeService)
            }
        }
    )

    private val context: Context = masterVolumeView.context
    /**
     * The drawer is inflated with no parent because the PopupWindow, not a view hierarchy, holds
     * it.
     */
    private val volumeDrawer: View = LayoutInflater.from(context).inflate(R.layout.master_volume_drawer, null, false)
    private val volumePopupWindow: PopupWindow = PopupWindow(volumeDrawer)

    /**
     * Handler() binds to the looper of the thread that builds this controller, so construction has
     * to happen on a looper thread.
     */
    private var handler: Handler? = Handler()
    /**
     * The runnable calls hide rather than dismissPopup, so the background animation, the listener
     * and isVolumeOpen are also reset on timeout.
     */
    private val autoDismissVolumeRunnable = Runnable { hide() }
    var isVolumeOpen = false
        private set

    private val gestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
        // Dismiss menu if user taps outside of the recycler view
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // findChildViewUnder returns null when the tap lands on no row, for example the empty
            // space past the last row.
            val clickedOutside = volumeDrawer.volumeRecyclerView.findChildViewUnder(e.x, e.y) == null
            if (clickedOutside) {
                hide()
                return true
            }
            return false
        }
    })

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block must stay
     * below gestureDetector and musicAdapter, which setupRecyclerView and setupSubscriptions use.
     */
    init {
        setupSubscriptions()
        setupRecyclerView()
        setupListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the pending runnable keeps hide from firing after the view is destroyed.
        dismissPopup()
        handler?.removeCallbacks(autoDismissVolumeRunnable)
    }

    /**
     * Show the volume Drawer
     */
    fun show() {
        // The drawer opens only with two or more items. With zero or one item, show does nothing
        // at all, not even start the timer.
        withState(viewModel) { state ->
            if (state.items.size > 1) {
                isVolumeOpen = true
                masterVolumeView.animateBackground(true)
                // Each call restarts the timeout, so repeated master changes keep the drawer up
                // for another full duration.
                startAutoDismissTimer()
                listener?.onVolumeDistributionOpened()
                showPopup()
            }
        }
    }

    /**
     * The teardown runs unconditionally, so calling hide while closed still calls
     * onVolumeDistributionClosed.
     */
    fun hide() {
        handler?.removeCallbacks(autoDismissVolumeRunnable)
        masterVolumeView.animateBackground(false)
        listener?.onVolumeDistributionClosed()
        dismissPopup()
        isVolumeOpen = false
    }

    private fun setupSubscriptions() {
        selectSubscribe(
            viewModel,
            VolumeDistributionViewState::items
        ) { items ->
            musicAdapter.updateData(items)
        }

        selectSubscribe(
            viewModel,
            VolumeDistributionViewState::masterVolumeType,
            ::updateMasterVolumeType
        )

        // The mute icon depends on three fields, so it re-renders whenever any one of them
        // changes.
        selectSubscribe(
            viewModel,
            VolumeDistributionViewState::masterVolumeMuteState,
            VolumeDistributionViewState::masterVolumeType,
            VolumeDistributionViewState::masterVolumeLevel
        ) { isMuted, volumeType, averageVolume ->
            updateMasterVolumeMuteState(isMuted, volumeType, averageVolume)
        }

        selectSubscribe(
            viewModel,
            VolumeDistributionViewState::masterVolumeLevel
        ) { volume ->
            updateMasterVolumeSeekBar(volume)
        }
    }

    private fun setupRecyclerView() {
        volumeDrawer.volumeRecyclerView.apply {
            // reverseLayout is true, so the first item is laid out at the bottom, next to the
            // master view, and later items stack upward.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
            adapter = musicAdapter

            addItemDecoration(
                SimpleDividerItemDecoration(
                    context = context,
                    colorRes = R.color.color01shade06,
                    thicknessRes = R.dimen.row00025,
                    drawAfterLast = true
                )
            )
            addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    // This returns true only for a single tap outside every row, which claims that
                    // event. All other events return false and reach the rows normally.
                    return gestureDetector.onTouchEvent(e)
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                    // Not needed for this interceptor.
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                    // No-op
                }
            })
        }
    }

    private fun setupListeners() {
        // show is called on every value change during a drag, which keeps restarting the timeout.
        masterVolumeView.seekBarListener = (
            VolumeSeekBarListener(
                lifecycleOwner = this,
                valueListener = { progress ->
                    viewModel.proportionallyChangeVolumes(progress)
                    show()
                },
                startListener = { progress ->
                    viewModel.updateStartVolumeStates(progress)
                },
                stopListener = {
                    viewModel.masterRepeatStop()
                },
                singleTapListener = { delta ->
                    when (delta) {
                        // Each tap is sent to the view model before show, so the drawer opens even
                        // for NO_CHANGE.
                        SingleTapDelta.INCREMENT -> viewModel.incrementMasterVolume()
                        SingleTapDelta.DECREMENT -> viewModel.decrementMasterVolume()
                        SingleTapDelta.NO_CHANGE -> {
                            /* No-op */
                        }
                    }
                    show()
                },
                longPressListener = {
                    show()
                }
            )
        )

        masterVolumeView.masterVolumeButtonsListener = (
            object : SavantMasterVolumeButtonsListener {
                // Mute toggles without opening the drawer, unlike the increment and decrement
                // buttons.
                override fun onMasterMutePressed() {
                    viewModel.toggleMasterMute()
                }

                override fun onMasterVolumeIncrementPressed() {
                    viewModel.incrementMasterVolume()
                    show()
                }

                override fun onMasterVolumeDecrementPressed() {
                    viewModel.decrementMasterVolume()
                    show()
                }
            }
        )
    }

    private fun updateMasterVolumeType(type: VolumeType) {
        // Any other VolumeType leaves the master view as it was.
        when (type) {
            VolumeType.RELATIVE -> {
                masterVolumeView.showRelativeVolume()
            }
            VolumeType.DISCRETE -> {
                masterVolumeView.showDiscreteVolume()
            }
            else -> {
                // Not Available
            }
        }
    }

    private fun updateMasterVolumeMuteState(isMuted: Boolean, volumeType: VolumeType, averageVolume: Int) {
        when (volumeType) {
            VolumeType.RELATIVE -> {
                if (isMuted) {
                    masterVolumeView.showMutedIcon()
                } else {
                    masterVolumeView.showVolumeIcon()
                }
            }
            VolumeType.DISCRETE -> {
                // In discrete mode, being muted or having an average of 0 shows the muted icon and
                // tints the bar. An average of 30 shows the low icon and 50 or more shows the
                // normal icon, and both clear the tint. Relative mode ignores the level.
                if (isMuted || averageVolume == 0) {
                    masterVolumeView.showMutedIcon()
                    masterVolumeView.setSeekBarTint()
                } else {
                    if (averageVolume < 50) {
                        masterVolumeView.showLowVolumeIcon()
                    } else {
                        masterVolumeView.showVolumeIcon()
                    }
                    masterVolumeView.clearSeekBarTint()
                }
            }
            else -> {
                // Not Available
            }
        }
    }

    private fun updateMasterVolumeSeekBar(volume: Int) {
        masterVolumeView.updateProgress(volume)
    }

    // AutoDismiss
    private fun startAutoDismissTimer() {
        // Removing before posting keeps at most one pending hide, which runs
        // VOLUME_DRAWER_OPEN_DURATION after the most recent call.
        handler?.removeCallbacks(autoDismissVolumeRunnable)
        handler?.postDelayed(autoDismissVolumeRunnable, VOLUME_DRAWER_OPEN_DURATION)
    }

    private fun showPopup() {
        val width: Int = masterVolumeView.width
        // Example: a top bound at screen y 100 with height 60 gives startY 160; with the master
        // view at y 900, the height is 740.
        val startY: Int = volumeDrawerTopBound.getAbsoluteY() + volumeDrawerTopBound.height
        val height: Int = (masterVolumeView.getAbsoluteY() - startY)

        volumePopupWindow.apply {
            animationStyle = R.style.dialog_animation_fade
            // The window is built with no size, so update applies the computed width and height
            // once it is showing.
            showAtLocation(masterVolumeView, Gravity.TOP or Gravity.START, 0, startY)
            update(width, height)
        }
    }

    private fun dismissPopup() {
        volumePopupWindow.dismiss()
    }

    private fun View.getAbsoluteY(): Int {
        val outLocation = IntArray(2)
        getLocationOnScreen(outLocation)
        // getLocationOnScreen fills index 0 with x and index 1 with y.
        return outLocation[1]
    }

    /**
     * onVolumeDistributionOpened is called from show only when the item count allows opening.
     * onVolumeDistributionClosed is called on every hide.
     */
    interface Listener {
        fun onVolumeDistributionOpened()
        fun onVolumeDistributionClosed()
    }

    companion object {
        /**
         * The value is in milliseconds, as postDelayed expects.
         */
        const val VOLUME_DRAWER_OPEN_DURATION = 5000L
    }
}
