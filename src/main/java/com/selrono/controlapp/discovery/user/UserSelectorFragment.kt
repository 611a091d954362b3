/*
 * Shows a list of users to pick from, with connection monitoring turned off for this screen. The
 * view model's users and loading values feed the adapter and switch between the list and a "no
 * user" label, while auth, download and connection failure messages raise one error dialog.
 * Tapping a user pushes the login code screen when the view model says authentication is needed,
 * or logs the user in directly, and taps are ignored while login is disabled. The back press, the
 * toolbar arrow and the dialog's OK all call cancelHomeConnect before leaving, while the
 * other-systems button logs out and finishes instead.
 */
package com.selrono.controlapp.discovery.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.StatusDialogArgs
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.settings.user.pin.login.LoginCodeArgs
import com.selrono.controlapp.settings.user.pin.login.LoginCodeFragment
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.style.text.SavantFontButton
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState

class UserSelectorFragment : BaseFragment(), UserSelectorListener {

    private val viewModel: UserSelectorViewModel by viewModel()
    /**
     * Held by the fragment rather than the view, so the same adapter is set on each newly created
     * RecyclerView in onViewCreated.
     */
    private val adapter = UserSelectorAdapter(this, this)
    private val userArgs: UserSelectorArgs by args()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Do not monitor the connection on this screen
        connection.setConnectionMonitorEnabled(false)

        // Runs again whenever users or loading changes; while loading, both the label and the list
        // are hidden, e.g. an empty list with loading false shows only the label.
        viewModel.selectSubscribe(UserSelectorViewState::users, UserSelectorViewState::loading) { users, loading ->
            adapter.updateData(users)
            requireView().findViewById<TextView>(R.id.noUserLabel).visibility =
                    if (users.isEmpty() && !loading) View.VISIBLE else View.GONE
            requireView().findViewById<RecyclerView>(R.id.userRecyclerView).visibility =
                    if (users.isNotEmpty() && !loading) View.VISIBLE else View.GONE
        }

        // Only the three failure messages are acted on; any other message passes through this when
        // with no effect.
        viewModel.subscribeMessages {
            when (it) {
                is UserSelectorViewModel.Message.HomeAuthFailed,
                is UserSelectorViewModel.Message.HomeDownloadFailed,
                is UserSelectorViewModel.Message.HomeConnectionFailed -> {
                    val args = StatusDialogArgs(
                            StatusDialogFragment.Status.ERROR,
                            getString(R.string.error),
                            getString(R.string.connection_failed_message),
                            getString(R.string.ok)
                    )
                    // Only show the dialog if it is not already showing
                    val tag = StatusDialogFragment::class.java.simpleName
                    if (childFragmentManager.findFragmentByTag(tag) == null) {
                        // showNow commits at once, so a failure message that arrives right after
                        // finds this dialog by tag and no second copy is shown.
                        val dialog = Class.forName(StatusDialogFragment::class.java.name).newInstance() as StatusDialogFragment
                        dialog.arguments = Bundle().apply { putParcelable("mvi:arg", args) }
                        dialog.showNow(childFragmentManager, tag)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        slider.setDragEnabled(false)

        setupToolbar()
        requireView().findViewById<RecyclerView>(R.id.userRecyclerView).apply {
            adapter = this@UserSelectorFragment.adapter
            addItemDecoration(
                SimpleDividerItemDecoration(
                    context = requireContext(),
                    colorRes = R.color.color01shade06,
                    thicknessRes = R.dimen.row00025, drawAfterLast = true
                )
            )
        }

        if (userArgs.showOtherSystems) {
            setupOtherSystemsButton()
        }

        withState(viewModel) { state ->
            // Populate the list immediately from the current state
            adapter.updateDataImmediate(state.users)
        }
    }

    /**
     * The same listener is returned whatever dialog asks, and its OK cancels the home connect and
     * then leaves the screen.
     */
    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any {
        return object : StatusDialogFragment.Listener {
            override fun dialogPositiveClicked() {
                viewModel.cancelHomeConnect()
                nav.goBack()
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // The pending connect is cancelled before the base class handles back, and the base
        // class's result is returned unchanged.
        viewModel.cancelHomeConnect()
        return super.onBackPressed()
    }

    override fun onUserClicked(userListItem: UserListItem) {
        // When login is disabled the tap does nothing, with no feedback to the user.
        if (!viewModel.loginDisabled) {
            if (viewModel.needsAuthentication(userListItem.savantUser)) {
                nav.pushScreen(screen(LoginCodeFragment::class.java) {
                    // The PIN screen gets the tapped user as its arguments, and this fragment does
                    // not call loginUser on that path.
                    arguments = LoginCodeArgs(userListItem.savantUser)
                })
            } else {
                viewModel.loginUser(userListItem.savantUser)
            }
        }
    }

    private fun setupToolbar() {
        requireView().findViewById<SavantToolbar>(R.id.toolbar).apply {
            // The left icon is only added when requested, and the click handler checks the same
            // flag, so a left-button click is ignored when no arrow was asked for.
            if (userArgs.showBackArrow) {
                withLeftIcon(R.drawable.ic_left_48, true)
            }
            withTitle(R.string.users)
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(v: View?, type: SavantToolbar.ButtonType) {
                    if (type == SavantToolbar.ButtonType.LEFT && userArgs.showBackArrow) {
                        viewModel.cancelHomeConnect()
                        nav.goBack()
                    }
                }
            })
        }
    }

    private fun setupOtherSystemsButton() {
        // Unlike the other exits, this one calls logout instead of cancelHomeConnect and then
        // calls nav.finish instead of nav.goBack.
        requireView().findViewById<SavantFontButton>(R.id.otherSystemsButton).setOnClickListener {
            viewModel.logout()
            nav.finish()
        }
        // This fragment makes the container visible only when showOtherSystems is set.
        requireView().findViewById<FrameLayout>(R.id.otherSystemsContainer).visibility = View.VISIBLE
    }
}
