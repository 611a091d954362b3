/*
 * Hosts the tab pages for a CD service and shows the disc's elapsed play time above them. On
 * resume it registers with the bus and posts the cached values of its states as content events.
 * onContentStateEvent keeps the hour, minute and second parts for the current service's scope, and
 * updateElapsedTime shows them once all three are known. Tablets get one combined tab, while
 * phones get a navigation tab plus transport and number pad tabs only when the presenter finds
 * commands for them. Showing the volume layer fades the content and time out and hides phone tabs,
 * and dismissing it reverses this.
 */
package com.selrono.controlapp.services.av.cd

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.selrono.Savant
import com.selrono.control.events.SavantBus
import com.selrono.control.events.states.content.ContentStateEvent
import com.selrono.controlapp.R
import com.selrono.controlapp.nowplaying.volume.AVVolumeViewController
import com.selrono.controlapp.nowplaying.volume.BaseVolumeViewController
import com.selrono.controlapp.nowplaying.volume.VolumeViewController
import com.selrono.controlapp.services.av.AVServicesTabHost
import com.selrono.controlapp.services.requests.RequestOption
import com.selrono.core.connection.SavantMessages
import com.selrono.core.state.StateManager
import com.selrono.elements.fragments.SavantServiceFragment
import com.selrono.style.text.SavantFontTextView
import com.squareup.otto.Subscribe
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(CDTabHostPresenter::class)
class CDTabHostFragment : AVServicesTabHost<CDTabHostPresenter>(), StateManager.ContentStateProvider {

    /**
     * Last received hour, minute and second parts. Each stays null until its first value arrives,
     * and updateElapsedTime writes it back padded to two digits.
     */
    private var hourString: String? = null
    private var minuteString: String? = null
    private var secondString: String? = null
    override var viewHostFragment: SavantServiceFragment? = CDNavigationFragment()

    /**
     * Looked up on every access through requireView, so it throws if used before the view exists
     * or after it is destroyed.
     */
    private val elapsedTimeText: SavantFontTextView
        get() = requireView().findViewById<View>(R.id.cdTime) as SavantFontTextView

    /**
     * Includes the service's state scope, so each CD service gets its own host name. With no
     * service, the name ends in "null".
     */
    override val hostName: String
        get() = TAG + "." + currentService?.stateScope

    override val startingTab: String
        get() = if (!isTablet) {
            CHANNELSELECT_TAB
        } else {
            COMBO_TAB
        }

    override fun getVolumeContainerId(): Int
        = com.selrono.controlapp.pro.R.id.volumeContainer

    override fun getVolumeSlidingLayerId(): Int
        = R.id.volumeSlidingLayer

    override fun getGridFragmentId(): Int
        = 0

    override fun getDiscreteVolumeId(): Int
        = R.id.discreteVolume

    override fun getRelativeVolumeId(): Int
        = com.selrono.controlapp.pro.R.id.relativeVolume

    override fun getLayoutResource(): Int
        = R.layout.fragment_cd_tabhost

    override fun getDefaultCustomButtonCommands(): List<RequestOption>?
        = null

    override fun getOverflowEnabled(): Boolean
        = true

    override fun getParentContainerId(): Int
        = R.id.cdTransportsParentContainer

    override fun getUnusableDynamicCommands(): Set<RequestOption>?
        = null

    /**
     * Copies the fragment's current service into the presenter on each call, so the command checks
     * in setUpTabs use this fragment's service. The presenter still caches its valid command list
     * on first use.
     */
    override fun getPresenter(): CDTabHostPresenter {
        return super.getPresenter().apply {
            currentService = this@CDTabHostFragment.currentService
        }
    }

    override fun getVolumeViewController(eventListener: BaseVolumeViewController.EventListener): VolumeViewController {
        return AVVolumeViewController(eventListener)
    }

    /**
     * The elapsed time label fades to alpha 0 over 250 ms along with the content, and phone tabs
     * are hidden so the volume layer has the screen.
     */
    override fun broadcastVolumeIsShown() {
        animateContent(0f, 250, false)
        if (!isTablet) {
            hideTabs()
        }
        animateCDInfo(0f, 250)
    }

    /**
     * Reverses broadcastVolumeIsShown, fading back to full alpha over the same 250 ms and showing
     * phone tabs again.
     */
    override fun broadcastVolumeIsDismissed() {
        animateContent(1f, 250, false)
        if (!isTablet) {
            showTabs()
        }
        animateCDInfo(1f, 250)
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause keeps the subscription to the resumed
        // period. The cached states are posted after registering.
        Savant.bus.register(this)
        updateCachedContentStates()
    }

