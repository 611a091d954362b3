/*
 * Shows the security emergency screen. It inflates the layout in onCreateView and then sets up the
 * toolbar in onViewCreated, once the view exists. Only the left (down-arrow) toolbar button does
 * anything: it goes back in the tab navigation and falls back to the main navigation. The view
 * model is obtained lazily through the MVI viewModel delegate.
 */
package com.selrono.controlapp.dev.security.emergency

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel

class SecurityEmergencyFragment : BaseFragment() {

    private val viewModel: SecurityEmergencyViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_security_emergency, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
    }

    private fun setupToolbar() {
        // The non-null assertion relies on this running from onViewCreated, after onCreateView has
        // returned the inflated view.
        val toolbar = view!!.findViewById<SavantToolbar>(R.id.toolbar)
        toolbar.withSurTitle(R.string.security)
        toolbar.withTitle(R.string.emergency)
        toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true)
        toolbar.withRightText(R.string.info, true)

        val toolbarListener = object : SavantToolbar.OnToolbarItemClickedListener {

            override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType?) {
                // A click that reports no button type is ignored.
                type?.let {
                    when (it) {
                        SavantToolbar.ButtonType.LEFT -> {
                            // Fall back to the main navigation when the tab stack cannot go back
                            if (!tabNav.goBack()) {
                                nav.goBack()
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
        toolbar.setListener(toolbarListener)
    }
}
