/*
 * Shows a two-option screen for locking or unlocking the interface, kept in step with a view
 * model's state. The subscription set up in onCreate mirrors isLocked onto the two radio buttons,
 * so exactly one of them is checked. Each click reads the current state snapshot first. With a
 * passcode, the click calls the matching view-model action. Without one, the buttons are forced
 * back to unlocked and an error dialog is shown.
 */
package com.selrono.controlapp.settings.interfacelock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.StatusDialogArgs
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.core.data.user.SavantUser
import com.selrono.style.text.SavantFont
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState

class InterfaceLockSettingsFragment : BaseFragment() {

    internal val viewModel by viewModel<InterfaceLockSettingsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Whenever isLocked changes, the callback looks both buttons up again from the view. For
        // example, true checks lockedButton and unchecks unlockedButton.
        viewModel.selectSubscribe(InterfaceLockViewState::isLocked) { isLocked ->
            view!!.findViewById<RadioButton>(R.id.lockedButton).isChecked = isLocked
            view!!.findViewById<RadioButton>(R.id.unlockedButton).isChecked = isLocked.not()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_interface_lock_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupButtons()
    }

    private fun setupToolbar() {
        view!!.findViewById<SavantToolbar>(R.id.toolbar).apply {
            withLeftIcon(R.drawable.ic_left_48, true)
            withTitle(R.string.interface_lock)
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(v: View?, type: SavantToolbar.ButtonType?) {
                    // The listener ignores which item was pressed and always navigates back.
                    nav.goBack()
                }
            })
        }
    }

    private fun setupButtons() {
        view!!.findViewById<RadioButton>(R.id.lockedButton).apply {
            SavantFont.setTypeFaceFromType(this, 3)
            setOnClickListener {
                // withState hands over the state as it is at click time, so hasPasscode is checked
                // on every click rather than once during setup.
                withState(viewModel) { viewState ->
                    if (viewState.hasPasscode) {
                        // The buttons are not changed here; they change only if the view model
                        // updates isLocked and the subscription fires.
                        viewModel.lockInterface()
                    } else {
                        // Without a passcode the interface stays unlocked
                        view!!.findViewById<RadioButton>(R.id.lockedButton).isChecked = false
                        view!!.findViewById<RadioButton>(R.id.unlockedButton).isChecked = true
                        pushErrorDialog(viewState.userType)
                    }
                }
            }
        }

        view!!.findViewById<RadioButton>(R.id.unlockedButton).apply {
            SavantFont.setTypeFaceFromType(this, 3)
            setOnClickListener {
                withState(viewModel) { viewState ->
                    if (viewState.hasPasscode) {
                        viewModel.unlockInterface()
                    } else {
                        // This branch forces the same unlocked display as the locked button's
                        // fallback, undoing the checked state the click may have set.
                        view!!.findViewById<RadioButton>(R.id.lockedButton).isChecked = false
                        view!!.findViewById<RadioButton>(R.id.unlockedButton).isChecked = true
                        pushErrorDialog(viewState.userType)
                    }
                }
            }
        }
    }

    /**
     * LOCAL users get the local message, and every other user type gets the cloud message; the
     * dialog has a single OK button and a null final argument.
     */
    internal fun pushErrorDialog(userType: SavantUser.UserType) {
        pushDialog(StatusDialogFragment::class.java,
            StatusDialogArgs(StatusDialogFragment.Status.ERROR,
                getString(R.string.error),
                when (userType) {
                    SavantUser.UserType.LOCAL -> getString(R.string.local_user_interface_lock_error)
                    else -> getString(R.string.cloud_user_interface_lock_error)
                },
                getString(R.string.ok),
                null))
    }
}
