/*
 * Shows one camera full screen: a child fragment plays the stream, optional brightness, zoom and
 * pan/tilt controls send camera commands, and, when Control.isTablet() is false, the content is
 * rotated to follow device orientation. onCreate subscribes to view state to show or hide each
 * control, and onViewCreated builds the toolbar, adds the stream fragment and wires the controls.
 * Every control button reports to one shared listener, which maps the pressed button to a command
 * for the view model. Expanding a control schedules a posted Runnable that collapses all controls
 * three seconds after the last interaction. The rotation listener measures the container once at
 * first layout, then animates rotation, translation, size and the toolbar on each orientation
 * change.
 */
package com.selrono.controlapp.dev.cameras.fullscreen

import android.animation.ValueAnimator
import android.hardware.SensorManager
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.dev.cameras.CameraStreamType
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.core.data.SavantEntities.CameraEntity
import com.selrono.style.text.SavantFont
import com.selrono.uielements.ButtonColorSelectorDrawable
import com.selrono.uielements.SavantToolbar
import com.selrono.uielements.common.HorizontalExpandableView
import com.selrono.uielements.security.SecurityExpandableButton
import com.selrono.uielements.security.SecurityExpandableDirectionPad
import com.selrono.uielements.views.controls.SavantEventListener
import com.evrino.mvi.extensions.activityViewModel
import com.evrino.mvi.extensions.args
import kotlinx.android.synthetic.main.fragment_camera_fullscreen.view.*
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

class CameraFullScreenFragment : BaseFragment() {

    companion object {
        /**
         * Used for the container rotation and the size animation, and as the toolbar's start delay
         * when returning to portrait.
         */
        const val ANIMATION_DURATION_ROTATION = 500L
        const val ANIMATION_DURATION_SHORT = 250L

        /**
         * Milliseconds after an expansion or button release before every visible control collapses
         * again.
         */
        private const val CONTROL_HIDE_DELAY = 3000L
        /**
         * Hold time and repeat interval are passed to both the pan/tilt pad and the two expandable
         * buttons, so all controls repeat at the same rate.
         */
        private const val BUTTON_HOLD_TIME = 1000L
        private const val BUTTON_REPEAT_INTERVAL = 500L
    }

    private val viewModel: CameraFullScreenViewModel by activityViewModel()
    private val args: CameraFullScreenArgs by args()

