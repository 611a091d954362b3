/*
 * Shows a CD service's playback commands as a button grid with at most three rows in view, plus
 * open and close labels, and sends each tapped command to the service. onViewCreated adds random
 * and repeat to the valid command strings, builds the playback requests, and binds them through a
 * new adapter. A grid click looks up the command by its position in that adapter.
 */
package com.selrono.controlapp.services.av.cd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.selrono.controlapp.R
import com.selrono.controlapp.services.av.AVControllerFragment
import com.selrono.controlapp.services.av.ControlButtonsGridAdapter
import com.selrono.controlapp.services.requests.AVRequests
import com.selrono.controlapp.services.requests.RequestUtils
import com.selrono.controlapp.view.numberpad.ControlButtonsGridView
import com.selrono.style.text.SavantFontTextView

class CDTransportsFragment : AVControllerFragment(), AdapterView.OnItemClickListener {

    /**
     * Built again in onViewCreated for each new view, so it always sizes its tiles from the current
     * grid. It must not be touched before the view exists.
     */
    private lateinit var transportButtonsGridAdapter: ControlButtonsGridAdapter

    override fun isSavantObserver(): Boolean
        = true

    override fun getLayoutResource(): Int
        = R.layout.fragment_cd_transports

    override fun setUpListeners() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Whatever view the superclass call returns is discarded. The layout is inflated here, not
        // attached to the container.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_cd_transports, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Appended to the inherited validCommandStrings each time a view is created, before the
        // requests are built, so random and repeat can be included among the grid's commands.
        validCommandStrings.add(AVRequests.RANDOM.request)
        validCommandStrings.add(AVRequests.REPEAT.request)
        val commands = RequestUtils.getPlaybackRequests(currentService, validCommandStrings, false)
        // Set before the adapter is built, since the adapter takes this same grid view.
        requireView().findViewById<ControlButtonsGridView>(R.id.transportButtonsGrid).maxRowInView = NUM_ROWS
        transportButtonsGridAdapter = ControlButtonsGridAdapter(requireContext(), requireView().findViewById<ControlButtonsGridView>(R.id.transportButtonsGrid))
        transportButtonsGridAdapter.setCommands(commands)
        requireView().findViewById<ControlButtonsGridView>(R.id.transportButtonsGrid).apply {
            adapter = transportButtonsGridAdapter
            onItemClickListener = this@CDTransportsFragment
        }
        // These labels may be absent from the layout, and the safe call skips them then. A tap
        // sends the request only when the service provides one.
        requireView().findViewById<SavantFontTextView>(R.id.openAVTextView)?.setOnClickListener {
            AVRequests.OPEN.getRequest(currentService)?.let { instruction -> sendButtonCommand(instruction) }
        }
        requireView().findViewById<SavantFontTextView>(R.id.closeAVTextView)?.setOnClickListener {
            AVRequests.CLOSE.getRequest(currentService)?.let { instruction -> sendButtonCommand(instruction) }
        }
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, l: Long) {
        // The position indexes the command list given to the adapter in onViewCreated.
        sendButtonCommand(transportButtonsGridAdapter.getItem(position))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val NUM_ROWS = 3
    }
}
