/*
 * Demo screen that hands a result back to whoever opened it. Tapping the send button wraps the
 * edit text's contents in a ResultSampleWrapper and navigates back with it.
 */
package com.selrono.controlapp.dev.results

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.uielements.SavantToolbar

class ResultSenderFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_result_sender, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Makes the toolbar the drag handle of the sliding container.
        slider.setDragView(requireView().findViewById(R.id.toolbar))

        requireView().findViewById<SavantToolbar>(R.id.toolbar).withTitle("Result Sender")

        requireView().findViewById<Button>(R.id.sendResultButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The text gets a value= prefix. Empty input gives "value=", and null text gives
                // "value=null", because Kotlin string concatenation renders null as "null".
                nav.goBackWithResult(ResultSampleWrapper("value=" + requireView().findViewById<AppCompatEditText>(R.id.valueEditText).text?.toString()))
            }
        })
    }
}
