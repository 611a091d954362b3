/*
 * Turns button and gesture-pad events into ServiceRequest messages for the current service and
 * sends them through Savant.control. One-shot commands go straight out through
 * sendRequest(String). Swipes and long press hand a request to a ValueRepeater created in
 * onCreate, which calls sendRequest(request) on the io scheduler. Those emissions continue until
 * onActionUp stops them and sends "StopRepeat". No request is built unless currentService is set,
 * and the fragment sets it on every presenter access. The presenter also reports which dynamic
 * commands the fragment treats as unusable.
 */
package com.selrono.controlapp.services.av.appletv

import android.os.Bundle
import android.view.View
import com.selrono.Savant
import com.selrono.controlapp.pro.R
import com.selrono.controlapp.services.requests.AVRequests
import com.selrono.controlapp.services.requests.RequestFilters
import com.selrono.controlapp.services.requests.RequestOption
import com.selrono.core.connection.SavantMessages.ServiceRequest
import com.selrono.core.data.service.Service
import com.selrono.uielements.gesturepad.GesturePad
import com.selrono.uielements.gesturepad.SavantGestureListener
import com.selrono.uielements.views.controls.SavantEventListener
import com.evrino.mvi.util.ValueRepeater
import savant.savantmvp.presenters.SavantPresenter

class AppleTvControlFragmentPresenter : SavantPresenter<AppleTVControlFragment>(), SavantGestureListener,
    SavantEventListener {

    companion object {
        private const val INITIAL_DELAY: Long = 0

        private const val EVENT_HOME = "Home"
        private const val EVENT_MENU = "Menu"
        private const val EVENT_PLAY = "Play"
        private const val EVENT_OSD_UP = "OSDCursorUp"
        private const val EVENT_OSD_DOWN = "OSDCursorDown"
        private const val EVENT_OSD_LEFT = "OSDCursorLeft"
        private const val EVENT_OSD_RIGHT = "OSDCursorRight"
        private const val EVENT_OSD_SELECT = "OSDSelect"
        private const val EVENT_RELEASE = "StopRepeat"
    }

    var currentService: Service? = null
    /**
     * Null until onCreate, so gesture callbacks before then do nothing through the safe calls;
     * disposed in onDestroy.
     */
    private var commandSender: ValueRepeater<ServiceRequest>? = null

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        commandSender = ValueRepeater(0, scheduler = utilsModel.schedulers.io(), callback = { request, _ -> sendRequest(request) })
    }

    override fun onDestroy() {
        super.onDestroy()
        commandSender?.dispose()
    }

    /**
     * Sends an already built request; the String overload below builds one first.
     */
    private fun sendRequest(request: ServiceRequest) = Savant.control.sendMessage(request)

    /**
     * Press and hold send the same command for a given button id; any other id is ignored.
     */
    override fun onPress(view: View) {
        when (view.id) {
            R.id.appleTVBtnHome -> sendRequest(EVENT_HOME)
            R.id.appleTVBtnMenu -> sendRequest(EVENT_MENU)
            R.id.appleTVBtnPlayPause -> sendRequest(EVENT_PLAY)
        }
    }

    /**
     * Any button's release sends the same stop command, whichever button it was.
     */
    override fun onRelease(view: View) {
        sendRequest(EVENT_RELEASE)
    }

    override fun onHold(view: View) {
        when (view.id) {
            R.id.appleTVBtnHome -> sendRequest(EVENT_HOME)
            R.id.appleTVBtnMenu -> sendRequest(EVENT_MENU)
            R.id.appleTVBtnPlayPause -> sendRequest(EVENT_PLAY)
        }
    }

    override fun onScale(gesturePadId: Int, scale: Float) {

    }

    override fun onScaleBegin(gesturePadId: Int, boxScale: Float) {

    }

    override fun onScaleEnd(gesturePadId: Int, isScale: Boolean) {

    }

    /**
     * getRequest yields null when no service is set; each swipe builds a fresh request for the
     * repeater.
     */
    override fun onSwipeTop(gesturePadId: Int) {
        commandSender?.startEmissions(getRequest(EVENT_OSD_UP))
    }

    override fun onSwipeBottom(gesturePadId: Int) {
        commandSender?.startEmissions(getRequest(EVENT_OSD_DOWN))
    }

    override fun onSwipeLeft(gesturePadId: Int) {
        commandSender?.startEmissions(getRequest(EVENT_OSD_LEFT))
    }

    override fun onSwipeRight(gesturePadId: Int) {
        commandSender?.startEmissions(getRequest(EVENT_OSD_RIGHT))
    }

    override fun onSingleTapBottom(gesturePadId: Int) {

    }

    override fun onSingleTapTop(gesturePadId: Int) {

    }

    /**
     * A tap is sent as select followed at once by the stop command, without the repeater.
     */
    override fun onSingleTap(gesturePadId: Int) {
        sendRequest(EVENT_OSD_SELECT)
        sendRequest(EVENT_RELEASE)
    }

    override fun onLongPress(gesturePadId: Int) {
        commandSender?.startEmissions(getRequest(EVENT_OSD_SELECT))
    }

    override fun onLongPressTop(gesturePadId: Int) {

    }

    override fun onLongPressBottom(gesturePadId: Int) {

    }

    /**
     * The repeater is stopped before the stop command goes out, so repeated sends end when the
     * finger lifts.
     */
    override fun onActionUp(gesturePadId: Int, region: GesturePad.Region) {
        commandSender?.stopEmissions()
        sendRequest(EVENT_RELEASE)
    }

    /**
     * If command is null, the new request is returned without a command set.
     */
    private fun getRequest(command: String?): ServiceRequest? {
        return getRequest().apply { command?.let { this?.request = command } }
    }

    private fun getRequest(): ServiceRequest? {
        // Each call makes a new ServiceRequest, so the repeater's request and direct sends never
        // share one object.
        return currentService?.let { ServiceRequest(currentService) }
    }

    /**
     * Nothing is sent when there is no service or the command is null.
     */
    private fun sendRequest(command: String?) {
        getRequest()?.let { request ->
            command?.let {
                request.request = command
                sendRequest(request)
            }
        }
    }

    /**
     * Example: for a service with "siri", HOME is added as well, because the fragment shows its
     * own Home button; without "siri", HOME is not in the set. MENU is always included, matching
     * the dedicated Menu button.
     */
    fun getUnusableDynamicCommands(): Set<RequestOption> {
        return HashSet<RequestOption>().apply {
            addAll(RequestFilters.allTransportBackCommands)
            addAll(RequestFilters.allGenericTransportCommands)
            addAll(RequestFilters.allTransportForwardCommands)
            addAll(RequestFilters.possibleNumberPadCommands)
            addAll(RequestFilters.allPossibleChannelPadCommands)
            addAll(RequestFilters.allPossiblePageCommands)
            addAll(RequestFilters.allPossibleNavigationCommands)
            addAll(RequestFilters.allPossibleVolumeCommands)
            addAll(RequestFilters.allPossiblePowerCommands)
            addAll(RequestFilters.allPossibleDisSendFavoriteCommands)
            add(AVRequests.MENU)
            // Removal comes after every addition, so none of the added sets can put it back.
            remove(AVRequests.SOURCE_POWER_TOGGLE)
            if (currentService?.capabilities?.contains("siri") == true){
                add(AVRequests.HOME)
            }
        }
    }
}
