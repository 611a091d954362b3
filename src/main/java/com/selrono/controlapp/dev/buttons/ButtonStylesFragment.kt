/*
 * Shows the button-styles screen: it inflates its layout, then in onViewCreated makes the toolbar
 * the drag view of slider, gives the toolbar a title and a left icon, and sends every toolbar
 * click to nav.goBack().
 */
package com.selrono.controlapp.dev.buttons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.uielements.SavantToolbar
import kotlinx.android.synthetic.main.fragment_button_styles.view.*

class ButtonStylesFragment: BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_button_styles, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs after onCreateView has returned the inflated layout, so requireView() has a
        // view to return here.
        slider.setDragView(requireView().findViewById(R.id.toolbar))

        requireView().toolbar.withTitle("Button Styles")
        requireView().toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true)
        // The listener ignores the view and the button type it is given, so a click on any toolbar
        // item goes back.
        requireView().toolbar.setListener(object : SavantToolbar.OnToolbarItemClickedListener {
            override fun onToolbarItemClicked(view: View?, type: SavantToolbar.ButtonType?) {
                nav.goBack()
            }
        })
    }
}
