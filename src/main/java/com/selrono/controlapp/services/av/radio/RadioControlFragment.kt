/*
 * Shows and drives a radio control panel for the current audio service, switching between a
 * satellite layout and a terrestrial tuner layout by service type. When the view is created it
 * labels the two up/down button pairs, binds them to request names sent through Savant.control,
 * and hides controls whose requests the service does not list. It then fills the host's frequency,
 * title and subtitle text through RadioControlListener from cached content states. While resumed
 * it listens on the Otto bus for content-state changes in its own state scope to keep that text
 * current.
 */
package com.selrono.controlapp.services.av.radio

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.selrono.Savant
import com.selrono.control.events.states.content.ContentStateEvent
import com.selrono.controlapp.R
import com.selrono.controlapp.view.UpDownLabelButtons
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.service.ServiceTypes
import com.selrono.elements.fragments.SavantServiceFragment
import com.squareup.otto.Subscribe
import java.math.RoundingMode
import java.text.NumberFormat

class RadioControlFragment : SavantServiceFragment() {

    companion object {
        private const val EVENT_TUNE_UP = "IncrementRadioFrequency"
        private const val EVENT_TUNE_DOWN = "DecrementRadioFrequency"
        private const val EVENT_SEEK_UP = "SeekUp"
        private const val EVENT_SEEK_DOWN = "SeekDown"
        private const val EVENT_CHANNEL_UP = "IncrementChannel"
        private const val EVENT_CHANNEL_DOWN = "DecrementChannel"
        private const val EVENT_CATEGORY_UP = "IncrementCategory"
        private const val EVENT_CATEGORY_DOWN = "DecrementCategory"
        private const val EVENT_TOGGLE_BAND = "ToggleBand"

        private const val STATE_SONG = "CurrentSatelliteSongTitle"
        private const val STATE_ARTIST = "CurrentSatelliteArtistName"
        private const val STATE_CATEGORY = "CurrentSatelliteCategoryName"
        private const val STATE_CHANNEL_NAME = "CurrentSatelliteChannelName"
        private const val STATE_CHANNEL_NUMBER = "CurrentSatelliteChannelNumber"

        private const val STATE_FREQUENCY = "CurrentTunerFrequency"
        private const val STATE_RADIO_CALLSIGN = "CurrentStationInfo"
        private const val STATE_RADIO_CHANNEL_NAME = "CurrentTunerChannelName"

        private const val ARG_FREQUENCY_WHOLE = "FrequencyWhole"
        private const val ARG_FREQUENCY_PART = "FrequencyPart"
        private const val ARG_FREQUENCY = "Frequency"
    }

    /**
     * Receives the display text; every call goes through a safe call, so with no listener set the
     * text updates are dropped while buttons still work.
     */
    var listener: RadioControlListener? = null

    /**
     * Like the other lazy flags, this is computed on first access and then fixed, so it reflects
     * the service and request list at that moment.
     */
    private val canSeek by lazy(LazyThreadSafetyMode.NONE) {
        requests.contains(EVENT_SEEK_UP) || requests.contains(EVENT_SEEK_DOWN)
    }

    /**
     * True only for a non-satellite service that lists at least one of the two tune requests;
     * satellite services never count as tunable here.
     */
    private val canTune by lazy(LazyThreadSafetyMode.NONE) {
        when {
            requests.contains(EVENT_TUNE_UP) && !ServiceTypes.isSatRadio(currentService) -> true
            requests.contains(EVENT_TUNE_DOWN) && !ServiceTypes.isSatRadio(currentService) -> true
            else -> false
        }
    }

    private val setChannelSupported by lazy(LazyThreadSafetyMode.NONE) {
        return@lazy requests.contains("SetChannel") && ServiceTypes.isSatRadio(currentService)
    }