    /**
     * For each name from getStates, wraps the cached value in a StateUpdate and posts it as a
     * ContentStateEvent. Names with no cached value are skipped, so the label keeps its current
     * text until a live update arrives.
     */
    private fun updateCachedContentStates() {
        for (s in states) {
            val value = Savant.states.getContentStateValue(s)
            if (value != null) {
                val stateEvent = SavantMessages.StateUpdate()
                stateEvent.state = s
                stateEvent.value = value
                SavantBus.shared.post(ContentStateEvent(stateEvent))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Savant.bus.unregister(this)
    }

    override fun setUpTabs(savedInstanceState: Bundle?) {
        // Tablets get only the combined numpad and transports tab, then the shared content area is
        // set up.
        if (isTablet) {
            tabHost?.run {
                addTab(newTabSpec(COMBO_TAB).setIndicator(createTabIndicator(-1, 0)),
                        CDNumpadTransportsControlFragment::class.java, savedInstanceState)
            }
            setUpContent(savedInstanceState)
        } else {
            val navigationIndicator = createTabIndicator(-1, R.drawable.ic_av_tab_navigation_48)
            val transportsIndicator = createTabIndicator(-1, R.drawable.ic_transports)
            val channelIndicator = createTabIndicator(-1, R.drawable.ic_av_tab_keypad_48)
            tabHost?.run {
                addTab(newTabSpec(NAVIGATION_TAB).setIndicator(navigationIndicator), CDNavigationFragment::class.java, savedInstanceState)
                // The transport and number pad tabs are added only when the presenter finds
                // matching commands, while the navigation tab is always added on phones.
                if (presenter.hasTransportCommands()) {
                    addTab(newTabSpec(TRANSPORTS_TAB).setIndicator(transportsIndicator),
                            CDTransportsFragment::class.java, savedInstanceState)
                }
                if (presenter.hasNumPadCommands()) {
                    addTab(newTabSpec(CHANNELSELECT_TAB).setIndicator(channelIndicator),
                            CDNumpadControllerFragment::class.java, savedInstanceState)
                }
            }
        }
    }

    @Subscribe
    fun onContentStateEvent(contentStateEvent: ContentStateEvent) {
        // Ignores events whose scope differs from the current service's. A state name other than
        // the three elapsed parts still triggers a redraw from the stored values.
        if (TextUtils.equals(SavantMessages.getStateScope(contentStateEvent.state), currentService?.stateScope)) {
            if (SavantMessages.getStateName(contentStateEvent.state) != null) {
                val value = SavantMessages.getStringValue(contentStateEvent.value)
                when (SavantMessages.getStateName(contentStateEvent.state)) {
                    ELAPSED_MIN -> minuteString = value
                    ELAPSED_SEC -> secondString = value
                    ELAPSED_HOUR -> hourString = value
                }
                updateElapsedTime()
            }
        }
    }

    /**
     * The label is made visible even before all three parts are known, but its text changes only
     * when none of them is null. Single characters get a leading zero that is stored back, so hour
     * "1", minute "5" and second "30" give "01:05:30".
     */
    private fun updateElapsedTime() {
        elapsedTimeText.visibility = View.VISIBLE
        if (hourString != null && hourString!!.length == 1) {
            hourString = "0" + hourString!!
        }
        if (minuteString != null && minuteString!!.length == 1) {
            minuteString = "0" + minuteString!!
        }
        if (secondString != null && secondString!!.length == 1) {
            secondString = "0" + secondString!!
        }
        if (hourString != null && minuteString != null && secondString != null) {
            setElapsedTime(String.format("%s:%s:%s", hourString, minuteString, secondString))
        }
    }

    override fun getStates(): Set<String> {
        // The three elapsed names go to data.getStateStrings with the current service, and its
        // result replaces the set. When control data is null, an empty set is returned, so nothing
        // is replayed on resume.
        var states: MutableSet<String> = HashSet()
        val control = Savant.control
        val data = control.data
        if (data != null) {
            states.add(ELAPSED_HOUR)
            states.add(ELAPSED_MIN)
            states.add(ELAPSED_SEC)
            states = data.getStateStrings(currentService, states)
        }
        return states
    }

    private fun setElapsedTime(time: String) {
        elapsedTimeText.text = time
    }

    private fun animateCDInfo(transparency: Float, duration: Long) {
        // The duration is in milliseconds, and only the label's alpha is animated.
        elapsedTimeText.animate().alpha(transparency).duration = duration
    }

    companion object {

        const val CURRENT_TRACK = "CurrentTrack"
        const val CURRENT_DISC = "CurrentDiskNumber"
        const val ELAPSED_HOUR = "CurrentElapsedHour"
        const val ELAPSED_SEC = "CurrentElapsedSecond"
        const val ELAPSED_MIN = "CurrentElapsedMinute"
        private const val CHANNELSELECT_TAB = "chan_select-tab"
        private const val TRANSPORTS_TAB = "transport-tab"
        private const val NAVIGATION_TAB = "navigation-tab"
        private const val COMBO_TAB = "combo-tab"
        private val TAG = CDTabHostFragment::class.java.simpleName
    }
}
