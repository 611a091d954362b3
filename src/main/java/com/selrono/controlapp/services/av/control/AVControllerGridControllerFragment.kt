/*
 * Builds the transport and number-pad command lists for the current service when the fragment is
 * created, then inflates the layout, reveals the matching containers and fills two button grids
 * with adapters over those lists. The lists are lateinit and filled in onCreate, so onCreateView
 * must run after it. Grids and adapters are kept in fields shared with setUpListeners, whose click
 * handlers look up the tapped command through the adapter and send it.
 */
package com.selrono.controlapp.services.av.control

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import com.selrono.controlapp.R
import com.selrono.controlapp.services.av.AVControllerFragment
import com.selrono.controlapp.services.av.ControlButtonsGridAdapter
import com.selrono.controlapp.services.requests.AVRequests
import com.selrono.controlapp.services.requests.Request
import com.selrono.controlapp.services.requests.RequestFilters
import com.selrono.controlapp.services.requests.RequestUtils
import com.selrono.controlapp.view.numberpad.ControlButtonsGridView
import com.selrono.controlapp.view.numberpad.NumberPadUtils
import com.selrono.core.data.service.ServiceTypes

/**
 * Fragment for handling AV Controllers with GridViews and Buttons
 */
abstract class AVControllerGridControllerFragment : AVControllerFragment() {
  protected var controlButtonsGridAdapter: ControlButtonsGridAdapter? = null
  protected var numPadButtonsGridAdapter: ControlButtonsGridAdapter? = null
  protected var controlButtonsGrid: ControlButtonsGridView? = null
  private var numPadButtonsGrid: ControlButtonsGridView? = null
  private lateinit var validControlPadCommands: ArrayList<Request>
  private lateinit var validNumPadCommands: List<Request>

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    validControlPadCommands = RequestUtils.getPlaybackRequests(currentService, validCommandStrings, true)
    // Since && binds tighter than ||, this reads as (external media server whose brand is
    // kaleidescape) or any CD service; only then are repeat and shuffle blanked.
    if (ServiceTypes.isExternalMediaServer(currentService) && currentService?.brand == "kaleidescape" || ServiceTypes.isCDService(currentService)) {
      // indexOf relies on Request equality and gives -1 when the command is absent, which the
      // checks below skip.
      val repeatIndex = validControlPadCommands.indexOf(AVRequests.REPEAT.getRequest(currentService))
      val shuffleIndex = validControlPadCommands.indexOf(AVRequests.RANDOM.getRequest(currentService))
      if (repeatIndex != -1) {
        // Setting an empty Request in place, rather than removing the entry, keeps the list size
        // and the positions of the other buttons unchanged.
        validControlPadCommands[repeatIndex] = Request("")
      }
      if (shuffleIndex != -1) {
        validControlPadCommands[shuffleIndex] = Request("")
      }
    }
    // Surveillance services get channel-pad commands filtered from the full channel-pad set; every
    // other service gets a generated number pad.
    validNumPadCommands = if (ServiceTypes.isSurveillance(currentService)) {
      RequestUtils.filterCommands(currentService, RequestFilters.allPossibleChannelPadCommands,
          validCommandStrings)
    } else NumberPadUtils.createNumberPadCommands(currentService, validCommandStrings)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) : View {
    // Falls back to the container's context when the fragment has none, and throws if neither is
    // available.
    val context = this.context ?: container?.context ?: throw NullPointerException()
    val inflatedView = inflater.inflate(layoutResource, container, false)
    val containerNumpad = inflatedView.findViewById<View>(R.id.container_numpad)
    val containerTransport = inflatedView.findViewById<View>(R.id.container_transport)
    // Containers are only switched to visible here, never hidden, so a container with no commands
    // keeps whatever visibility the layout gives it.
    if (validControlPadCommands.isNotEmpty() && containerTransport != null) {
      containerTransport.visibility = View.VISIBLE
    }
    if (validNumPadCommands.isNotEmpty() && containerNumpad != null) {
      containerNumpad.visibility = View.VISIBLE
    }

    numPadButtonsGrid = inflatedView.findViewById(com.selrono.controlapp.pro.R.id.buttonGroupNumberPad)
    numPadButtonsGrid?.run {
      if (validNumPadCommands.isNotEmpty()) {
        if (ServiceTypes.isSurveillance(currentService)) {
          // Surveillance channel pads are laid out in five columns.
          this.numColumns = 5
        }
        maxRowInView = GRID_MAX_ROWS
        numPadButtonsGridAdapter = ControlButtonsGridAdapter(context, this)
        adapter = numPadButtonsGridAdapter
        numPadButtonsGridAdapter?.setCommands(validNumPadCommands)
      }
    }

    controlButtonsGrid = inflatedView.findViewById(com.selrono.controlapp.pro.R.id.transportButtonsGrid)
    controlButtonsGrid?.apply{
      if (validControlPadCommands.isNotEmpty()) {
        // Integer division by NUMBER_COLUMNS, so 7 commands give 2 rows and 9 give 3.
        maxRowInView = validControlPadCommands.size / NUMBER_COLUMNS
        controlButtonsGridAdapter = ControlButtonsGridAdapter(context, this)
        adapter = controlButtonsGridAdapter
        controlButtonsGridAdapter?.setCommands(validControlPadCommands)
      }
    }

    //set up all listeners for UI elements
    setUpListeners()

    imageActivity.setImageEnabled(isBackgroundHomeImage)

    return inflatedView
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * sets item click listeners for the numpad and control pad
   */
  override fun setUpListeners() {
    // On a tap, the command at that position is read from the adapter; a null command or one with
    // a null or empty request string is ignored, otherwise it is sent.
    numPadButtonsGrid?.onItemClickListener = object : AdapterView.OnItemClickListener {
      override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val command = numPadButtonsGridAdapter?.getItem(position)
        if (command?.request.isNullOrEmpty()) {
          return
        }
        // After sending, every child view of the grid has its pressed state cleared so no button
        // stays highlighted.
        sendButtonCommand(command)
        // Now clear the pressed state of every item
        for (index in 0 until (numPadButtonsGrid?.childCount ?: throw NullPointerException())) {
          numPadButtonsGrid?.getChildAt(index)?.setPressed(false)
        }
      }
    }
    // Same handling as the number pad, using the control grid and its adapter.
    controlButtonsGrid?.onItemClickListener = object: AdapterView.OnItemClickListener {
      override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val command = controlButtonsGridAdapter?.getItem(position)
        if (command?.request.isNullOrEmpty()) {
          return
        }
        sendButtonCommand(command)
        // Now clear the pressed state of every item
        for (index in 0 until (controlButtonsGrid?.childCount ?: throw NullPointerException())) {
          controlButtonsGrid?.getChildAt(index)?.setPressed(false)
        }
      }
    }
  }

  companion object {

    @JvmStatic
    protected val NUMPAD_SIZE = 12
    /**
     * Column count used to derive the control grid's row limit.
     */
    @JvmStatic
    protected val NUMBER_COLUMNS = 3
    //don't use a maxSize less than one.
    @JvmStatic
    protected val GRID_MAX_ROWS = 4
  }
}
