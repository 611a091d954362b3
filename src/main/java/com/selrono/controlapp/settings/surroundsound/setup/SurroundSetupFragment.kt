/*
 * Builds the surround sound setup screen for one sound bar, with a toolbar titled with the zone, a
 * header image picked by sound bar type, the component name, a "done" button and two entry points:
 * start setup or open the current configuration. The view model's isWisaConfigured and
 * isSoundBarActive flags toggle the current-setup button and the sound bar status icon. Starting
 * setup while isAVServiceActive holds first shows a warning dialog, and its listener is resolved
 * by tag in getDialogListener. Confirming it powers off the AV services and shows a status dialog
 * whose confirmation continues to setup.
 */
package com.selrono.controlapp.settings.surroundsound.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.settings.surroundsound.preview.SurroundSetupPreviewFragment
import com.selrono.controlapp.settings.surroundsound.services.SoundBarType
import com.selrono.controlapp.settings.surroundsound.services.SurroundSettingsServicesFragment
import com.selrono.controlapp.settings.surroundsound.speakers.SurroundSpeakerSearchFragment
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.MviArgs
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_surround_sound_setup.view.*

class SurroundSetupFragment : BaseFragment() {

    companion object {
        private const val ACTIVE_SERVICES_DIALOG = "active_services_dialog"
        private const val POWER_OFF_STATUS_DIALOG = "power_off_status_dialog"
    }

    private val viewModel: SurroundSetupViewModel by viewModel()

    private val args: SoundBarSelectionArgs by args()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // INVISIBLE rather than GONE keeps the current-setup button's space in the layout, so
        // other views do not shift when the flag changes.
        selectSubscribe(viewModel, SurroundSetupViewState::isWisaConfigured) { isWisaActive ->
            requireView().currentSetupButton.visibility = if (isWisaActive) View.VISIBLE else View.INVISIBLE
        }
        // The status icon shows only while the sound bar is not active, and GONE drops its space
        // otherwise.
        selectSubscribe(viewModel, SurroundSetupViewState::isSoundBarActive) { isSoundBarVisible ->
            requireView().soundBarStatusIconLayout.visibility = if (!isSoundBarVisible) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_surround_sound_setup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbarAreaName = args.service.zone
        setupToolbar(toolbarAreaName)
        setupNavButtons()

        // As an expression over the two SoundBarType values, this when must stay exhaustive, so a
        // new type needs its own drawable branch here.
        val icon = when (args.soundBarType) {
            SoundBarType.MARLEY -> ContextCompat.getDrawable(requireContext(), R.drawable.wisa_soundbar)
            SoundBarType.COSTELLO -> ContextCompat.getDrawable(requireContext(), R.drawable.costello)
        }
        requireView().headerImageView.setImageDrawable(icon)

        requireView().componentNameTextView.text = args.service.component
        requireView().surroundSoundSetupButton.setOnClickListener {
            navigateToSetup()
        }
        requireView().currentSetupButton.setOnClickListener {
            navigateToCurrentConfig()
        }
        // Reads the current state once so the button's visibility is right as soon as the view
        // exists, before any further change reaches the subscription set up in onCreate.
        withState(viewModel) { viewState ->
            requireView().currentSetupButton.visibility =
                if (viewState.isWisaConfigured) View.VISIBLE else View.INVISIBLE
        }
    }

    // Listeners are matched by the same tags used when showing the dialogs, and any other tag gets
    // null.
    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? {
        return when (dialog.tag) {
            ACTIVE_SERVICES_DIALOG -> object : SimpleMessageDialogFragment.Listener {
                override fun dialogPositiveClicked(extras: MviArgs?) {
                    viewModel.turnOffAllAVServices()
                    pushPowerOffStatusDialog()
                }

                // This re-enters navigateToSetup, which checks isAVServiceActive again before
                // choosing between the warning and speaker search.
                override fun dialogNegativeClicked(extras: MviArgs?) {
                    navigateToSetup()
                }
            }
            POWER_OFF_STATUS_DIALOG -> object : StatusDialogFragment.Listener {
                override fun dialogPositiveClicked() {
                    navigateToSetup()
                }
            }
            else -> null
        }
    }

    private fun pushPowerOffStatusDialog() {
        // The tag lookup stops a second status dialog from stacking on a repeated click, and
        // showNow commits at once so the next lookup sees it.
        if (childFragmentManager.findFragmentByTag(POWER_OFF_STATUS_DIALOG) == null) {
            // Uses the same "mvi:arg" key as the message dialog, but with a null value.
            PowerOffStatusDialogFragment().apply { arguments = Bundle().apply { putParcelable("mvi:arg", null) } }
                .showNow(childFragmentManager, POWER_OFF_STATUS_DIALOG)
        }
    }

    private fun setupNavButtons() {
        requireView().pinnedButtonContainer.visibility = View.VISIBLE
        requireView().negativeButton.visibility = View.GONE
        requireView().positiveButton.apply {
            text = getString(R.string.done)
            setOnClickListener {
                // Passes the services screen's simple class name as the target for going back.
                nav.goBack(SurroundSettingsServicesFragment::class.java.simpleName)
            }
        }
    }

    private fun setupToolbar(toolbarTitle: String) {
        requireView().toolbar.apply {
            withTitle(toolbarTitle)
            withLeftIcon(R.drawable.ic_left_48, true)
            setListener(SavantToolbar.OnToolbarItemClickedListener { _, buttonType ->
                when (buttonType) {
                    // Only the left button is handled, and every other button type is ignored.
                    SavantToolbar.ButtonType.LEFT -> nav.goBack()
                    else -> {}
                }
            })
        }
    }

    private fun navigateToSetup() {
        withState(viewModel) { viewState ->
            if (viewState.isAVServiceActive) {
                val args = SimpleMessageDialogArgs(
                    message = getString(R.string.active_services_warning),
                    positiveButtonText = getString(R.string.power_off_av_services),
                    negativeButtonText = getString(R.string.back)
                )
                // If a dialog with this tag is already attached, the elvis returns it and nothing
                // new is shown. Otherwise a fresh dialog gets the warning args and is shown
                // synchronously.
                childFragmentManager.findFragmentByTag(ACTIVE_SERVICES_DIALOG) ?: SimpleMessageDialogFragment()
                    .apply { arguments = Bundle().apply { putParcelable("mvi:arg", args) } }
                    .showNow(childFragmentManager, ACTIVE_SERVICES_DIALOG)
            } else {
                nav.pushScreen(screen(SurroundSpeakerSearchFragment::class.java) {
                    // The qualifier forwards this fragment's SoundBarSelectionArgs, not any args
                    // reachable from inside the screen builder.
                    arguments = this@SurroundSetupFragment.args
                })
            }
        }
    }

    private fun navigateToCurrentConfig() {
        // The preview screen gets the same selection args as this screen.
        nav.pushScreen(screen(SurroundSetupPreviewFragment::class.java) {
            arguments = args
        })
    }
}
