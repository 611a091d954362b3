/*
 * Demo screen that opens ResultSenderFragment for a result in two ways: inside a sliding activity,
 * or through plain navigation. It shows each returned value in its own text view. The request code
 * passed to pushScreenForResult comes back in onScreenResult and decides which view is written.
 */
package com.selrono.controlapp.dev.results

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.NavHost
import com.selrono.controlapp.framework.nav.screen
import com.selrono.uielements.SavantToolbar

class ResultReceiverFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_result_receiver, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets the toolbar act as the handle for dragging the sliding container.
        slider.setDragView(requireView().findViewById(R.id.toolbar))

        requireView().findViewById<SavantToolbar>(R.id.toolbar).apply {
            withTitle("Result Receiver")

            // A click on any toolbar item, whatever its type, navigates back.
            withLeftIcon(R.drawable.ic_action_bar_down_48, true)
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType) {
                    nav.goBack()
                }
            })
        }

        requireView().findViewById<Button>(R.id.activityResultButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Hosts the sender in a BaseFragmentSlidingActivity, so its reply comes back under
                // code 0.
                nav.pushScreenForResult(screen(ResultSenderFragment::class.java) {
                    setActivity(BaseFragmentSlidingActivity::class.java)
                }, ACTIVITY_REQUEST_CODE)
            }
        })

        requireView().findViewById<Button>(R.id.fragmentResultButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // No activity is set here, so the sender is pushed without one and replies under
                // code 1.
                nav.pushScreenForResult(screen(ResultSenderFragment::class.java), FRAGMENT_REQUEST_CODE)
            }
        })
    }

    override fun onScreenResult(requestCode: Int, result: Parcelable) {
        // Results of any other type are ignored, and so are unknown request codes.
        when (result) {
            is ResultSampleWrapper -> when (requestCode) {
                ACTIVITY_REQUEST_CODE -> {
                    requireView().findViewById<TextView>(R.id.activityResult).apply {
                        text = result.value
                    }
                }
                FRAGMENT_REQUEST_CODE -> {
                    requireView().findViewById<TextView>(R.id.fragmentResult).apply {
                        text = result.value
                    }
                }
                else -> {
                }
            }
        }

    }

    companion object {
        private const val ACTIVITY_REQUEST_CODE = 0
        private const val FRAGMENT_REQUEST_CODE = 1
    }
}
