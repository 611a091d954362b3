/*
 * Drives a music search screen: the typed query and the selected filter tab go into
 * MusicSearchViewModel, and the state it publishes (results, recents, services, filters and
 * visibility flags) flows back into adapters and animated views through selectSubscribe callbacks
 * registered in onCreate. onViewCreated wires the views, and each setup step reads the current
 * state once through withState, so lists are filled before the first update arrives. Clicking a
 * result node pushes a browse screen, sends an action, opens a submenu sheet or copies the node to
 * the clipboard. Distribution and power-off controllers share the toolbar and are keyed by the
 * room and device identifier from the service args. Whether the distribution panel is open decides
 * back handling, and view animations are cancelled in onDestroyView.
 */
package com.selrono.controlapp.dev.music.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.MusicServiceArgs
import com.selrono.controlapp.dev.music.browse.MusicBrowseAdapter
import com.selrono.controlapp.dev.music.browse.MusicBrowseArgs
import com.selrono.controlapp.dev.music.browse.MusicBrowseFragment
import com.selrono.controlapp.dev.music.dialog.SectionListBottomSheetDialog
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeActionType
import com.selrono.controlapp.dev.music.search.adapters.MusicSearchRecentsAdapter
import com.selrono.controlapp.dev.music.search.adapters.MusicSearchServiceAdapter
import com.selrono.controlapp.dev.music.search.adapters.MusicSearchServiceIconAdapter
import com.selrono.controlapp.dev.music.search.adapters.OnMusicSearchServiceActionListener
import com.selrono.controlapp.dev.music.search.adapters.OnMusicSearchServiceIconClickListener
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.selrono.controlapp.distribution.DeviceDistributionArgs
import com.selrono.controlapp.distribution.DeviceDistributionViewController
import com.selrono.controlapp.distribution.DeviceDistributionViewModel
import com.selrono.controlapp.distribution.DeviceDistributionViewState
import com.selrono.controlapp.distribution.PowerOffViewController
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.sleeptimer.PowerOffArgs
import com.selrono.controlapp.sleeptimer.PowerOffViewModel
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.logger.logD
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.ViewControllerDelegate
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.activityViewModel
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_music_search.*
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

/**
 * The fragment itself is handed to its adapters and controllers as the listener for service icons,
 * music nodes, service-list actions and the distribution panel.
 */
