/*
 * Lists in-development features and opens the screen of whichever one is tapped. In onCreate it
 * subscribes to the view model's features and pushes each new list into the adapter. onViewCreated
 * then sets up the toolbar and attaches that same adapter to the recycler. The fragment itself is
 * the row click listener, so a tap reaches onDevFeatureClicked and pushes that screen. The
 * toolbar's left button goes back.
 */
package com.selrono.controlapp.dev

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.Screen
import com.selrono.itemDecoration.SpacesItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel
import kotlin.LazyThreadSafetyMode

class DevFeaturesFragment : BaseFragment(), OnDevFeatureClickListener {

    private val devFeaturesViewModel: DevFeaturesViewModel by viewModel()

    /**
     * Created on first use with no locking, and the fragment serves as both its owner and its
     * click listener.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { DevFeaturesAdapter(this, this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the features property is selected, and each list delivered replaces the adapter's
        // data.
        selectSubscribe(devFeaturesViewModel, DevFeaturesViewState::features) { features ->
            adapter.updateData(features)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<SavantToolbar>(R.id.toolbar).apply {
            withTitle("Under Development")
            withSurTitle("Android")
            withLeftIcon(R.drawable.ic_action_bar_down_48, true)
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                // Every toolbar button goes back, whatever its type.
                override fun onToolbarItemClicked(view: View, button: SavantToolbar.ButtonType) = nav.goBack()
            })
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            this.layoutManager = LinearLayoutManager(this@DevFeaturesFragment.context, RecyclerView.VERTICAL, false)
            adapter = this@DevFeaturesFragment.adapter
            setVerticalFadingEdgeEnabled(true)
            // Row spacing comes from the row02 dimension, converted to pixels.
            addItemDecoration(SpacesItemDecoration(resources.getDimensionPixelSize(R.dimen.row02)))
        }

    }

    override fun onDevFeatureClicked(screen: Screen) {
        nav.pushScreen(screen)
    }
}
