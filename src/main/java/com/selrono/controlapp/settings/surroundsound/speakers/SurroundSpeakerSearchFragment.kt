/*
 * Drives a surround speaker search and setup screen by redrawing one layout as a searching
 * spinner, a speaker list, an error panel, a saving spinner or a success panel, chosen by toggling
 * view visibility. The view model's state field picks the panel, while the speaker cards are
 * redrawn only when that state is SpeakerList. The adapter reports card actions through the three
 * listener overrides, and each one forwards straight to the view model. The pinned buttons send
 * Save or Retry actions, cancel the setup, or navigate back, and each panel rebinds them.
 * Subscriptions are registered in onCreate, and the adapter is attached and seeded from the
 * current state in onViewCreated.
 */
package com.selrono.controlapp.settings.surroundsound.speakers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.controlapp.settings.surroundsound.model.WisaSpeaker
import com.selrono.controlapp.settings.surroundsound.model.WisaSurroundType
import com.selrono.controlapp.settings.surroundsound.setup.SoundBarSelectionArgs
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_surround_speaker_found.*

class SurroundSpeakerSearchFragment : BaseFragment(), OnSpeakerConfigurationSelectedListener {
    private val args: SoundBarSelectionArgs by args()
    private val viewModel: SurroundSpeakerSearchViewModel by viewModel()
    // The fragment is passed for both constructor arguments, and because it implements
    // OnSpeakerConfigurationSelectedListener, card actions come back through the overrides below.
    private val adapter = SurroundSpeakerFoundAdapter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Watches both fields together, so the list redraws when the speakers change or when the
        // state enters SpeakerList. Speaker changes that arrive in any other state do not redraw
        // the cards here.
        viewModel.selectSubscribe(SurroundSpeakerSearchViewState::speakers, SurroundSpeakerSearchViewState::state) { speakers, state ->
            if (state is SurroundSetupState.SpeakerList) {
                showSpeakerList(speakers)
            }
        }

        // Each listed state maps to exactly one panel, and SaveFailed is the only one with a
        // details line. SpeakerList falls to else because the subscription above draws it, and any
        // other unlisted state leaves the screen unchanged.
        viewModel.selectSubscribe(SurroundSpeakerSearchViewState::state) {
            when (it) {
                SurroundSetupState.Searching -> showSearchingSpinner()
                SurroundSetupState.SearchTimeout -> showError(R.string.search_timed_out_warning)
                SurroundSetupState.HostStillScanning -> showError(R.string.speakers_search_in_progress)
                SurroundSetupState.SetupTimeout -> showError(R.string.speaker_configuration_timed_out)
                SurroundSetupState.Saving -> showSavingSpinner()
                SurroundSetupState.SaveSuccess -> showSaveSuccessful()
                SurroundSetupState.SaveFailed -> showError(R.string.save_failed_please_try_again, R.string.save_failed_error_message)
                SurroundSetupState.DiscoverFailed -> showError(R.string.discovery_failed)
                SurroundSetupState.SoundBarInActive -> showError(R.string.sound_bar_inactive_message)
                SurroundSetupState.SoundBarInActiveSaveFailed -> showError(R.string.sound_bar_inactive_saving_failed)
                else -> {}
            }
        }

