/*
 * Shows the zone list, filling it from the view model's zones state and showing a progress bar
 * while that state is not complete. The subscription is set up in onCreate, and the adapter and
 * the initial pass are attached in onViewCreated. Tapping a zone goes through onZoneSelected and
 * pushes the speaker selection screen with that zone as its argument. The back button of the
 * toolbar returns to the previous screen.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.zones

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.settings.speakerconfigsettings.speakers.SpeakerSelectionArgs
import com.selrono.controlapp.settings.speakerconfigsettings.speakers.SpeakerSelectionFragment
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.Success
import com.evrino.mvi.withState
import com.evrino.mvi.extensions.viewModel
import kotlinx.android.synthetic.main.fragment_recycler.*
import kotlin.LazyThreadSafetyMode

class SpeakerZonesFragment : BaseFragment(), OnSpeakerZoneClickListener {

    private val viewModel: SpeakerZonesViewModel by viewModel()
    /**
     * LazyThreadSafetyMode.NONE skips locking, so the adapter must only be touched from one
     * thread. The same instance serves as both the adapter's fragment and its click listener.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { SpeakerZonesAdapter(this, this) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_recycler, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs whenever the zones value changes. Only a Success value replaces the list, so a
        // loading or failed value keeps the rows already shown.
        selectSubscribe(viewModel, SpeakerZonesViewState::zones) {
            if (it is Success) adapter.updateData(it())

            // The progress bar is shown for any value that is not complete, such as the initial
            // Loading().
            if (it.complete) progressBar.hide()
            else progressBar.show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()

        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SimpleDividerItemDecoration(requireContext(), R.color.color01shade06, R.dimen.row00025, drawAfterLast = true))

        // Run an initial pass in case we already have data
        viewModel.withState {
            // Only a Success value fills the list here. A Loading value leaves it empty until the
            // subscription in onCreate delivers data.
            if (it.zones is Success) adapter.updateDataImmediate(it.zones())
        }
    }

    private fun setupToolbar() {
        toolbar.withTitle(R.string.rooms)
        toolbar.withLeftIcon(R.drawable.ic_left_48, true)
        // Only the LEFT button is handled, and any other button type is ignored.
        toolbar.setListener { _: View?, toolbarButtonType: SavantToolbar.ButtonType ->
            if (toolbarButtonType == SavantToolbar.ButtonType.LEFT) nav.goBack()
        }
    }


    override fun onZoneSelected(zone: String) {
        // The selected zone name is the only data passed to the next screen.
        nav.pushScreen(screen(SpeakerSelectionFragment::class.java) {
            arguments = SpeakerSelectionArgs(zone)
        })
    }
}
