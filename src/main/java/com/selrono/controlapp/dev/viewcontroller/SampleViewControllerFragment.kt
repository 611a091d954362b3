/*
 * Hosts SampleViewController in a fragment by inflating the sample layout, registering a delegate
 * that builds the controller from the layout's toolbar and this fragment's view model, and wiring
 * two pinned buttons to the navigator. The positive button pushes a new instance of this same
 * fragment, so screens can stack without limit and are popped again with the negative button.
 */
package com.selrono.controlapp.dev.viewcontroller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.images.ImageTestingViewModel
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.style.text.SavantFontButton
import com.evrino.mvi.extensions.ViewControllerDelegate
import com.evrino.mvi.extensions.viewModel

class SampleViewControllerFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory calls requireView(), which throws while the fragment has no view, so it must
        // not run before onCreateView has returned one.
        ViewControllerDelegate(this) {
            SampleViewController(requireView().findViewById(R.id.toolbar), viewModel)
        }
    }

    private val viewModel: ImageTestingViewModel by viewModel()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.fragment_view_controller_sample,
                container,
                false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.pinnedButtonContainer).visibility = View.VISIBLE
        requireView().findViewById<SavantFontButton>(R.id.positiveButton).apply {
            text = "Push Screen"
            setOnClickListener {
                nav.pushScreen(screen(SampleViewControllerFragment::class.java))
            }
        }
        requireView().findViewById<SavantFontButton>(R.id.negativeButton).apply {
            text = "Go Back"
            setOnClickListener {
                nav.goBack()
            }
        }
    }

}
