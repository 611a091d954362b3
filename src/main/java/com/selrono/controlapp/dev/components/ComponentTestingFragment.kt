/*
 * Developer screen that lists every component the repository emits. The state subscription is set
 * up in onCreate and feeds each new components list into the adapter. onViewCreated then wires the
 * toolbar and the RecyclerView to that same adapter instance. The toolbar also serves as the
 * slider's drag handle.
 */
package com.selrono.controlapp.dev.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel

class ComponentTestingFragment : BaseFragment() {

    private val viewModel: ComponentTestingViewModel by viewModel()
    /**
     * Held as a field so the subscription made in onCreate and the RecyclerView built in
     * onViewCreated share one instance.
     */
    private val adapter = ComponentTestingAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists; updates go straight to the adapter, not through view
        // lookups.
        viewModel.selectSubscribe(ComponentTestingViewState::components, adapter::updateData)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing false leaves attaching to the fragment manager, which adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        slider.setDragView(requireView().findViewById<SavantToolbar>(R.id.toolbar))

        requireView().findViewById<SavantToolbar>(R.id.toolbar).apply {
            withTitle("Component Testing")
            withLeftIcon(R.drawable.ic_action_bar_down_48, true)
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                // The button type is ignored, so any toolbar button, including the down-arrow left
                // icon, navigates back.
                override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType) {
                    nav.goBack()
                }
            })
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // The qualified this is needed because inside apply the bare names would resolve to
            // the RecyclerView's own context and adapter properties.
            layoutManager = LinearLayoutManager(this@ComponentTestingFragment.context, RecyclerView.VERTICAL, false)
            adapter = this@ComponentTestingFragment.adapter
            // With drawAfterLast set, a divider is also drawn below the final row.
            addItemDecoration(
                SimpleDividerItemDecoration(
                    requireContext(),
                    R.color.color01shade06,
                    R.dimen.row00025,
                    drawAfterLast = true
                )
            )
        }
    }
}
