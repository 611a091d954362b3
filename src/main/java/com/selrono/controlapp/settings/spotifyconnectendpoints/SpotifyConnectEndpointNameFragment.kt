/*
 * Lets the user name a Spotify Connect endpoint that is being assembled in the shared creation
 * view model, then closes the flow. The name field is filled from the view model's
 * roomNameForSelectedRooms state. An editor action key or the done button validates the text and
 * passes it, with the selected rooms and slot, to updateEndpointName. The view model replies
 * through messages: a duplicate name shows an inline warning, an invalid scene opens an error
 * dialog whose positive button finishes, and a successful update emits the finish key registered
 * in onCreate.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.activityViewModel
import com.evrino.mvi.extensions.setDrawableTint
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_spotify_endpoints_name.view.*

class SpotifyConnectEndpointNameFragment : BaseFragment() {
    // Scoped to the activity, so its state and messages are shared with the other endpoint
    // creation screens.
    private val viewModel: SpotifyEndpointCreationViewModel by activityViewModel()
    // Resolved on first use, which needs the fragment to be attached because requireContext throws
    // otherwise.
    private val imm: InputMethodManager by lazy(LazyThreadSafetyMode.NONE) { requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }

    companion object {
        private const val INVALID_SCENE_TAG = "invalid_scenes_tag"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This key is the same constant that finishEndpointSetup emits later, so emitting it ends
        // this screen along with the rest of the flow.
        autoFinish.registerKey(SpotifyEndpointStreamersFragment.SPOTIFY_ROOMS_FINISH_KEY)

        // Each new roomNameForSelectedRooms value overwrites whatever the user has typed in the
        // field.
        selectSubscribe(viewModel, SpotifyEndpointCreationViewState::roomNameForSelectedRooms) {
            view!!.roomNameEditText.setText(it)
        }

        subscribeMessages(viewModel) { message ->
            when(message) {
                is SpotifyEndpointCreationViewModel.Message.NameMustBeUnique -> {
                    showNameUniqueWarning()
                }
                is SpotifyEndpointCreationViewModel.Message.InvalidScene -> {
                    showInvalidSceneDialog()
                }
                is SpotifyEndpointCreationViewModel.Message.NameUpdated -> {
                    finishEndpointSetup()
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_spotify_endpoints_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.roomNameEditText
                .setOnEditorActionListener { _, actionId, _ ->
                    return@setOnEditorActionListener when(actionId) {
                        // Search, next and done all submit the name and return true to consume the
                        // action; any other action returns false and keeps its default handling.
                        EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE -> {
                            hideKeyboard()
                            validateAndSaveRoom()
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }

        setupToolbar()
        this.view!!.doneButtonTextView.setOnClickListener { validateAndSaveRoom() }
    }

    // The dialog tagged INVALID_SCENE_TAG gets a listener whose positive button finishes setup,
    // just as a successful rename does; dialogs with other tags get null.
    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? = when (dialog.tag) {
        INVALID_SCENE_TAG -> {
            object : StatusDialogFragment.Listener {
                override fun dialogPositiveClicked() = finishEndpointSetup()
            }
        }
        else -> null
    }

    private fun setupToolbar() {
        val toolbar = view!!.toolbar
        toolbar.withTitle(R.string.name_spotify_endpoints)
        toolbar.withLeftIcon(R.drawable.ic_left_48, true)
        toolbar.setListener { _, button ->
            if (button == SavantToolbar.ButtonType.LEFT) nav.goBack()
        }
    }

    // Empty text never reaches the view model. For example, "" swaps the hint for the empty-name
    // message and tints both the hint and the drawable, while " " counts as non-empty and is sent
    // unchanged.
    private fun validateAndSaveRoom() = with(view!!.roomNameEditText.text.toString()) {
        if (this.isNotEmpty()) {
            // withState supplies the current selectedRooms and slot, so the name is saved against
            // them.
            viewModel.withState { viewModel.updateEndpointName(this, it.selectedRooms, it.slot)}
        } else {
            view!!.roomNameEditText.hint = getString(R.string.name_cannot_be_empty)
            view!!.roomNameEditText.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.color04shade01))
            view!!.roomNameEditText.setDrawableTint(requireContext(), R.color.color04shade01)
        }
    }

    private fun showInvalidSceneDialog() {
        val dialogArgs = SimpleMessageDialogArgs(
                title = getString(R.string.error),
                message = getString(R.string.invalid_scene),
                positiveButtonText = getString(R.string.ok)
        )
        // An already attached dialog with this tag is reused, so repeated InvalidScene messages do
        // not stack dialogs. Otherwise a new one is created reflectively, given its args under
        // "mvi:arg" and shown at once with showNow.
        childFragmentManager.findFragmentByTag(INVALID_SCENE_TAG)
                ?.let { it as SimpleMessageDialogFragment }
                ?: Class.forName(SimpleMessageDialogFragment::class.java.name)
                        .newInstance()
                        .let { it as SimpleMessageDialogFragment }
                        .apply { arguments = Bundle().apply { putParcelable("mvi:arg", dialogArgs) } }
                        .showNow(childFragmentManager, INVALID_SCENE_TAG)
    }

    // Uses the same warning colour as the empty-name case and replaces the label text with the
    // uniqueness message.
    private fun showNameUniqueWarning() {
        view!!.roomNameEditText.setDrawableTint(requireContext(), R.color.color04shade01)
        view!!.nameSpotifyRoomTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color04shade01))
        view!!.nameSpotifyRoomTextView.text = getText(R.string.name_must_be_unique)
    }

    private fun finishEndpointSetup() = autoFinish.emitKey(SpotifyEndpointStreamersFragment.SPOTIFY_ROOMS_FINISH_KEY)

    private fun hideKeyboard() {
        imm.hideSoftInputFromWindow(view!!.roomNameEditText.windowToken, 0)
        view!!.roomNameEditText.clearFocus()
    }
}