    /**
     * Resolved on first read in addCameraStreamFragment; NONE mode takes no lock, so it must only
     * be read from one thread.
     */
    private val streamType by lazy(LazyThreadSafetyMode.NONE) {
        viewModel.streamModel.getCameraStreamTypeForFullscreen(args.entity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These callbacks call requireView(), which throws without a view, so they rely on being
        // delivered only while the view exists. Setting GONE also matters to
        // updateControlExpansion, which only touches VISIBLE controls.
        selectSubscribe(viewModel, CameraFullScreenViewState::panTiltControlEnabled) { visible ->
            requireView().panTiltPad.visibility = if (visible) View.VISIBLE else View.GONE
        }
        selectSubscribe(viewModel, CameraFullScreenViewState::brightnessControlEnabled) { visible ->
            requireView().brightnessControl.visibility = if (visible) View.VISIBLE else View.GONE
        }
        selectSubscribe(viewModel, CameraFullScreenViewState::zoomControlEnabled) { visible ->
            requireView().zoomControl.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camera_fullscreen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        background.disableHomeImage()
        setupToolbar()
        addCameraStreamFragment()
        setupButtonControls()

        // First access creates rotationHelper, whose init reads requireView().container, so it
        // must not be touched before the view exists.
        if (!Control.isTablet()) {
            rotationHelper.enable()
        }
    }

    override fun onStart() {
        super.onStart()
        // Re-enables the sensor when the fragment returns from stopped, since onViewCreated runs
        // only once per view.
        if (!Control.isTablet()) {
            rotationHelper.enable()
        }
    }

    override fun onStop() {
        // Sensor events are not needed while the fragment is not visible.
        if (!Control.isTablet()) {
            rotationHelper.disable()
        }
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes any pending collapse Runnable so it cannot run against a view that is being torn
        // down.
        cancelCloseControls()

        if (!Control.isTablet()) {
            rotationHelper.disable()
            // Stops the toolbar animation and the size animator whose update listener calls
            // requireView().
            rotationHelper.cancelAnimations()
        }
    }

    override fun onBackPressed(): Boolean {
        // Hands the same args back as the navigation result before the base class handles the back
        // press.
        nav.finishWithResult(args)
        return super.onBackPressed()
    }

    //region Controls

    private val closeControls = Runnable {
        updateControlExpansion()
    }

    /**
     * Cancelling first keeps at most one pending collapse, so each call restarts the full
     * three-second countdown. Without a view this does nothing.
     */
    private fun scheduleCloseControls() {
        cancelCloseControls()
        view?.postDelayed(closeControls, CONTROL_HIDE_DELAY)
    }

    private fun cancelCloseControls() {
        view?.removeCallbacks(closeControls)
    }

    /**
     * Maps the pressed sub-button to a camera command; any other view throws, so buttonListener
     * must only be attached to these three controls.
     */
    private fun sendCommandForView(view: View) {
        // Camera command ids understood by the view model
        val command = when (view) {
            requireView().brightnessControl.leftButton -> CameraEntity.EVENT_IRIS_CLOSED
            requireView().brightnessControl.rightButton -> CameraEntity.EVENT_IRIS_OPEN
            requireView().zoomControl.leftButton -> CameraEntity.EVENT_ZOOM_OUT
            requireView().zoomControl.rightButton -> CameraEntity.EVENT_ZOOM_IN
            requireView().panTiltPad.upButton -> CameraEntity.EVENT_TILT_UP
            requireView().panTiltPad.downButton -> CameraEntity.EVENT_TILT_DOWN
            requireView().panTiltPad.leftButton -> CameraEntity.EVENT_PAN_LEFT
            requireView().panTiltPad.rightButton -> CameraEntity.EVENT_PAN_RIGHT
            else -> throw IllegalArgumentException("Attempted to send command for unknown view: $view")
        }

        viewModel.sendCommand(command)
    }

    /**
     * Press stops the countdown so controls stay open while touched; release sends one command and
     * restarts the countdown; each hold event sends another command and keeps the countdown
     * stopped.
     */
    private val buttonListener = object : SavantEventListener {
        override fun onPress(view: View) {
            cancelCloseControls()
        }
        override fun onRelease(view: View) {
            sendCommandForView(view)
            scheduleCloseControls()
        }
        override fun onHold(view: View) {
            sendCommandForView(view)
            cancelCloseControls()
        }
    }

    /**
     * Only adds a stream fragment when there are no child fragments yet, so a restored child
     * fragment is not duplicated. Both MJPEG types use the MJPEG player, H264 its own, and any
     * other type throws.
     */
    private fun addCameraStreamFragment() {
        with(childFragmentManager) {
            if (fragments.size == 0) {
                val cameraStreamFragment = when(streamType) {
                    CameraStreamType.MJPEG, CameraStreamType.MJPEG_REMOTE -> MJPEGStreamFragment()
                    CameraStreamType.H264 -> H264StreamFragment()
                    else -> throw IllegalArgumentException("Unsupported stream type in full screen camera fragment $streamType")
                }

                // Passes the same args parcelable to the child under the "mvi:arg" key.
                cameraStreamFragment.arguments = Bundle().apply { putParcelable("mvi:arg", args) }

                childFragmentManager.beginTransaction()
                    .add(com.selrono.controlapp.pro.R.id.streamContainer, cameraStreamFragment)
                    .commit()
            }
        }
    }

    /**
     * When allowControls is false no control is configured and tapping the stream does nothing.
     */
    private fun setupButtonControls() {
        if (args.allowControls) {
            setupBrightnessControls()
            setupZoomControls()
            setupPanTiltPad()

            // Posting defers the unanimated collapse until the view's message queue runs, after
            // this setup has finished.
            view?.post {
                requireView().panTiltPad.setState(SecurityExpandableDirectionPad.State.SHRINKED, false)
                requireView().brightnessControl.setState(HorizontalExpandableView.State.SHRINKED, false)
                requireView().zoomControl.setState(HorizontalExpandableView.State.SHRINKED, false)
            }

            // Tapping the stream collapses every visible control.
            requireView().streamContainer.setOnClickListener {
                updateControlExpansion()
            }
        }
    }

    /**
     * Any toolbar item click, including the left down icon, closes the screen with args as the
     * result; zone is the small title and name the main title.
     */
    private fun setupToolbar() {
        requireView().toolbar.apply {
            withLeftIcon(R.drawable.ic_action_bar_down_48, true)
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(v: View, type: SavantToolbar.ButtonType) {
                    nav.finishWithResult(args)
                }
            })
            withSurTitle(args.entity.zone)
            withTitle(args.entity.name)
        }
    }

