/*
 * Shows the security arm screen inside a fragment. onCreateView inflates the layout, and
 * onViewCreated then sets up the toolbar before adding or removing a nested status fragment, so
 * both steps run only once a view exists. The view model comes from the viewModel delegate, which
 * backs it with SecurityArmViewModel and its state.
 */
package com.selrono.controlapp.dev.security.arm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.dev.security.status.SecurityStatusFragment
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel

class SecurityArmFragment : BaseFragment() {

    private val viewModel: SecurityArmViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_security_arm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        addStatusFragment()
    }

    private fun setupToolbar() {
        // The !! holds only while a view exists, which is why this runs from onViewCreated;
        // calling it before onCreateView returns or after the view is destroyed would throw.
        view!!.findViewById<SavantToolbar>(R.id.toolbar).run {
            withSurTitle(R.string.security)
            withTitle(R.string.arm)
            withLeftIcon(R.drawable.ic_action_bar_down_48, true)
            withRightIcon(R.drawable.ic_settings_48, true)
            setListener { _, type ->
                when(type) {
                    // The tab back stack is tried first; only when tabNav.goBack() reports false
                    // does the outer navigation go back.
                    SavantToolbar.ButtonType.LEFT -> if (tabNav.goBack().not()) nav.goBack()
                    else -> {}
                }
            }
        }
    }

    // The status panel is only shown alongside the arm screen in landscape
    private fun addStatusFragment() {
        // After a rotation the child fragment manager can restore an earlier status fragment, so
        // the lookup stops a second one being added in landscape and finds the stale one to remove
        // in portrait.
        val statusFragment = childFragmentManager.findFragmentById(R.id.statusContainer)

        if(Control.isLandscape()) {
            if (statusFragment == null) {
                childFragmentManager.beginTransaction()
                    .replace(R.id.statusContainer, SecurityStatusFragment())
                    .commit()
            }
        } else {
            if (statusFragment != null) {
                childFragmentManager.beginTransaction()
                    .remove(statusFragment)
                    .commit()
            }
        }
    }
}
