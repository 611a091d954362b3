/*
 * Lists speaker modes from SpeakerModeViewModel and lets the user apply a change. In onCreate it
 * subscribes to two view-state properties. New mode lists go to the shared adapter, and the
 * selected mode's complete flag switches between a spinner and the list with an active apply
 * button. onViewCreated then wires the toolbar, the pinned button and the RecyclerView to that
 * same adapter. Applying sends the updated config request through the view model and navigates
 * back.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.modes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel

import kotlinx.android.synthetic.main.fragment_recycler.*

class SpeakerModeFragment : BaseFragment() {

    private val viewModel: SpeakerModeViewModel by viewModel()
    // Created once on first use and shared by the state subscription and the RecyclerView, so both
    // see the same data; NONE skips synchronization, so first access must not race across threads.
    private val adapter: SpeakerModeAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SpeakerModeAdapter(this, viewModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Process speaker modes as they are loaded
        selectSubscribe(viewModel, SpeakerModeViewState::speakerModes) { configs ->
            adapter.updateData(configs)
        }

        // Handle overall loading
        selectSubscribe(viewModel, SpeakerModeViewState::selectedMode) {
            // While loading, the list is hidden with INVISIBLE, which keeps its layout space, and
            // apply is disabled so no request goes out mid-load.
            if (it.complete) {
                positiveButton.isEnabled = true
                progressBar.hide()
                recyclerView.visibility = View.VISIBLE
            } else {
                positiveButton.isEnabled = false
                progressBar.show()
                recyclerView.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupButtons()

        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // drawAfterLast draws a divider below the final row as well.
        recyclerView.addItemDecoration(SimpleDividerItemDecoration(requireContext(), R.color.color01shade06, R.dimen.row00025, drawAfterLast = true))
    }

    private fun setupToolbar() {
        toolbar.withTitle(toolbar.context.getString(R.string.speaker_config))
        toolbar.withLeftIcon(R.drawable.ic_left_48, true)
        toolbar.setListener(object : SavantToolbar.OnToolbarItemClickedListener {
            override fun onToolbarItemClicked(view: View, position: SavantToolbar.ButtonType) {
                when (position) {
                    // Only the left back icon reacts; other button types are ignored.
                    SavantToolbar.ButtonType.LEFT -> nav.goBack()
                    else -> {}
                }
            }
        })
    }

    private fun setupButtons() {
        pinnedButtonContainer.visibility = View.VISIBLE
        positiveButton.text = getString(R.string.apply_settings)
        negativeButton.visibility = View.GONE

        positiveButton.setOnClickListener {
            // The request is sent before navigating back; the screen does not wait for a reply.
            viewModel.sendUpdatedSpeakerConfigRequest()
            nav.goBack()
        }
    }
}