class MusicSearchFragment : BaseFragment(),
    OnMusicSearchServiceIconClickListener,
    OnMusicNodeClickListener,
    OnMusicSearchServiceActionListener,
    DeviceDistributionViewController.Listener {

    companion object {
        private val TAG = MusicSearchFragment::class.java.simpleName
    }

    private val viewModel: MusicSearchViewModel by viewModel()
    /**
     * musicArgs supplies requestService to both node adapters, the room and device identifier for
     * the power and distribution args, and the aliases used as the toolbar sur-title.
     */
    private val musicArgs: MusicServiceArgs by args()

    /**
     * Forwards the selected tab's text as the filter and falls back to "all" when that text is not
     * a String. setFilters detaches this listener while it rebuilds the tabs, so rebuilding the
     * tabs does not send filter updates.
     */
    private val onTabSelectedListener = object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
        override fun onTabSelected(tab: TabLayout.Tab) {
            viewModel.updateFilter((tab.text as? String) ?: "all")
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            // no-op
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            // no-op
        }
    }

    /**
     * Built on first use without synchronization, so it must only be touched from one thread. The
     * bound reference recentsAdapter::updateData in onCreate creates it there.
     */
    private val recentsAdapter: MusicSearchRecentsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        MusicSearchRecentsAdapter(
            this,
            viewModel,
            this,
            musicArgs.requestService
        )
    }

    /**
     * The fragment is passed twice because it implements more than one listener interface the
     * adapter takes.
     */
    private val resultsAdapter: MusicBrowseAdapter by lazy(LazyThreadSafetyMode.NONE) { MusicBrowseAdapter(this, this, musicArgs.requestService) }

    //region POWER OFF BINDING
    private val powerArgs: PowerOffArgs by lazy(LazyThreadSafetyMode.NONE) {
        // Resolved lazily, so musicArgs is read only when the power view model first asks for its
        // args.
        PowerOffArgs(musicArgs.room, musicArgs.deviceIdentifier)
    }

    private val powerViewModel: PowerOffViewModel by activityViewModel(args = { powerArgs })
    //endregion

    //region DISTRIBUTION BINDING
    private val distributionArgs: DeviceDistributionArgs by lazy(LazyThreadSafetyMode.NONE) {
        DeviceDistributionArgs(musicArgs.room, musicArgs.deviceIdentifier)
    }

    private val deviceDistributionViewModel: DeviceDistributionViewModel by activityViewModel(args = { distributionArgs })

    /**
     * The controller takes the toolbar and listContainer views, so it must not be reached before
     * the view exists. Its first access is in setupDistribution, and onBackPressed guards its use
     * with a lifecycle check.
     */
    private val distributionViewController: DeviceDistributionViewController by ViewControllerDelegate(this) {
        DeviceDistributionViewController(
            distributionArgs,
            toolbar,
            listContainer,
            deviceDistributionViewModel,
            autoFinish,
            nav,
            this@MusicSearchFragment
        )
    }
    //endregion

    private val searchServiceAdapter = MusicSearchServiceAdapter(this, this)
    /**
     * Both service adapters are created when the fragment is constructed, not lazily.
     */
    private val serviceIconAdapter = MusicSearchServiceIconAdapter(this, this)

    /**
     * requireContext throws if the fragment is not attached, so the first keyboard call must
     * happen while it is attached.
     */
    private val imm: InputMethodManager by lazy(LazyThreadSafetyMode.NONE) { requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_music_search, container, false)
    }

    /**
     * Hides the keyboard only while the user is actively dragging a list and the query field has
     * focus. Flings after release (settling) and programmatic scrolls leave it alone. The same
     * instance is added to all three lists.
     */
    private val keyboardDismissScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (queryEditText.hasFocus() && recyclerView.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                hideKeyboard()
            }
        }
    }

    /**
     * setupDistribution runs first. Its access creates the distribution controller, which binds
     * the toolbar and list container.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDistribution()
        setupToolbar()
        setupServices()
        setupEditText()
        setupFilters()
        setupRecents()
        setupResults()
    }

    /**
     * Subscriptions are registered here, once per fragment instance, rather than on each view
     * creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.apply {

            // Ongoing updates go through updateData, while the setup methods use
            // updateDataImmediate for the first fill.
            selectSubscribe(MusicSearchViewState::results, resultsAdapter::updateData)

            selectSubscribe(MusicSearchViewState::recents, recentsAdapter::updateData)

            // The five flags share one callback, so a change to any of them reapplies all five
            // visibilities, animated by default.
            selectSubscribe(MusicSearchViewState::showLoading, MusicSearchViewState::showNoResults, MusicSearchViewState::showServices, MusicSearchViewState::showResults, MusicSearchViewState::showRecents) { progress, noResults, services, results, recents ->
                progressBar.isLoading = progress
                updateNoResultsVisibility(noResults)
                updateServiceVisibility(services)
                updateResultsVisibility(results)
                updateRecentsVisibility(recents)
            }

            // The single services list feeds both the icon strip and the full service list in
            // updateServices.
            selectSubscribe(MusicSearchViewState::services, ::updateServices)

            // setFilters rebuilds the tabs only when the list changed, and the matching tab is
            // then selected.
            selectSubscribe(MusicSearchViewState::filter, MusicSearchViewState::filters) { filter, filters ->
                setFilters(filters)
                updateSelectedFilter(filter)
            }
        }

        // Shows the group alias when more than one room is selected and the service alias
        // otherwise. For example, 2 rooms gives groupAlias, while 1 or 0 rooms gives serviceAlias.
        // This replaces the groupAlias set in setupToolbar.
        deviceDistributionViewModel.selectSubscribe(DeviceDistributionViewState::selectedRooms) { rooms ->
            if (rooms.size > 1) {
                toolbar.withSurTitle(musicArgs.groupAlias)
            } else {
                toolbar.withSurTitle(musicArgs.serviceAlias)
            }
        }
        // The power-off controller shares the toolbar with the distribution controller.
        ViewControllerDelegate(this) { PowerOffViewController(powerArgs, toolbar, powerViewModel, this@MusicSearchFragment) }
    }

    private fun setupDistribution() {
        // The first access to the distribution controller happens here.
        distributionViewController.getContainer().setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_100))
    }

    private fun setupToolbar() {
        toolbar.withTitle(R.string.music_search)
        toolbar.withSurTitle(musicArgs.groupAlias)
        // Only the left (down-arrow) button reacts, closing the screen through nav.finish(). Other
        // toolbar buttons are ignored.
        toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true)
        toolbar.addClickListener(object : SavantToolbar.OnToolbarItemClickedListener {
            override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType) {
                when (type) {
                    SavantToolbar.ButtonType.LEFT -> nav.finish()
                    else -> { /*do nothing*/ }
                }
            }
        })
    }

    /**
     * Recents are seeded from the current state right away, and their visibility is applied with
     * the default animation.
     */
    private fun setupRecents() {
        recentsRecyclerView.adapter = recentsAdapter
        recentsRecyclerView.setHasFixedSize(true)
        recentsRecyclerView.addOnScrollListener(keyboardDismissScrollListener)
        withState(viewModel) { state ->
            recentsAdapter.updateDataImmediate(state.recents)
            updateRecentsVisibility(state.showRecents)
        }
    }

    /**
     * Results are seeded immediately. Their visibility is left to the flag subscription.
     */
    private fun setupResults() {
        resultsRecyclerView.adapter = resultsAdapter
        resultsRecyclerView.setHasFixedSize(true)
        resultsRecyclerView.addOnScrollListener(keyboardDismissScrollListener)
        withState(viewModel) { state ->
            resultsAdapter.updateDataImmediate(state.results)
        }
    }

    /**
     * The icon strip shows only active services, while the full list shows all of them. No divider
     * is drawn after the last row, and tapping the container toggles the list.
     */
    private fun setupServices() {
        serviceIconRecyclerView.adapter = serviceIconAdapter
        servicesRecyclerView.adapter = searchServiceAdapter
        servicesRecyclerView.setHasFixedSize(true)
        servicesRecyclerView.addItemDecoration(SimpleDividerItemDecoration(
            requireContext(),
            R.color.white_10,
            R.dimen.row00025,
            drawAfterLast = false
        ))
        servicesRecyclerView.addOnScrollListener(keyboardDismissScrollListener)
        servicesContainer.setOnClickListener { toggleServiceList() }
        // Force initial load
        withState(viewModel) { state ->
            serviceIconAdapter.updateDataImmediate(state.services.filter { it.active })
            searchServiceAdapter.updateDataImmediate(state.services)
            // Applied without animation, so the list, its offset and the arrow rotation start in
            // their final state instead of animating on open.
            updateServiceVisibility(state.showServices, false)
        }
    }

    /**
     * Tapping anywhere in the search container focuses the field, which in turn shows the keyboard
     * through the focus listener.
     */
    private fun setupEditText() {
        searchContainer.setOnClickListener { queryEditText.requestFocus() }
        queryEditText.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView, i: Int, event: KeyEvent?): Boolean {
                return when (i) {
                    // These three IME actions hide the keyboard and consume the event. Any other
                    // action returns false and keeps its default handling.
                    EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_SEARCH -> {
                        hideKeyboard()
                        true
                    }
                    else -> { false }
                 }
            }
        })
        // Gaining focus shows the keyboard and losing it hides it. hideKeyboard clears focus,
        // which re-enters here with hasFocus false and calls hideKeyboard once more. The second
        // clearFocus finds no focus, so it ends there.
        queryEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                hideKeyboard()
            } else {
                showKeyboard()
            }
        }
        // The back key pressed while the field is active hides the keyboard.
        queryEditText.setOnEditTextBackListener { hideKeyboard() }
        queryEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
               // Sends the full text on every change, with null mapped to an empty query.
               viewModel.updateQuery(s?.toString()?:"")
            }
        })
    }

    private fun setupFilters() {
        filtersTabLayout.addOnTabSelectedListener(onTabSelectedListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cancelAnimations()
    }

    override fun onBackPressed(): Boolean {
        // The panel is closed and back consumed only when the fragment is at least STARTED and the
        // distribution panel is open. Otherwise the base class decides.
        return when (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && distributionViewController.isDistributionOpen) {
            true -> {
                distributionViewController.hide()
                true
            }
            else -> super.onBackPressed()
        }
    }

    /**
     * Every handled type except CLIPBOARD also hides the keyboard. BROWSE pushes
     * MusicBrowseFragment with the node and the current args, tagged in the back stack by
     * browseQuery. Unknown types are only logged.
     */
    override fun onNodeClicked(node: MusicNode) {
        when (node.actionType) {
            MusicNodeActionType.BROWSE -> {
                tabNav.pushScreen(
                    screen<MusicBrowseFragment> {
                        setArguments(MusicBrowseArgs(node, musicArgs))
                        setBackStackTag(node.browseQuery)
                    }
                )
                hideKeyboard()
            }
            MusicNodeActionType.ACTION -> {
                viewModel.sendAction(node)
                hideKeyboard()
            }
            MusicNodeActionType.SUBMENU -> {
                showSubmenu(node)
                hideKeyboard()
            }
            MusicNodeActionType.CLIPBOARD -> {
                MusicViewUtils.copyNodeToClipboard(node, requireContext())
            }
            else -> {
                Log.d(TAG, "Unsupported action type= '${node.actionType.key}', node= $node")
            }
        }
    }

    private fun setFilters(filters: List<String>) {
        // The tab layout's tag holds the last applied list, and != compares by equality. An equal
        // list in a new instance therefore skips the rebuild and keeps the current selection.
        if (filtersTabLayout.tag != filters) {
            // Adding tabs can select one, so the listener is detached here to keep the rebuild
            // from calling updateFilter.
            filtersTabLayout.removeOnTabSelectedListener(onTabSelectedListener)
            filtersTabLayout.removeAllTabs()
            filters.forEach { filter ->
                val tab = filtersTabLayout.newTab()
                tab.text = filter
                filtersTabLayout.addTab(tab)
            }
            filtersTabLayout.addOnTabSelectedListener(onTabSelectedListener)
            // Both the tabs and the search container are shown only for a non-empty list. With an
            // empty list both become GONE.
            filtersTabLayout.visibility = if (filters.isNotEmpty()) View.VISIBLE else View.GONE
            searchContainer.visibility = if (filters.isEmpty()) View.GONE else View.VISIBLE
            filtersTabLayout.tag = filters
        }
    }

    /**
     * Selects the first tab whose text equals the filter. If none is selected afterwards, it falls
     * back to the first tab. With no tabs, nothing is selected.
     */
    private fun updateSelectedFilter(filter: String) {
        for (i in 0 until filtersTabLayout.tabCount) {
            val tab = filtersTabLayout.getTabAt(i)
            if (tab != null && tab.text == filter) {
                tab.select()
                break
            }
        }
        if (filtersTabLayout.selectedTabPosition == TabLayout.Tab.INVALID_POSITION) {
            filtersTabLayout.getTabAt(0)?.apply { select() }
        }
    }

    /**
     * Any icon toggles the whole service list. Which service was tapped does not matter.
     */
    override fun onIconClicked(item: MusicSearchService) {
        toggleServiceList()
    }

    override fun onSearchServiceClicked(service: MusicSearchService) {
        viewModel.toggleService(service)
    }

    /**
     * Indices are forwarded unchanged to the view model, which owns the order.
     */
    override fun onSearchServiceMoved(fromIndex: Int, toIndex: Int) {
        viewModel.reorderService(fromIndex, toIndex)
    }

    /**
     * Closing goes through the view model, so the showServices flag drives the hide animation.
     */
    override fun onSearchServiceDoneClicked() {
        viewModel.showServiceList(false)
    }

    /**
     * When animated, the list is made visible at the start so a fade-in can be seen. It is set to
     * GONE at the end only when hiding, so a hidden list stops taking space.
     */
    private fun updateResultsVisibility(show: Boolean, animated: Boolean = true) {
        val targetAlpha = if (show) 1f else 0f
        if (animated) {
            resultsRecyclerView.animate()
                .withLayer()
                .alpha(targetAlpha)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        resultsRecyclerView?.visibility = View.VISIBLE
                    }
                    override fun onAnimationEnd(animation: Animator) {
                        if (!show) {
                            resultsRecyclerView?.visibility = View.GONE
                        }
                    }
                })
        } else {
            resultsRecyclerView.alpha = targetAlpha
            resultsRecyclerView.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Same fade as the results list, with a 300 ms duration.
     */
    private fun updateRecentsVisibility(show: Boolean, animated: Boolean = true) {
        val targetAlpha = if (show) 1f else 0f
        if (animated) {
            recentsRecyclerView.animate()
                .withLayer()
                .alpha(targetAlpha)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        recentsRecyclerView.visibility = View.VISIBLE
                    }
                    override fun onAnimationEnd(animation: Animator) {
                        if (!show) {
                            recentsRecyclerView.visibility = View.GONE
                        }
                    }
                }).setDuration(300).start()
        } else {
            recentsRecyclerView.alpha = targetAlpha
            recentsRecyclerView.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    private fun updateServiceVisibility(show: Boolean, animated: Boolean = true) {
        // Hidden means the arrow at 0°, the list transparent and shifted up by a quarter of the
        // screen height. For example, a 2000 px tall display gives −500 px. Shown means 180°,
        // opaque and at 0.
        val rotationDegrees = if (show) 180f else 0f
        val alpha = if (show) 1f else 0f
        val translationY = if (show) 0f else -.25f * resources.displayMetrics.heightPixels
        if (animated) {
            servicesArrow.animate()
                .rotation(rotationDegrees)
                .setDuration(300)
                .start()

            servicesRecyclerView.animate()
                .withLayer()
                .translationY(translationY)
                .alpha(alpha)
                .setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        servicesRecyclerView?.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (!show) {
                            servicesRecyclerView?.visibility = View.GONE
                        }
                    }
                })
                .start()
        } else {
            servicesArrow.rotation = rotationDegrees
            servicesRecyclerView.alpha = alpha
            servicesRecyclerView.translationY = translationY
            servicesRecyclerView.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only alpha changes here, and the view's visibility is left as is.
     */
    private fun updateNoResultsVisibility(show: Boolean, animated: Boolean = true) {
        val targetAlpha = if (show) 1f else 0f
        if (animated) {
            noResultsTextView.animate()
                .withLayer()
                .alpha(targetAlpha)
        } else {
            noResultsTextView.alpha = targetAlpha
        }
    }

    private fun updateServices(services: List<MusicSearchService>) {
        val activeServices = services.filter { it.active }
        // When the active count matches the icon adapter's current size, it uses updateData. A
        // change in count uses updateDataImmediate.
        when (activeServices.size == serviceIconAdapter.itemCount) {
            true -> serviceIconAdapter.updateData(activeServices)
            else -> serviceIconAdapter.updateDataImmediate(activeServices)
        }
        // The icon strip is hidden and the hint shown exactly when the active count is one less
        // than the total. For example, with 5 services and 4 active, the strip is GONE and the
        // hint VISIBLE. With 3 active, it is the reverse.
        serviceIconRecyclerView.visibility = if (activeServices.size == services.size-1) View.GONE else View.VISIBLE
        servicesHintText.visibility = if (activeServices.size != services.size-1) View.GONE else View.VISIBLE
        searchServiceAdapter.updateData(services)
    }

    /**
     * A chosen item whose data is a MusicNode goes back through onNodeClicked, so a nested submenu
     * opens another sheet. Any other item is logged.
     */
    private fun showSubmenu(parent: MusicNode) {
        val items = MusicViewUtils.createSectionMenuItems(parent.submenu)
        SectionListBottomSheetDialog(requireContext(), items) { _, item ->
            (item.data as? MusicNode)?.also { onNodeClicked(it) } ?: logD(logTag) { "Unsupported SectionListItem $item" }
        }.show()
    }

    /**
     * The toolbar darkens to black_90 while the panel is open.
     */
    override fun onDistributionOpened() {
        toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_90))
    }

    /**
     * Back to the lighter black_20 once the panel closes.
     */
    override fun onDistributionClosed() {
        toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_20))
    }

    /**
     * Requesting focus triggers the focus listener, which brings up the keyboard.
     */
    override fun onTabReselected() {
        // focus keyboard & query edit text when tab is re-selected
        queryEditText.requestFocus()
    }

    private fun hideKeyboard() {
        // Hides the keyboard first, then clears focus. See the focus listener for how these two
        // steps interact.
        imm.hideSoftInputFromWindow(queryEditText.windowToken, 0)
        queryEditText.clearFocus()
    }

    private fun showKeyboard() {
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    /**
     * Reads the current showServices and requests the opposite. For example, false becomes true.
     */
    private fun toggleServiceList() {
        viewModel.showServiceList(withState(viewModel) { !it.showServices })
    }

    /**
     * Stops pending animations on the four views whose animations set listeners or rotations.
     */
    private fun cancelAnimations() {
        servicesArrow.animate().cancel()
        servicesRecyclerView.animate().cancel()
        recentsRecyclerView.animate().cancel()
        resultsRecyclerView.animate().cancel()
    }
}