    /**
     * Callers set at most one flag, expanding that control and shrinking the others with
     * animation. Example: zoom = true shrinks brightness and the pad, expands zoom and schedules a
     * collapse in 3000 ms. With all flags false everything shrinks and no collapse is scheduled.
     */
    private fun updateControlExpansion(
            direction: Boolean = false,
            zoom: Boolean = false,
            brightness: Boolean = false) {
        if (requireView().brightnessControl.visibility == View.VISIBLE) {
            val brightnessState = if (brightness) HorizontalExpandableView.State.EXPANDED else HorizontalExpandableView.State.SHRINKED
            requireView().brightnessControl.setState(brightnessState, true)
        }

        if (requireView().zoomControl.visibility == View.VISIBLE) {
            val zoomState = if (zoom) HorizontalExpandableView.State.EXPANDED else HorizontalExpandableView.State.SHRINKED
            requireView().zoomControl.setState(zoomState, true)
        }

        if (requireView().panTiltPad.visibility == View.VISIBLE) {
            val directionPadState = if (direction) SecurityExpandableDirectionPad.State.EXPANDED else SecurityExpandableDirectionPad.State.SHRINKED
            requireView().panTiltPad.setState(directionPadState, true)
        }

        if (direction || zoom || brightness) {
            scheduleCloseControls()
        }
    }

    /**
     * Arrow buttons animate between the shrinked and expanded size and padding, and their touch
     * padding equals the shrinked arrow size. Tapping the pad itself expands it and collapses the
     * other controls.
     */
    private fun setupPanTiltPad() {
        val contentColor = ContextCompat.getColor(requireContext(), R.color.color04shade01)
        val upIcon = ContextCompat.getDrawable(requireContext(), R.drawable.pan_tilt_up_white48px)
        val downIcon = ContextCompat.getDrawable(requireContext(), R.drawable.pan_tilt_down_white48px)
        val leftIcon = ContextCompat.getDrawable(requireContext(), R.drawable.pan_tilt_left_white48px)
        val rightIcon = ContextCompat.getDrawable(requireContext(), R.drawable.pan_tilt_right_white48px)

        val buttonSize = resources.getDimensionPixelSize(R.dimen.security_camera_expandable_control_button_size)
        val buttonExpandedSize = resources.getDimensionPixelSize(R.dimen.security_camera_direction_pad_arrow_expanded_size)
        val buttonShrinkedSize = resources.getDimensionPixelSize(R.dimen.security_camera_direction_pad_arrow_shrinked_size)
        val buttonExpandedPadding = resources.getDimensionPixelSize(R.dimen.security_camera_direction_pad_arrow_expanded_padding)
        val buttonShrinkedPadding = resources.getDimensionPixelSize(R.dimen.security_camera_direction_pad_arrow_shrinked_padding)

        requireView().panTiltPad.apply {
            setButtonIcons(ButtonColorSelectorDrawable(upIcon, contentColor),
                    ButtonColorSelectorDrawable(downIcon, contentColor),
                    ButtonColorSelectorDrawable(leftIcon, contentColor),
                    ButtonColorSelectorDrawable(rightIcon, contentColor))
            setPadMinSize(buttonSize, buttonSize)
            setButtonMinMaxPadding(buttonShrinkedPadding, buttonExpandedPadding)
            setButtonMinMaxSize(buttonShrinkedSize, buttonExpandedSize)
            setButtonTouchPadding(buttonShrinkedSize)

            setAnimationDuration(ANIMATION_DURATION_SHORT.toInt())
            setRepeatInterval(BUTTON_REPEAT_INTERVAL)
            setHoldTime(BUTTON_HOLD_TIME)

            setOrigin(SecurityExpandableDirectionPad.Origin.BOTTOM_RIGHT)

            setPadEventListener(object : SecurityExpandableDirectionPad.PadEventListener {
                override fun onDirectionPadClicked(directionPad: SecurityExpandableDirectionPad) {
                    updateControlExpansion(direction = true)
                }
            })

            setSavantEventListener(buttonListener)
        }
    }

