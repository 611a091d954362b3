/*
 * Shows the current track and disc numbers of a CD service and sends open, close, skip and disc
 * up/down commands. onViewCreated wires the open and close labels, then initializeControlPanel
 * hides any track or disc group that has neither direction in validCommandStrings and attaches
 * touch listeners that send a command on release and play a HadoukenView swipe. The fragment is
 * registered on Savant.bus from onResume to onPause. On resume it also reposts cached values of
 * the states from getStates as ContentStateEvent on SavantBus.shared, and onContentStateEvent
 * writes matching track or disc values into the labels.
 */
package com.selrono.controlapp.services.av.cd

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.selrono.Savant
import com.selrono.control.events.SavantBus
import com.selrono.control.events.states.content.ContentStateEvent
import com.selrono.controlapp.R
import com.selrono.controlapp.services.av.AVControllerFragment
import com.selrono.controlapp.services.requests.AVRequests
import com.selrono.controlapp.services.requests.Request
import com.selrono.core.connection.SavantMessages
import com.selrono.style.text.SavantFontTextView
import com.selrono.uielements.gesturepad.HadoukenView
import com.squareup.otto.Subscribe

class CDNavigationFragment : AVControllerFragment() {
    companion object {
        const val CURRENT_TRACK = "CurrentTrack"
        /**
         * CURRENT_DISC and CURRENT_DISK are both requested in getStates and both route to
         * setCurrentDisc, so whichever name the service reports fills the disc label.
         */
        const val CURRENT_DISC = "CurrentDiscNumber"
        const val CURRENT_DISK = "CurrentDiskNumber"
    }

    override fun isSavantObserver(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_cd_navigation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ?. skips wiring when the layout lacks this label, and a null from getRequest leaves
        // the tap doing nothing.
        requireView().findViewById<SavantFontTextView>(R.id.openAVTextView)?.setOnClickListener {
            AVRequests.OPEN.getRequest(currentService)?.run {
                sendButtonCommand(this)
            }
        }

        requireView().findViewById<SavantFontTextView>(R.id.closeAVTextView)?.setOnClickListener {
            AVRequests.CLOSE.getRequest(currentService)?.run {
                sendButtonCommand(this)
            }
        }

        initializeControlPanel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Registration here is paired with unregister in onPause, so state events only update
        // labels while the fragment is resumed.
        Savant.bus.register(this)

        // Runs after registering and reposts values that are already cached, so no new state
        // change is needed to produce these events.
        updateCachedContentStates()
    }

