/*
 * Shows the surround speakers set up for the sound bar named in the screen arguments, with the
 * room name, a speaker count and a Done button that goes back. In onCreate the fragment subscribes
 * to the speakers field of the view model's state, so each new list redraws the screen through
 * showSpeakerList. In onViewCreated it attaches the adapter and fills it from the state already
 * held.
 */
package com.selrono.controlapp.settings.surroundsound.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.settings.surroundsound.model.WisaSpeaker
import com.selrono.controlapp.settings.surroundsound.setup.SoundBarSelectionArgs
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_surround_speaker_found.*

class SurroundSetupPreviewFragment : BaseFragment() {
    private val args: SoundBarSelectionArgs by args()
    private val viewModel: SurroundSetupPreviewViewModel by viewModel()
    // The adapter is a fragment property, so the same instance is attached again whenever the view
    // is recreated.
    private val adapter = SurroundSpeakerPreviewAdapter( this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.selectSubscribe(SurroundSetupPreviewViewState::speakers) {
            showSpeakerList(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_surround_speaker_found, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cardRecyclerView.adapter = adapter
        viewModel.withState {
            // Fills the newly attached adapter with the speakers the state already holds.
            adapter.updateDataImmediate(it.speakers)
        }

    }

    // Each new speaker list sets every visibility, label and listener again, so the screen always
    // matches the latest list. The negative button stays hidden.
    private fun showSpeakerList(configModels: List<WisaSpeaker>) {
        adapter.updateData(configModels)
        cardRecyclerView.visibility = VISIBLE
        negativeButton.visibility = GONE
        positiveButton.visibility = VISIBLE
        pinnedButtonContainer.visibility = VISIBLE
        scanResultTextView.visibility = VISIBLE
        roomNameTextView.visibility = VISIBLE
        positiveButton.text = getString(R.string.done)
        roomNameTextView.text = args.service.zone
        // The count is the list size: three speakers format the speakers string with 3.
        scanResultTextView.text = getString(R.string.speakers, configModels.size)
        // Setting the listener again replaces the previous one, so one tap calls goBack once.
        positiveButton.setOnClickListener {
            nav.goBack()
        }

    }

}
