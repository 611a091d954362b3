/*
 * Sets up a gesture-pad navigation screen for an AV service. onCreate picks cursor, select, back
 * and stop-repeat requests from what the service supports and its group, and collects paired
 * commands with a label. Each pair is a Triple: left is the down, out or minus command, middle the
 * label, and right the up, in or plus command. onViewCreated shows the pairs in one mode-switching
 * ButtonTwoCommands view on phones, or in separate channel and page UpDownLabelButtons on tablets.
 * It then calls setUpListeners, which wires the pad and buttons to sendButtonCommand.
 */
package com.selrono.controlapp.services.av.media

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.selrono.control.utility.ListUtils
import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.services.ServiceGrouping
import com.selrono.controlapp.services.av.control.AVGestureNavigationFragment
import com.selrono.controlapp.services.requests.AVRequests
import com.selrono.controlapp.services.requests.Request
import com.selrono.controlapp.view.ButtonTwoCommands
import com.selrono.controlapp.view.UpDownLabelButtons
import com.selrono.controlapp.view.gesturepad.EnhancedGesturePad
import org.apache.commons.lang3.tuple.Triple

/**
 * Shows a gesture pad for moving the cursor on the screen, with select and back commands
 * and extra channel, page or zoom buttons.
 */
class MediaNavigationFragment : AVGestureNavigationFragment() {

  private var gesturePadMain: EnhancedGesturePad? = null
  private var buttonTwoCommandView: ButtonTwoCommands? = null

  /**
   * Order matters: a pair's index here is the mode number ButtonTwoCommands reports on click, and
   * it also sets the label order given in onViewCreated.
   */
  private var buttonTwoCommands = mutableListOf<Triple<Request, String, Request>>()
  private var channelCommands: Triple<Request, String, Request>? = null
  /**
   * The safe cast of null only gives this property its nullable Triple type; it starts empty and
   * is filled in onCreate.
   */
  private var pageCommands = null
      as? Triple<Request, String, Request>

  override fun getLayoutResource() = R.layout.fragment_media_gesture_pad_cable_controls
  override fun getRepeatTime() = 500L

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setGesturePadNavigationCommands(
      AVRequests.OSD_CURSOR_UP.getRequest(currentService),
      AVRequests.OSD_CURSOR_DOWN.getRequest(currentService),
      AVRequests.OSD_CURSOR_LEFT.getRequest(currentService),
      AVRequests.OSD_CURSOR_RIGHT.getRequest(currentService),
      R.id.gesturepadMain)

    // Stop repeat is set only when the service lists it among its valid command strings.
    if (validCommandStrings.contains(AVRequests.OSD_STOP_REPEAT.request)) {
      setGesturePadStopRepeatCommand(AVRequests.OSD_STOP_REPEAT.getRequest(currentService), R.id.gesturepadMain)
    }

    // DVD-like services use ENTER and RETURN for select and back; all others use cursor select and
    // EXIT.
    if (ServiceGrouping.isDVDLike(currentService.serviceID)) {
      setGesturePadSelectCommands(
        AVRequests.ENTER.getRequest(currentService),
        AVRequests.RETURN.getRequest(currentService),
        R.id.gesturepadMain)
    } else {
      setGesturePadSelectCommands(
        AVRequests.OSD_CURSOR_SELECT.getRequest(currentService),
        AVRequests.EXIT.getRequest(currentService), R.id.gesturepadMain)
    }

