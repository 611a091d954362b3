/*
 * Screen that shows the lighting distribution list. Its presenter is attached through
 * RequiresPresenter, and its rows are laid out vertically by LightingDistributionAdapter. Once the
 * view exists, it spaces the rows apart and reveals a confirm bar whose positive button reads
 * Done.
 */
package com.selrono.controlapp.services.lighting.distribution

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.common.RecyclerFragment
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(LightingDistributionPresenter::class)
class LightingDistributionFragment: RecyclerFragment<LightingDistributionPresenter, LightingDistributionAdapter>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adds space of the row01 dimension between list items.
        addVerticalSpaceBetweenItems(R.dimen.row01)
        
        //show Done button layout
        requireView().findViewById<View>(R.id.confirm_buttons).visibility = View.VISIBLE
        // The button's own visibility is set as well, because showing only the container would
        // leave the button's visibility unchanged.
        requireView().findViewById<View>(R.id.confirm_buttons).findViewById<Button>(R.id.positive_button).visibility = View.VISIBLE
        (requireView().findViewById<View>(R.id.confirm_buttons).findViewById<Button>(R.id.positive_button) as Button).text = getText(R.string.done)
    }

    /**
     * Returns a new adapter on each call.
     */
    override fun getAdapter() = LightingDistributionAdapter()

    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