    /**
     * A state name without a cached value is skipped; each of the rest is wrapped in its own
     * StateUpdate and posted, so an empty set from getStates posts nothing.
     */
    private fun updateCachedContentStates() {
        getStates().forEach { state ->
            Savant.states.getContentStateValue(state)?.let {
                val update = SavantMessages.StateUpdate()
                update.state = state
                update.value = it
                SavantBus.shared.post(ContentStateEvent(update))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Savant.bus.unregister(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_cd_navigation
    }

    override fun setUpListeners() {}

    /**
     * Reveals the track label and writes the number; %01d only sets a minimum width of one, so 7
     * shows as 7 and 12 as 12. The text appearance is reapplied on every update.
     */
    private fun setCurrentTrack(value: Int) {
        requireView().findViewById<SavantFontTextView>(R.id.trackLabel).visibility = View.VISIBLE
        requireView().findViewById<SavantFontTextView>(R.id.trackNumberText).run {
            text = String.format("%01d", value)
        }
        requireView().findViewById<SavantFontTextView>(R.id.trackNumberText).setTextAppearance(activity, R.style.TextAppearance_Subhead1)
    }

    private fun setCurrentDisc(value: Int) {
        requireView().findViewById<SavantFontTextView>(R.id.discLabel).visibility = View.VISIBLE
        requireView().findViewById<SavantFontTextView>(R.id.discNumberText).run {
            text = String.format("%01d", value)
        }
        requireView().findViewById<SavantFontTextView>(R.id.discNumberText).setTextAppearance(activity, R.style.TextAppearance_Subhead1)
    }

    /**
     * When Savant.control.data is present, the three names go to getStateStrings with
     * currentService, and the return inside run leaves getStates with that result; otherwise the
     * empty set is returned.
     */
    override fun getStates(): Set<String> {
        val states: MutableSet<String> = HashSet()
        Savant.control.data?.run {
            states.add(CURRENT_TRACK)
            states.add(CURRENT_DISC)
            states.add(CURRENT_DISK)
            return getStateStrings(currentService, states)
        }

        return states
    }

    @Subscribe
    fun onContentStateEvent(event: ContentStateEvent) {
        // Events whose scope differs from currentService.stateScope are ignored, as are events
        // with no state name and names other than the three constants.
        val scope = SavantMessages.getStateScope(event.state)
        if (TextUtils.equals(scope, currentService.stateScope)) {
            val stateName = SavantMessages.getStateName(event.state) ?: return
            val value = SavantMessages.getIntValue(event.value)
            when (stateName) {
                CURRENT_TRACK -> setCurrentTrack(value)
                CURRENT_DISC, CURRENT_DISK -> setCurrentDisc(value)
            }
        }
    }

    private fun initializeControlPanel() {

        // The typed val and the run block look up the same id, so the view configured by
        // setUpSwipeAnimation is the one later passed to the button listeners.
        val trackAnimationView: HadoukenView = requireView().findViewById(R.id.trackAnimation)
        requireView().findViewById<HadoukenView>(R.id.trackAnimation).run {
            setUpSwipeAnimation(this)
        }

        val diskAnimationView: HadoukenView = requireView().findViewById(R.id.diskAnimation)
        requireView().findViewById<HadoukenView>(R.id.diskAnimation).run {
            setUpSwipeAnimation(this)
        }

        // A group stays visible when either direction is valid: with only DISC_UP valid, the disc
        // group shows and setupButtonListener hides diskDown.
        val hasDiscControls = (validCommandStrings.contains(AVRequests.DISC_UP.request)
                || validCommandStrings.contains(AVRequests.DISC_DOWN.request))
        val hasTrackControls = (validCommandStrings.contains(AVRequests.SKIP_UP.request)
                || validCommandStrings.contains(AVRequests.SKIP_DOWN.request))

        requireView().findViewById<View>(R.id.discGroup).run {
            visibility = (if (hasDiscControls) View.VISIBLE else View.GONE)
        }

        requireView().findViewById<View>(R.id.trackGroup).run {
            visibility = (if (hasTrackControls) View.VISIBLE else View.GONE)
        }

        // A null request leaves the button as the layout defines it, with no listener.
        AVRequests.SKIP_UP.getRequest(currentService)?.run {
            val upButton: ImageButton = requireView().findViewById(R.id.trackUp)
            setupButtonListener(trackAnimationView, upButton, this)
        }
        AVRequests.SKIP_DOWN.getRequest(currentService)?.run {
            val downButton: ImageButton = requireView().findViewById(R.id.trackDown)
            setupButtonListener(trackAnimationView, downButton, this)
        }
        AVRequests.DISC_UP.getRequest(currentService)?.run {
            val upButton: ImageButton = requireView().findViewById(R.id.diskUp)
            setupButtonListener(diskAnimationView, upButton, this)
        }
        AVRequests.DISC_DOWN.getRequest(currentService)?.run {
            val downButton: ImageButton = requireView().findViewById(R.id.diskDown)
            setupButtonListener(diskAnimationView, downButton, this)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupButtonListener(swipeAnimationView: HadoukenView, button: ImageButton, command: Request) {
        // A command missing from validCommandStrings gets its button hidden instead of a listener.
        if (validCommandStrings.contains(command.request)) {
            button.setOnTouchListener { _, event ->
                if ((event != null) && (event.action == MotionEvent.ACTION_UP)) {
                    sendButtonCommand(command)
                    swipeAnimationView.startAnimation(getOriginPosition(button))
                } else {
                    swipeAnimationView.stopAllAnimations()
                }
                true
            }
        } else {
            button.visibility = View.GONE
        }
    }

    private fun setUpSwipeAnimation(swipeAnimationView: HadoukenView) {
        swipeAnimationView.run {
            setColors(ContextCompat.getColor(context, R.color.color01shade06),
                ContextCompat.getColor(context, R.color.color01shade03))
            // The swipe is drawn at quarter opacity with no outer circle and uniform speed,
            // starting from a center radius taken from resources.
            alpha = .25f
            setOuterCirclePercent(0f)
            setDuration(600)
            setUniformAnimationSpeed(true)
            setCenterStartingRadius(resources.getDimensionPixelSize(R.dimen.gesture_pad_center_animation_starting_radius))
        }
    }

    /**
     * Up button ids start the swipe from BOTTOM, down ids from TOP, and any other id from CENTER;
     * the ids are compared against the com.selrono.controlapp.pro.R class.
     */
    private fun getOriginPosition(button: ImageButton): HadoukenView.OriginPosition {
        return when {
            button.id == com.selrono.controlapp.pro.R.id.trackUp || button.id == com.selrono.controlapp.pro.R.id.diskUp -> {
                HadoukenView.OriginPosition.BOTTOM
            }
            button.id == com.selrono.controlapp.pro.R.id.trackDown || button.id == com.selrono.controlapp.pro.R.id.diskDown -> {
                HadoukenView.OriginPosition.TOP
            }
            else -> {
                HadoukenView.OriginPosition.CENTER
            }
        }
    }
}