        viewModel.subscribeMessages { message ->
            when (message) {
                is SurroundSpeakerSearchViewModel.Message.SpeakerAlreadyConfigured -> {
                    val args = SimpleMessageDialogArgs(message = getString(R.string.duplicate_surround_type_selection_warning), positiveButtonText = getString(R.string.okay))
                    val tag = SimpleMessageDialogFragment::class.java.simpleName
                    // Only show the dialog if it is not already on screen
                    if (childFragmentManager.findFragmentByTag(tag) == null) {
                        // The dialog's arguments are stored under the "mvi:arg" key, so the
                        // dialog's own argument lookup has to use that same key.
                        val dialog = Class.forName(SimpleMessageDialogFragment::class.java.name).newInstance() as SimpleMessageDialogFragment
                        dialog.arguments = Bundle().apply { putParcelable("mvi:arg", args) }
                        // showNow commits synchronously, so a second SpeakerAlreadyConfigured
                        // message arriving right after this one finds the tag and does not stack
                        // another dialog.
                        dialog.showNow(childFragmentManager, tag)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_surround_speaker_found, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cardRecyclerView.adapter = adapter

        // Seeds the adapter at once with the speakers the state already holds, so a recreated view
        // has its cards before the next emission. Which panel is visible is still left to the
        // subscriptions.
        withState(viewModel) { state ->
            adapter.updateDataImmediate(state.speakers)
        }
    }

    // Only forwards the choice, and the screen changes only when the view model emits a new state.
    override fun onSurroundSelected(item: WisaSpeaker, surroundType: WisaSurroundType) {
        viewModel.updateSurroundType(item, surroundType)
    }

    override fun onSurroundSubSelected(item: WisaSpeaker) {
        viewModel.updateSub(item)
    }

    override fun onLocateSelected(item: WisaSpeaker) {
        viewModel.locateWisaDevice(item)
    }

    // An empty list in the SpeakerList state shows the no-speakers error instead, so the positive
    // button becomes Try again and sends Retry.
    private fun showSpeakerList(speakers: List<WisaSpeaker>) {
        adapter.updateData(speakers)
        if (!speakers.isEmpty()) {
            cardRecyclerView.visibility = View.VISIBLE
            negativeButton.visibility = View.VISIBLE
            positiveButton.visibility = View.VISIBLE
            pinnedButtonContainer.visibility = View.VISIBLE
            scanResultTextView.visibility = View.VISIBLE
            roomNameTextView.visibility = View.VISIBLE
            // Hides the message panel that a spinner or an error may have left visible.
            configurationWarningView.visibility = View.GONE
            positiveButton.text = getString(R.string.save)
            negativeButton.text = getString(R.string.back)
            roomNameTextView.text = args.service.zone
            // The count fills the string's format argument, so with three speakers found it is
            // formatted with 3.
            scanResultTextView.text = getString(R.string.speakers_located, speakers.size)
            positiveButton.setOnClickListener { viewModel.consumeAction(SurroundSetupAction.Save) }
            negativeButton.setOnClickListener {
                // Back calls cancelSetup before navigating, whereas Cancel on the error panel only
                // navigates back.
                viewModel.cancelSetup()
                nav.goBack()
            }
        } else {
            showError(R.string.no_speakers_discovered)
        }
    }

    // A detailsRes of 0 means there is no details line, because 0 is never a valid resource id.
    // Title-only errors therefore hide the details view instead of showing stale text.
    private fun showError(@StringRes titleRes: Int, @StringRes detailsRes: Int = 0) {
        configurationWarningView.visibility = View.VISIBLE
        warningImageView.visibility = View.VISIBLE
        negativeButton.visibility = View.VISIBLE
        pinnedButtonContainer.visibility = View.VISIBLE
        messageTitleTextView.visibility = View.VISIBLE
        cardRecyclerView.visibility = View.GONE
        progressIndicator.visibility = View.GONE
        roomNameTextView.visibility = View.GONE
        scanResultTextView.visibility = View.GONE

        if (detailsRes != 0) {
            messageDetailsTextView.visibility = View.VISIBLE
            messageDetailsTextView.setText(detailsRes)
        } else {
            messageDetailsTextView.visibility = View.GONE
        }

        messageTitleTextView.setText(titleRes)
        positiveButton.text = getString(R.string.try_again)
        negativeButton.text = getString(R.string.cancel)
        warningImageView.setImageResource(R.drawable.ic_warning_red)
        // Listeners are replaced every time a panel is drawn, so each button acts for the panel
        // currently shown.
        positiveButton.setOnClickListener {
            viewModel.consumeAction(SurroundSetupAction.Retry)
        }
        negativeButton.setOnClickListener { nav.goBack() }
    }

    private fun showSaveSuccessful() {
        roomNameTextView.visibility = View.GONE
        scanResultTextView.visibility = View.GONE
        cardRecyclerView.visibility = View.GONE
        progressIndicator.visibility = View.GONE
        negativeButton.visibility = View.GONE
        configurationWarningView.visibility = View.VISIBLE
        warningImageView.visibility = View.VISIBLE
        messageTitleTextView.visibility = View.VISIBLE
        pinnedButtonContainer.visibility = View.VISIBLE
        positiveButton.visibility = View.VISIBLE
        messageTitleTextView.text = getString(R.string.save_complete)
        // Clears the details text but leaves that view's visibility as the previous panel set it.
        messageDetailsTextView.text = ""
        positiveButton.text = getString(R.string.done)
        warningImageView.setImageResource(R.drawable.ic_checkmark_large)
        positiveButton.setOnClickListener { nav.goBack() }
    }

    private fun showSearchingSpinner() {
        roomNameTextView.visibility = View.GONE
        scanResultTextView.visibility = View.GONE
        cardRecyclerView.visibility = View.GONE
        warningImageView.visibility = View.GONE
        configurationWarningView.visibility = View.VISIBLE
        messageDetailsTextView.visibility = View.VISIBLE
        progressIndicator.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the button area's space in the layout, so nothing
        // shifts while the buttons are hidden during the search.
        pinnedButtonContainer.visibility = View.INVISIBLE
        progressIndicator.startTimer(2500L)
        messageTitleTextView.text = getString(R.string.searching)
        messageDetailsTextView.text = getString(R.string.exit_setup_warning)
    }

    private fun showSavingSpinner() {
        roomNameTextView.visibility = View.GONE
        scanResultTextView.visibility = View.GONE
        cardRecyclerView.visibility = View.GONE
        warningImageView.visibility = View.GONE
        // Unlike the search spinner, saving shows no details line, only the title with the room's
        // zone.
        messageDetailsTextView.visibility = View.GONE

        configurationWarningView.visibility = View.VISIBLE
        progressIndicator.visibility = View.VISIBLE
        messageTitleTextView.visibility = View.VISIBLE
        pinnedButtonContainer.visibility = View.INVISIBLE
        progressIndicator.startTimer(2500L)
        // The zone from the screen's arguments is formatted into the title, the same value the
        // speaker list shows as the room name.
        messageTitleTextView.text = getString(R.string.saving_to_room, args.service.zone)
    }
}
