/*
 * Shows the proximity sensor setting as two radio buttons and sends each choice to
 * ProximitySensorViewModel. The subscription made in onCreate keeps the buttons in line with the
 * state's disabled value. Clicks wired in onViewCreated call disableSensor, which updates that
 * same value, so the checked button follows the state and not only the tap. The toolbar hands any
 * click to the activity's back handling.
 */
package com.selrono.controlapp.settings.devicesettings.proximity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.style.text.SavantFont
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel
import kotlinx.android.synthetic.main.fragment_proximity_sensor_settings.*

class ProximitySensorFragment : BaseFragment() {

    private val viewModel: ProximitySensorViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The action receives the disabled value from the state and sets the two buttons to
        // opposite checked states; for example, true checks disabledButton and unchecks
        // enabledButton.
        selectSubscribe(
            viewModel,
            prop1 = ProximitySensorViewState::disabled,
            action = { disabled ->
                disabledButton.isChecked = disabled
                enabledButton.isChecked = !disabled
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_proximity_sensor_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.withLeftIcon(R.drawable.ic_left_48, true)
        toolbar.withTitle(R.string.settings_proximity_sensor)
        toolbar.setListener(object : SavantToolbar.OnToolbarItemClickedListener {
            override fun onToolbarItemClicked(v: View, buttonType: SavantToolbar.ButtonType) {
                // Every toolbar item click goes back, whatever its buttonType.
                activity?.onBackPressed()
            }
        })

        view.findViewById<RadioButton>(R.id.disabledButton).apply {
            SavantFont.setTypeFaceFromType(this, 3)
            setOnClickListener { viewModel.disableSensor(true) }
        }

        view.findViewById<RadioButton>(R.id.enabledButton).apply {
            SavantFont.setTypeFaceFromType(this, 3)
            setOnClickListener { viewModel.disableSensor(false) }
        }
    }
}