    /**
     * Shared setup for the brightness and zoom buttons: the left button shows the minus icon and
     * the right the plus icon, which sendCommandForView maps to iris closed/open and zoom out/in.
     * Every button reports to buttonListener.
     */
    private fun setupExpandableButtonDefaults(button: SecurityExpandableButton) {
        val contentColor = ContextCompat.getColor(requireContext(), R.color.color04shade01)
        val minusIcon = ContextCompat.getDrawable(requireContext(), R.drawable.security_brightness_minus_white24px)
        val plusIcon = ContextCompat.getDrawable(requireContext(), R.drawable.security_brightness_plus_white24px)

        button.apply {
            setLabelColor(ContextCompat.getColor(requireContext(), R.color.color01shade01))
            setLabelSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.h9))
            setLabelFont(SavantFont.regular)

            setButtonSize(resources.getDimensionPixelSize(R.dimen.security_camera_expandable_control_button_size))
            setButtonPadding(resources.getDimensionPixelSize(R.dimen.security_camera_expandable_control_button_padding))

            setState(HorizontalExpandableView.State.SHRINKED, false)
            setAnimationDuration(0, ANIMATION_DURATION_SHORT.toInt())
            setHoldTime(BUTTON_HOLD_TIME)
            setRepeatInterval(BUTTON_REPEAT_INTERVAL)
            setSendReleaseAfterHold(true)

            setLeftButtonIcon(ButtonColorSelectorDrawable(minusIcon, contentColor))
            setRightButtonIcon(ButtonColorSelectorDrawable(plusIcon, contentColor))

            setButtonPadding(resources.getDimensionPixelSize(R.dimen.security_camera_expandable_control_button_padding))

