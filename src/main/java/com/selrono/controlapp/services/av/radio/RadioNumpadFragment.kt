/*
 * Provides a numeric keypad for a radio service. Digit and dot presses build up a text buffer,
 * which the listener shows as the frequency being typed, and the enter key turns that buffer into
 * one request. The grid adapter supplies the commands. onItemClick sends enter to the
 * request-building branch and every other key to setLabel, and both share labelView. A Handler
 * created in onCreate clears the buffer 2500 ms after the last key, and each press also asks the
 * listener to restart its own title-clearing timer. A separate band button sends a ToggleBand
 * request.
 */
package com.selrono.controlapp.services.av.radio

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.services.av.ControlButtonsGridAdapter
import com.selrono.controlapp.services.av.control.AVControllerGridControllerFragment
import com.selrono.controlapp.services.requests.AVRequests
import com.selrono.controlapp.services.requests.Request
import com.selrono.controlapp.view.numberpad.ControlButtonsGridView
import com.selrono.controlapp.view.numberpad.NumberPadUtils
import com.selrono.core.data.service.ServiceTypes

class RadioNumpadFragment : AVControllerGridControllerFragment(), AdapterView.OnItemClickListener {

    /**
     * Holds the text typed so far, such as "101.5", and only ever digits and dots. It is emptied
     * after a send, by a key that is neither digit nor dot, or by the delayed runnable.
     */
    private val labelView = StringBuilder()

    /**
     * Created in onCreate and set to null in onDestroy, so the safe calls quietly skip any post
     * after destruction.
     */
    private var handler: Handler? = null
    private val clearLabelViewRunnable = Runnable {
        labelView.delete(0, labelView.length)
    }
    /**
     * Set by RadioTabHostFragment when this fragment attaches, and receives the typed frequency
     * and the title-timer calls.
     */
    var listener : RadioControlListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler()
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_radio_numpad_grid
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        controlButtonsGridAdapter = ControlButtonsGridAdapter(context!!, requireView().findViewById(
            R.id.buttonGroupNumberPad))

        if (Control.isTablet()) {
            controlButtonsGridAdapter?.hasSquareGrid = true
        }

        requireView().findViewById<GridView>(R.id.buttonGroupNumberPad).onItemClickListener = this
        requireView().findViewById<ControlButtonsGridView>(R.id.buttonGroupNumberPad).maxRowInView = 4
        requireView().findViewById<GridView>(R.id.buttonGroupNumberPad).adapter = controlButtonsGridAdapter

        controlButtonsGridAdapter?.setCommands(NumberPadUtils.createRadioNumPadCommands(currentService))

        requireView().findViewById<Button>(R.id.toggleBandButton).apply {
            setOnClickListener {
                Savant.control.sendMessage(createRequest(EVENT_TOGGLE_BAND))
            }
            // The button shows only for multiband radio services on phones, so on tablets it is
            // always hidden.
            val canToggleBand: Boolean = ServiceTypes.isMultibandRadio(currentService) && !Control.isTablet()
            visibility = if (canToggleBand) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending buffer clear so the runnable does not run after the fragment is gone.
        handler?.removeCallbacks(clearLabelViewRunnable)
        handler = null
    }

    private fun setLabel(context: Context, command: Request?) {
        if (command == null) return

        // Removing before posting restarts the 2500 ms window, so the buffer lasts as long as keys
        // keep coming. The listener's title timer is restarted the same way.
        handler?.removeCallbacks(clearLabelViewRunnable)
        handler?.postDelayed(clearLabelViewRunnable, 2500L)
        listener?.removeClearTitleRunnable()
        listener?.postClearTitleRunnable()

        var digitOrDot = command.getLabel(context)
        // matches needs the whole label to be one character from 0 to 9, so a label such as "10"
        // does not count as a digit.
        val isDigit = digitOrDot.matches(Regex("[0-9]"))
        val isDot = digitOrDot == context.getString(R.string.dot)

        if (isDot) { // the localized dot label is always stored as "."
            digitOrDot = "."
        }

        if (isDigit || isDot) {
            labelView.append(digitOrDot)
            listener?.setFreqInfo(labelView.toString())
        } else {
            // Any other key throws away the partial input and blanks the shown frequency.
            labelView.delete(0, labelView.length)
            listener?.setFreqInfo("")
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val command = controlButtonsGridAdapter?.getItem(position)

        if (command == null) return

        // Enter with an empty buffer is not sent and goes to setLabel like any other key.
        if (command.request == AVRequests.NUM_ENTER.request && labelView.isNotEmpty()) {
            val request = createRequest(AVRequests.SET_RADIO_FREQUENCY.request)
            val requestArgs = HashMap<Any?, Any?>()

            val label = labelView.toString()
            // split on the dot, dropping only trailing empty parts
            val labelArray : Array<String> = label.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // The arguments depend on the service id. For FM, "101.5" splits to ["101","5"],
            // giving FrequencyWhole 101 and FrequencyPart 5. Input with no dot or a non-numeric
            // part returns without sending and keeps the buffer.
            when (currentService.serviceID) {
                "SVC_AV_FMRADIO" -> {
                    if(labelArray.size >= 2) {
                        val frequencyWhole = try { labelArray[0].toInt() } catch(e: NumberFormatException) { return }
                        val frequencyParts = try { labelArray[1].toInt() } catch(e: NumberFormatException) { return }
                        requestArgs["FrequencyWhole"] = frequencyWhole
                        requestArgs["FrequencyPart"] = frequencyParts
                    } else return
                }
                "SVC_AV_SATELLITERADIO" -> {
                    if(labelArray.isNotEmpty()) {
                        requestArgs["ChannelNumber"] = try { labelArray[0].toInt() } catch(e: NumberFormatException) { return }
                    }
                    // Satellite radio reuses the request but switches it to SET_CHANNEL, so "12"
                    // sends ChannelNumber 12.
                    request.request = AVRequests.SET_CHANNEL.request
                }
                "SVC_AV_MULTIBANDRADIO"  -> {
                    // Multiband sends the raw buffer as a string, dot included.
                    requestArgs["Frequency"] = label
                }
                else -> {
                    // Other services send only the text before any dot, as an Int, so "1170" sends
                    // Frequency 1170. An empty list returns without sending.
                    val frequency = try { labelArray.firstOrNull()?.toInt() ?: return } catch(e: NumberFormatException) { return }
                    requestArgs["Frequency"] = frequency
                }
            }

            request.requestArguments = requestArgs
            Savant.control.sendMessage(request)

            // Clearing after a send makes the next digit start a new entry.
            labelView.delete(0, labelView.length)
        } else {
            setLabel(view.context, command)
        }
    }

    companion object {
        private const val EVENT_TOGGLE_BAND = "ToggleBand"
    }
}