    val receivedStrings = validCommandStrings
    // Only the first matching group applies, and each pair is added only when both of its commands
    // are valid. For a cable service with both pairs, channel becomes mode 0 and page mode 1.
    when {
      ServiceGrouping.isCableLike(currentService.serviceID) -> {
        if (receivedStrings.contains(AVRequests.CHANNEL_ANALOG_DOWN.request) && receivedStrings.contains(AVRequests.CHANNEL_ANALOG_UP.request)) {
          channelCommands = Triple.of(AVRequests.CHANNEL_ANALOG_DOWN.getRequest(currentService), getString(R.string.ch), AVRequests.CHANNEL_ANALOG_UP.getRequest(currentService))
          channelCommands?.let { buttonTwoCommands.add(it) }
        }

        if (receivedStrings.contains(AVRequests.OSD_PAGE_DOWN.request) && receivedStrings.contains(AVRequests.OSD_PAGE_UP.request)) {
          pageCommands = Triple.of(AVRequests.OSD_PAGE_DOWN.getRequest(currentService), getString(R.string.pg), AVRequests.OSD_PAGE_UP.getRequest(currentService))
          pageCommands?.let { buttonTwoCommands.add(it) }
        }
      }
      ServiceGrouping.isSurveillanceLike(currentService.serviceID) -> {
        if (receivedStrings.contains(AVRequests.Zoom_In.request) && receivedStrings.contains(AVRequests.Zoom_Out.request)) {
          // Zoom reuses the page slot, with Zoom_Out as the left (down) command and Zoom_In as the
          // right (up) command.
          pageCommands = Triple.of(AVRequests.Zoom_Out.getRequest(currentService), getString(R.string.action_zoom), AVRequests.Zoom_In.getRequest(currentService))
          pageCommands?.let { buttonTwoCommands.add(it) }
        }
      }
      else -> {
        if (receivedStrings.contains(AVRequests.PAGE_DOWN.request) && receivedStrings.contains(AVRequests.PAGE_UP.request)) {
          pageCommands = Triple.of(AVRequests.PAGE_DOWN.getRequest(currentService), getString(R.string.pg), AVRequests.PAGE_UP.getRequest(currentService))
          pageCommands?.let { buttonTwoCommands.add(it) }
        }
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    gesturePadMain = parentView.findViewById(R.id.gesturepadMain)
    showGestureTutorialIfNeeded(gesturePadMain)

    // The phone view is hidden when no pair was collected. Its mode list follows buttonTwoCommands
    // order, so the click indices line up in setUpListeners.
    if (!Control.isTablet()) {
      buttonTwoCommandView = parentView.findViewById(R.id.channelPageController)
      setVisibilityForCommandView(buttonTwoCommandView, buttonTwoCommands)
      if (buttonTwoCommandView != null) {
        val modes = ArrayList<String>()
        for (command in buttonTwoCommands) {
          modes.add(command.middle)
        }
        buttonTwoCommandView?.setModeList(modes)
        if (ServiceGrouping.isSurveillanceLike(currentService.serviceID)) {
          // Minus sits on the left, matching Zoom_Out as the left command.
          buttonTwoCommandView?.setRightLeftImage(R.drawable.ic_av_minus_48, R.drawable.ic_av_plus_48)
        }
      }
    } else {
      // getView() must be non-null here; each controller is hidden when its pair was not
      // collected.
      val channelControllerButtons = getView()!!.findViewById<UpDownLabelButtons>(R.id.channelController)
      setVisibilityForTripleView(channelControllerButtons, channelCommands)
      val pageControllerButtons = getView()!!.findViewById<UpDownLabelButtons>(R.id.pageController)
      setVisibilityForTripleView(pageControllerButtons, pageCommands)

      val buttonsContainer = getView()!!.findViewById<LinearLayout>(R.id.buttonsContainer)
      if (null != buttonsContainer) {
          // The container is hidden only when both controllers exist and are gone; if either view
          // is missing from the layout, the container stays visible.
          val channelButtonsAreGone = (channelControllerButtons != null && channelControllerButtons.visibility == View.GONE)
          val pageButtonsAreGone = (pageControllerButtons != null && pageControllerButtons.visibility == View.GONE)
          val shouldHideContainer = (channelButtonsAreGone && pageButtonsAreGone)
          buttonsContainer.setVisibility(if (shouldHideContainer) View.GONE else View.VISIBLE)
      }
      if (null != pageCommands) {
        if (ServiceGrouping.isSurveillanceLike(currentService.serviceID)) {
          val pageButtons = getView()!!.findViewById<UpDownLabelButtons>(R.id.pageController)
          // Zoom out happens by the minus key and zoom in by the plus key
          if (null != pageButtons) {
            // Surveillance keeps the zoom label from the pair. The plus image goes on up, which
            // sends the right command, Zoom_In.
            pageButtons.setLabel(pageCommands?.middle)
            pageButtons.setUpDownImages(R.drawable.ic_av_plus_48, R.drawable.ic_av_minus_48)
          }
        } else {
          val pageButtons = getView()!!.findViewById<UpDownLabelButtons>(R.id.pageController)
          if (null != pageButtons) {
            pageButtons.setLabel(getString(R.string.page))
          }
        }
      }
      if (null != channelCommands) {
        val channelButtons = getView()!!.findViewById<UpDownLabelButtons>(R.id.channelController)
        if (null != channelButtons) {
          channelButtons.setLabel(getString(R.string.channel))
        }
      }
    }
    // Runs after the views above are looked up, because it reads gesturePadMain and
    // buttonTwoCommandView.
    setUpListeners()
  }

  private fun setVisibilityForCommandView(commandView: View?, commandList: List<Any>?) {
    // A null or empty list hides the view; a null view is skipped.
    commandView?.visibility = if (commandList == null || ListUtils.isEmpty(commandList)) View.GONE else View.VISIBLE
  }
  private fun setVisibilityForTripleView(tripleView: View?, triple: Triple<Request, String, Request>?) {
    tripleView?.visibility = when (triple) {
      null -> View.GONE
      else -> View.VISIBLE
    }
  }

  override fun setUpListeners() {
    when {
      gesturePadMain != null -> gesturePadMain!!.setCallbackListener(this)
    }

    if (buttonTwoCommandView != null) {
      buttonTwoCommandView!!.setListener(object : ButtonTwoCommands.ButtonTwoCommandsInterface {
        override fun onButtonPressAndReleased(left: Boolean, pressed: Boolean, mode: Int) {
          // unused
        }

        // mode is used directly as an index into buttonTwoCommands.
        override fun onButtonClicked(isLeft: Boolean, isRepeatable: Boolean, mode: Int) {
          if (isLeft) {
            sendButtonCommand(buttonTwoCommands[mode].left)
          } else {
            sendButtonCommand(buttonTwoCommands[mode].right)
          }
        }
      })
    }

    // Listeners are attached whenever the view exists; with no pair collected, the handlers pass
    // null to sendButtonCommand.
    val channelControllerButtons = getView()!!.findViewById<UpDownLabelButtons>(R.id.channelController)
    when {
      channelControllerButtons != null -> setUpTrackUpDownButtonListener(channelControllerButtons, channelCommands)
    }

    val pageControllerButtons = getView()!!.findViewById<UpDownLabelButtons>(R.id.pageController)
    when {
      pageControllerButtons != null -> setUpTrackUpDownButtonListener(pageControllerButtons, pageCommands)
    }
  }

  private fun setUpTrackUpDownButtonListener(twoButtonView: UpDownLabelButtons, commands: Triple<Request, String, Request>?) {
    // Up sends the right command and down the left one, matching the down/up order of each Triple.
    twoButtonView.setUpListener {
      sendButtonCommand(commands?.right)
    }
    twoButtonView.setDownListener {
      sendButtonCommand(commands?.left)
    }
  }

  /**
   * Only the main gesture pad id is handled; any other id leaves commandMain_STOP_REPEAT
   * unchanged.
   */
  private fun setGesturePadStopRepeatCommand(stopRepeatCommand: Request?, gesPadResId: Int) {
    if (gesPadResId == R.id.gesturepadMain) {
      this.commandMain_STOP_REPEAT = stopRepeatCommand
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