            setSavantEventListener(buttonListener)
        }
    }

    /**
     * Icon click expands brightness and shrinks the rest; label click collapses everything.
     */
    private fun setupBrightnessControls() {
        setupExpandableButtonDefaults(requireView().brightnessControl)

        requireView().brightnessControl.apply {
            setLabel(getString(R.string.brightness).toUpperCase(Locale.getDefault()))
            setMainButtonIcon(ContextCompat.getDrawable(requireContext(), R.drawable.security_brightness_white24px))
            setButtonEventListener(object : SecurityExpandableButton.ButtonEventListener {
                override fun onIconButtonClicked(view: ImageView) {
                    updateControlExpansion(brightness = true)
                }

                override fun onLabelClicked(view: TextView) {
                    updateControlExpansion()
                }
            })
        }
    }

    /**
     * Same pattern as brightness: icon click expands zoom, label click collapses all controls.
     */
    private fun setupZoomControls() {
        setupExpandableButtonDefaults(requireView().zoomControl)

        requireView().zoomControl.apply {
            setLabel(getString(R.string.action_zoom).toUpperCase(Locale.getDefault()))
            setMainButtonIcon(ContextCompat.getDrawable(requireContext(), R.drawable.security_camera_search_white24px))
            setButtonEventListener(object : SecurityExpandableButton.ButtonEventListener {
                override fun onIconButtonClicked(view: ImageView) {
                    updateControlExpansion(zoom = true)
                }

                override fun onLabelClicked(view: TextView) {
                    updateControlExpansion()
                }
            })
        }
    }

    //endregion

    //region Rotation

    private val rotationHelper by lazy(LazyThreadSafetyMode.NONE) {
        // Created lazily on first use, so it is built at most once per fragment instance.
        object : OrientationEventListener(requireContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            /**
             * Rotation in degrees currently targeted by the container; 0 means portrait.
             */
            private var targetRotation = 0f
            /**
             * Stay -1 until the first layout is measured, and onOrientationChanged ignores events
             * until then.
             */
            private var portraitWidth = -1
            private var portraitHeight = -1
            /**
             * Drives only the fraction 0..1; its update listener is replaced on every rotation so
             * it always interpolates toward the latest size.
             */
            private val sizeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = ANIMATION_DURATION_ROTATION
                interpolator = FastOutSlowInInterpolator()
            }

            /**
             * Records the container size from the first global layout as the portrait size, then
             * removes itself so later resized layouts do not overwrite it.
             */
            init {
                with(requireView().container) {
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            portraitWidth = requireView().container.width
                            portraitHeight = requireView().container.height
                            requireView().container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    })
                }
            }

            /**
             * Maps the sensor angle to a target: 0–45 or above 315 is 0, 46–180 is -90, 181–315 is
             * 90. Example: 100 gives -90 and 270 gives 90; -1 (orientation unknown) falls to else
             * and keeps the current target.
             */
            override fun onOrientationChanged(orientation: Int) {
                if (portraitHeight == -1 || portraitWidth == -1) return

                val mNewTargetRotation = when {
                    (orientation >= 0 && orientation <= 45) || orientation > 315 -> 0f
                    (orientation >= 45 && orientation <= 180) -> -90f
                    (orientation >= 180 && orientation <= 315) -> 90f
                    else -> targetRotation
                }

                // Acting only on a change avoids restarting the animations for every sensor event
                // within the same range.
                if (mNewTargetRotation != targetRotation) {
                    val isPortrait = mNewTargetRotation == 0f

                    // Landscape swaps the longer side into width. Example: portrait 1080x1920
                    // gives 1920x1080 with translation (-420, 420), which moves the resized view's
                    // centre from (960, 540) back to (540, 960) so it rotates about the same
                    // point.
                    val newWidth = if (isPortrait) Math.min(portraitWidth, portraitHeight) else Math.max(portraitWidth, portraitHeight)
                    val newHeight = if (isPortrait) Math.max(portraitWidth, portraitHeight) else Math.min(portraitWidth, portraitHeight)
                    val newTranslateX = if (isPortrait) 0f else ((portraitWidth - portraitHeight) / 2f)
                    val newTranslateY = if (isPortrait) 0f else ((portraitHeight - portraitWidth) / 2f)

                    // Slide the toolbar back in for portrait, out otherwise
                    animateToolbar(isPortrait, if (isPortrait) ANIMATION_DURATION_ROTATION else 0)

                    // In landscape the container waits ANIMATION_DURATION_SHORT so the toolbar
                    // slides out first; in portrait it starts at once and the toolbar returns
                    // after the rotation.
                    requireView().container.animate()
                            .rotation(mNewTargetRotation)
                            .translationX(newTranslateX)
                            .translationY(newTranslateY)
                            .setStartDelay(if (isPortrait) 0 else ANIMATION_DURATION_SHORT)
                            .setDuration(ANIMATION_DURATION_ROTATION)
                            .start()

                    // Animate the size change of the image
                    val initialWidth = requireView().container.width
                    // Starting from the current size, which may be mid-animation, lets a reversed
                    // rotation continue smoothly from where it is.
                    val initialHeight = requireView().container.height
                    with(sizeAnimator) {
                        // Cancelling before replacing the listener stops the previous rotation's
                        // size updates from fighting this one.
                        cancel()
                        startDelay = if (isPortrait) 0 else ANIMATION_DURATION_SHORT
                        removeAllUpdateListeners()
                        // Each frame linearly interpolates the size; from width 1080 to 1920 at
                        // fraction 0.5 the width is 1500. Reassigning layoutParams makes the
                        // container lay out at the new size.
                        addUpdateListener {
                            val width = initialWidth + (newWidth - initialWidth) * animatedFraction
                            val height = initialHeight + (newHeight - initialHeight) * animatedFraction
                            with(requireView().container) {
                                val layoutParams = layoutParams
                                layoutParams.width = width.toInt()
                                layoutParams.height = height.toInt()
                                this.layoutParams = layoutParams
                            }
                        }
                        start()
                    }

                    // Stored only after starting the animations, so the next event compares
                    // against this target.
                    targetRotation = mNewTargetRotation
                }
            }

            /**
             * In landscape the toolbar moves up by its own height, off the top edge; in portrait
             * it returns to zero offset.
             */
            private fun animateToolbar(isPortrait: Boolean, startDelay: Long) {
                val ty = if (isPortrait) 0f else -requireView().toolbar.height.toFloat()

                requireView().toolbar.animate()
                        .translationY(ty)
                        .setStartDelay(startDelay)
                        .setDuration(ANIMATION_DURATION_SHORT)
                        .setInterpolator(FastOutSlowInInterpolator())
                        .start()
            }

            /**
             * Called from onDestroyView to stop the toolbar animation and the size animator.
             */
            fun cancelAnimations() {
                requireView().toolbar.animate().cancel()
                sizeAnimator.cancel()
            }
        }
    }

    //endregion
}