    /**
     * Picks the satellite or tuner state names by service type and lets the control data turn them
     * into the set to watch; with no control data the result is an empty set.
     */
    override fun getStates(): Set<String> {
        var states = mutableSetOf<String>()
        Savant.control.data?.let {
            states = if (ServiceTypes.isSatRadio(currentService)) {
                mutableSetOf(
                    STATE_SONG,
                    STATE_ARTIST,
                    STATE_CATEGORY,
                    STATE_CHANNEL_NAME,
                    STATE_CHANNEL_NUMBER
                )
            } else {
                mutableSetOf(
                    STATE_FREQUENCY,
                    STATE_RADIO_CALLSIGN,
                    STATE_RADIO_CHANNEL_NAME
                )
            }

            states = it.getStateStrings(currentService, states)
        }

        return states
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_av_radio_control, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each of these is assigned exactly once in one of the two branches below, so the
        // listeners can capture them.
        val upTune: String
        val downTune: String
        val upCategory: String
        val downCategory: String

        // Satellite services reuse the same two widgets as channel and category steppers; other
        // services use them for tune and seek.
        if (ServiceTypes.isSatRadio(currentService)) {
            requireView().findViewById<UpDownLabelButtons>(R.id.channelTuneControls).setLabel(getString(R.string.channel))
            requireView().findViewById<UpDownLabelButtons>(R.id.categorySeekControls).setLabel(getString(R.string.category))
            upTune = EVENT_CHANNEL_UP
            downTune = EVENT_CHANNEL_DOWN
            upCategory = EVENT_CATEGORY_UP
            downCategory = EVENT_CATEGORY_DOWN
        } else {
            requireView().findViewById<UpDownLabelButtons>(R.id.channelTuneControls).setLabel(getString(R.string.tune))
            requireView().findViewById<UpDownLabelButtons>(R.id.categorySeekControls).setLabel(getString(R.string.seek))
            upTune = EVENT_TUNE_UP
            downTune = EVENT_TUNE_DOWN
            upCategory = EVENT_SEEK_UP
            downCategory = EVENT_SEEK_DOWN
        }

        // Channel Select
        requireView().findViewById<UpDownLabelButtons>(R.id.channelTuneControls).apply {
            setUpListener { Savant.control.sendMessage(createRequest(upTune)) }
            setDownListener { Savant.control.sendMessage(createRequest(downTune)) }

            // Satellite services always show this pair, whatever requests they list; tuners show
            // it only when tuning is supported.
            visibility = if (ServiceTypes.isSatRadio(currentService) || canTune) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // Category Select
        requireView().findViewById<UpDownLabelButtons>(R.id.categorySeekControls).apply {
            setUpListener { Savant.control.sendMessage(createRequest(upCategory)) }
            setDownListener { Savant.control.sendMessage(createRequest(downCategory)) }

            // For a tuner with neither seek request the seek pair is removed from layout with
            // GONE, not just hidden.
            visibility = if (ServiceTypes.isSatRadio(currentService) || canSeek) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // Band Toggle
        requireView().findViewById<Button>(R.id.toggleBandButton).apply {
            setOnClickListener { Savant.control.sendMessage(createRequest(EVENT_TOGGLE_BAND)) }
            // The band button is shown only for multiband radio, although its click listener is
            // attached in every case.
            visibility = when (ServiceTypes.isMultibandRadio(currentService)) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }

        // Runs after the listeners and labels are set so the panel shows current values before any
        // bus event arrives.
        initUiItems()
    }

    /**
     * Registration is paired with onPause, so state events are handled only while the fragment is
     * resumed and its view exists for requireView.
     */
    override fun onResume() {
        super.onResume()
        Savant.bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Savant.bus.unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Collects the request names the service supports, skipping entries with no name; a missing
     * service or missing control data gives an empty set.
     */
    private val requests by lazy(LazyThreadSafetyMode.NONE) {
        currentService?.let { service ->
            Savant.control.data?.let { data ->
                data.getRequests(service).mapNotNullTo(HashSet()) { it.request }
            }
        } ?: emptySet<String>()
    }

    private fun initUiItems() {
        // Cached state values are read under keys built as the service's state scope, a dot, and
        // the state name.
        currentService.let { service ->
            val scope = service.stateScope + "."

            when {
                ServiceTypes.isSatRadio(currentService) -> {
                    // Satellite radio shows the channel number in the frequency slot instead of a
                    // tuned frequency.
                    listener?.setFreqInfo(SavantMessages.getStringValue(Savant.states.getContentStateValue(scope+STATE_CHANNEL_NUMBER)))
                    listener?.setTitleInfo(SavantMessages.getStringValue(Savant.states.getContentStateValue(scope+STATE_SONG)))
                    listener?.setSubTitleInfo(SavantMessages.getStringValue(Savant.states.getContentStateValue(scope+STATE_ARTIST)))

                    // Empty category or channel names are skipped, so the widget keeps whatever
                    // info text it already had.
                    SavantMessages.getStringValue(Savant.states.getContentStateValue(scope+STATE_CATEGORY)).takeUnless { TextUtils.isEmpty(it) }?.let {
                        requireView().findViewById<UpDownLabelButtons>(R.id.categorySeekControls).setInfoText(it)
                    }
                    SavantMessages.getStringValue(Savant.states.getContentStateValue(scope+STATE_CHANNEL_NAME)).takeUnless { TextUtils.isEmpty(it) }?.let {
                        requireView().findViewById<UpDownLabelButtons>(R.id.channelTuneControls).setInfoText(it)
                    }
                }
                else -> {
                    // The frequency may come back null from formatting when it is out of range for
                    // the service type.
                    listener?.setFreqInfo(getFormattedFrequency(SavantMessages.getDoubleValue(Savant.states.getContentStateValue(scope+STATE_FREQUENCY))))
                    listener?.setTitleInfo(SavantMessages.getStringValue(Savant.states.getContentStateValue(scope+STATE_RADIO_CALLSIGN)))
                    listener?.setSubTitleInfo(SavantMessages.getStringValue(Savant.states.getContentStateValue(scope+STATE_RADIO_CHANNEL_NAME)))
                }
            }
        }
    }

    /**
     * Returns null when the frequency falls outside the band for the service ID, or when the ID is
     * not one of the three listed.
     */
    private fun getFormattedFrequency(freq : Double) : String? {
        // Multiband accepts the union of the FM and AM spans, so a value such as 500.0 lies in
        // range for multiband but not for AM.
        fun Double.isInRange() : Boolean {
            return when (currentService.serviceID) {
                "SVC_AV_MULTIBANDRADIO" -> { this in (80.0..1605.0) }
                "SVC_AV_AMRADIO" -> { this in (535.0..1605.0) }
                "SVC_AV_FMRADIO" -> { this in (80.0..108.0) }
                else -> { false }
            }
        }

        return when (freq.isInRange()) {
            // Uses the default locale's format, so the decimal and grouping separators follow the
            // device settings.
            true -> NumberFormat.getInstance().apply {
                roundingMode = RoundingMode.HALF_EVEN
                // With half-even rounding to two digits, 101.125 formats as 101.12.
                maximumFractionDigits = 2
                // FM always shows at least one decimal, so 98.0 stays "98.0", while AM 1000.0
                // shows no decimals.
                minimumFractionDigits = when (ServiceTypes.isFMRadio(currentService)) {
                    true -> 1
                    false -> 0
                }
            }.format(freq)
            false -> null
        }
    }

    // region Otto Events

    @Subscribe
    fun onContentStateUpdate(event: ContentStateEvent) {
        // Ignores events whose scope differs from the current service's, so another service's
        // states on the bus never change this panel.
        if (TextUtils.equals(SavantMessages.getStateScope(event.state), currentService.stateScope)) {
            SavantMessages.getStateName(event.state)?.also {
                // The string form is read once and shared by every branch except frequency, which
                // reads the double value instead.
                val s = SavantMessages.getStringValue(event.value)

                when (it) {
                    // Frequency updates are ignored for satellite services, whose frequency slot
                    // holds the channel number.
                    STATE_FREQUENCY -> if (!ServiceTypes.isSatRadio(currentService)) {
                        listener?.setFreqInfo(getFormattedFrequency(SavantMessages.getDoubleValue(event.value)))
                    }
                    STATE_CHANNEL_NUMBER -> listener?.setFreqInfo(s)
                    STATE_RADIO_CALLSIGN -> listener?.setTitleInfo(s)
                    // A new song title cancels any pending title-clearing task first, so the fresh
                    // title is not wiped by a clear scheduled earlier.
                    STATE_SONG -> {
                        listener?.removeClearTitleRunnable()
                        listener?.setTitleInfo(s)
                    }
                    STATE_ARTIST -> listener?.setSubTitleInfo(s)
                    STATE_RADIO_CHANNEL_NAME -> listener?.setSubTitleInfo(s)
                    // As in initUiItems, empty values leave the existing info text in place.
                    STATE_CATEGORY -> s.takeUnless { TextUtils.isEmpty(it) }?.let {
                        requireView().findViewById<UpDownLabelButtons>(R.id.categorySeekControls).setInfoText(it)
                    }
                    STATE_CHANNEL_NAME -> s.takeUnless { TextUtils.isEmpty(it) }?.let {
                        requireView().findViewById<UpDownLabelButtons>(R.id.channelTuneControls).setInfoText(it)
                    }
                }
            }
        }
    }

    // endregion
}
