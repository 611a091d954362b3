/*
 * Screen that lists command scopes. It subscribes to the rooms of the activity-scoped command view
 * model and hands each new list to the adapter. Once the view exists, it builds the toolbar and
 * the list. A row tap pushes the command list screen for that room. The fragment is both the
 * adapter's owner and its click listener, so taps come back into onCommandScopeClicked.
 */
package com.selrono.controlapp.dev.customcommands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.activityViewModel

import kotlin.LazyThreadSafetyMode

class CustomCommandScopeListFragment : BaseFragment(), OnCommandScopeClickListener {

    private val customCommandViewModel: CustomCommandViewModel by activityViewModel()
    /**
     * Lazy, so the subscription in onCreate and the list setup in onViewCreated share one
     * instance. NONE skips locking, so this must only be touched from one thread.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { CustomCommandScopeAdapter(this, this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This subscribes before the view exists. Because the adapter is lazy, it exists whether
        // the first update or the list setup comes first.
        selectSubscribe(customCommandViewModel, CustomCommandViewState::rooms) { rooms ->
            adapter.updateData(rooms)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupRecyclerView()
    }

    override fun onCommandScopeClicked(room: String) {
        nav.pushScreen(screen(CustomCommandListFragment::class.java) {
            arguments = CustomCommandArgs(room, true)
        })
    }

    private fun setupToolbar() {
        requireView().findViewById<SavantToolbar>(R.id.toolbar).apply {
            withTitle(R.string.home)
            withSurTitle(R.string.commands)
            withLeftIcon(R.drawable.ic_action_bar_down_48, true)
            setListener(object: SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType?) {
                    // Only the left button navigates back. Every other button type, and a null
                    // type, is ignored.
                    when (type) {
                        SavantToolbar.ButtonType.LEFT -> nav.goBack()
                        else -> {}
                    }
                }
            })
        }
        slider.setDragView(requireView().findViewById<SavantToolbar>(R.id.toolbar))
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@CustomCommandScopeListFragment.context, RecyclerView.VERTICAL, false)
            adapter = this@CustomCommandScopeListFragment.adapter
            addItemDecoration(SimpleDividerItemDecoration(requireContext(), R.color.color01shade06, R.dimen.row00025, drawAfterLast = true))
        }
    }
}
