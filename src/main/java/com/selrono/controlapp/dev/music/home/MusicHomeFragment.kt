/*
 * Shows a music service's home screen as a list of nodes in a grid RecyclerView, driven by
 * MusicHomeViewModel state and an activity-scoped distribution view model. onCreate sets up
 * subscriptions to nodes, edit mode, background key, popup messages and selected rooms, and
 * registers the distribution and power-off view controllers; onViewCreated then sets up
 * distribution, toolbar and recycler in that order. Node clicks open browse screens, send actions
 * or open a browser, and remove clicks raise a confirmation dialog whose positive answer removes
 * the item from both adapter and page manager. The background image fades out, is reloaded by key,
 * and faded back in by backgroundFadeIn, with cancelBackgroundLoad stopping every part of that
 * chain.
 */
package com.selrono.controlapp.dev.music.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.R
import com.selrono.controlapp.application.AppUtils
import com.selrono.controlapp.dev.music.MusicServiceArgs
import com.selrono.controlapp.dev.music.browse.MusicBrowseArgs
import com.selrono.controlapp.dev.music.browse.MusicBrowseFragment
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.holders.OnMusicNodeRemoveListener
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeActionType
import com.selrono.controlapp.dev.music.popup.MusicPopupArgs
import com.selrono.controlapp.dev.music.popup.MusicPopupFragment
import com.selrono.controlapp.distribution.DeviceDistributionArgs
import com.selrono.controlapp.distribution.DeviceDistributionViewController
import com.selrono.controlapp.distribution.DeviceDistributionViewModel
import com.selrono.controlapp.distribution.DeviceDistributionViewState
import com.selrono.controlapp.distribution.PowerOffViewController
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.sleeptimer.PowerOffArgs
import com.selrono.controlapp.sleeptimer.PowerOffViewModel
import com.selrono.core.images.KeyProviderItem
import com.selrono.core.images.SavantImageManager
import com.selrono.elements.adapters.VisibleWindowOnScrollListener
import com.selrono.images.SavantImageObserver
import com.selrono.uielements.SavantToolbar
import com.squareup.picasso.Picasso
import com.evrino.mvi.MviArgs
import com.evrino.mvi.withState
import com.evrino.mvi.extensions.activityViewModel
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewController
import com.evrino.mvi.extensions.viewModel

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_music_recycler.*
import kotlinx.android.synthetic.main.fragment_music_recycler.view.*

import kotlin.LazyThreadSafetyMode

/**
 * The fragment is its own node-click, node-remove and distribution listener, so the adapter and
 * the distribution controller call straight back into it.
 */
class MusicHomeFragment : BaseFragment(),
        OnMusicNodeClickListener,
        DeviceDistributionViewController.Listener,
        OnMusicNodeRemoveListener {

    private val viewModel by viewModel(MusicHomeViewModel::class)
    private val musicArgs by args<MusicServiceArgs>()
    /**
     * Built on first access on the main thread; the fragment is handed in three times, once for
     * each listener role the adapter takes.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { MusicHomeAdapter(this, this, this, viewModel, musicArgs.requestService) }
    /**
     * Needs requireContext(), so it must first be touched after the fragment is attached; it reads
     * the adapter to find where grid items begin.
     */
    private val gridDecoration by lazy(LazyThreadSafetyMode.NONE) { MusicHomeGridItemDecoration(requireContext(), adapter) }

    private val powerArgs by lazy(LazyThreadSafetyMode.NONE) { PowerOffArgs(musicArgs.room, musicArgs.deviceIdentifier) }
    /**
     * Activity-scoped, so this view model is shared with other fragments of the activity asking
     * for the same class; its args are built lazily from musicArgs.
     */
    private val powerViewModel by activityViewModel(PowerOffViewModel::class, { powerArgs })

    private val distributionArgs by lazy(LazyThreadSafetyMode.NONE) { DeviceDistributionArgs(musicArgs.room, musicArgs.deviceIdentifier) }
    private val deviceDistributionViewModel by activityViewModel(DeviceDistributionViewModel::class, { distributionArgs })

    /**
     * The factory dereferences getView()!!, so the controller must not be built before
     * onCreateView has returned a view; setupDistribution is its first use.
     */
    private val distributionViewController by viewController {
        DeviceDistributionViewController(
                distributionArgs,
                getView()!!.toolbar,
                getView()!!.recyclerView,
                deviceDistributionViewModel,
                autoFinish,
                nav,
                this@MusicHomeFragment
        )
    }

    /**
     * Starts true and is cleared after the first automatic show; it is saved in
     * onSaveInstanceState so a recreated fragment does not reopen distribution.
     */
    private var attemptToShowDistribution = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Once the device is found (and the page manager built), the whole list is rebound.
        asyncSubscribe(viewModel, MusicHomeViewState::completeDevice, onSuccess = { adapter.notifyDataSetChanged() })
        // Runs when nodes or edit mode change, so leaving edit mode also pushes the latest nodes
        // to the adapter.
        selectSubscribe(viewModel, MusicHomeViewState::nodes, MusicHomeViewState::editMode) { nodes, editMode ->
            gridDecoration.updateGridStartIndex(nodes)
            //If nodes don't contain grid items, ensure edit mode is turned off.
            if (!gridDecoration.hasGridItems) viewModel.setEditMode(false)
            // While edit mode is on, the adapter keeps its current list. The grid start index
            // and edit mode are still updated.
            if (!editMode) adapter.updateData(nodes)
        }
        // Each new background key goes to updateBackground, which skips the reload when the key
        // equals the one already shown.
        selectSubscribe(viewModel, MusicHomeViewState::backgroundKey, ::updateBackground)

        subscribeMessages(viewModel) {
            when (it) {
                is MusicHomeViewModel.Message.ShowPopup -> {
                    val popupArgs = MusicPopupArgs(it.node)
                    // Only show the popup if it isn't already showing
                    if (childFragmentManager.findFragmentByTag(MUSIC_POPUP_DIALOG) == null) {
                        val popup = MusicPopupFragment()
                        // Arguments are packed by hand under the "mvi:arg" key, the same key used
                        // for the remove dialog.
                        popup.arguments = Bundle().apply { putParcelable("mvi:arg", popupArgs) }
                        // showNow commits at once, so a second message arriving right after
                        // already finds the tag and is ignored.
                        popup.showNow(childFragmentManager, MUSIC_POPUP_DIALOG)
                    }
                }
            }
        }

        // More than one selected room shows the group alias; zero or one room shows the service
        // alias, e.g. two rooms give groupAlias.
        selectSubscribe(deviceDistributionViewModel, DeviceDistributionViewState::selectedRooms) { rooms ->
            if (rooms.size > 1) {
                getView()!!.toolbar.withSurTitle(musicArgs.groupAlias)
            } else {
                getView()!!.toolbar.withSurTitle(musicArgs.serviceAlias)
            }
        }

        // Registered in onCreate, but the factory calls getView()!!, so it relies on being built
        // only once the view exists.
        viewController { PowerOffViewController(powerArgs, getView()!!.toolbar, powerViewModel, this@MusicHomeFragment) }
    }

    override fun onRemoveClicked(node: MusicNode, index: Int) {
        // A missing or non-Boolean "isService" counts as false, which gives the delete wording
        // instead of the disable wording.
        val isService = (node.arguments["isService"] as? Boolean) == true
        val messageRes = if (isService) R.string.home_grid_service_item_delete_message else R.string.home_grid_item_delete_message
        val actionRes = if (isService) R.string.disable else R.string.delete
        // The node and the index captured at click time ride in extras, so the positive callback,
        // which arrives through getDialogListener, knows what to remove.
        val dialogArgs = SimpleMessageDialogArgs(
                title = getString(actionRes),
                message = getString(messageRes, node.title),
                positiveButtonText = getString(actionRes),
                negativeButtonText = getString(R.string.cancel),
                extras = HomeGridItemDeleteArgs(node, index)
        )
        // Only show the dialog if it isn't already showing
        if (childFragmentManager.findFragmentByTag(MUSIC_GRID_ITEM_REMOVE_DIALOG) == null) {
            val dialog = SimpleMessageDialogFragment()
            dialog.arguments = Bundle().apply { putParcelable("mvi:arg", dialogArgs) }
            dialog.showNow(childFragmentManager, MUSIC_GRID_ITEM_REMOVE_DIALOG)
        }
    }

    /**
     * Routes dialog callbacks by tag: the popup talks to this fragment, the remove dialog gets its
     * own listener, and any other tag gets null.
     */
    override fun getDialogListener(dialog: BaseDialogFragment<*>) = when (dialog.tag) {
        MUSIC_POPUP_DIALOG -> this
        MUSIC_GRID_ITEM_REMOVE_DIALOG -> object : SimpleMessageDialogFragment.Listener {
            override fun dialogPositiveClicked(extras: MviArgs?) {
                // Extras here are the HomeGridItemDeleteArgs set in onRemoveClicked.
                val deleteArgs = extras as HomeGridItemDeleteArgs
                removeHomeGridItem(deleteArgs.node, deleteArgs.index)
            }
            override fun dialogNegativeClicked(extras: MviArgs?) {
                // Cancelling a removal also leaves edit mode; the positive path leaves edit mode
                // unchanged.
                viewModel.setEditMode(false)
            }
        }
        else -> null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_music_recycler, container, false)

    /**
     * Distribution is set up before the toolbar and recycler, and that step builds the
     * distribution controller from the new view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDistribution(savedInstanceState)
        setupToolbar()
        setupRecyclerView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(ATTEMPT_TO_SHOW_DISTRIBUTION_KEY, attemptToShowDistribution)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Fragment's view is still reachable here, so the pending fade, image request and
        // subscription are stopped before they can touch a dead view.
        cancelBackgroundLoad()
    }

    override fun onTabReselected() {
        // A reselected tab scrolls the list back to its first item.
        recyclerView.smoothScrollToPosition(0)
    }

    override fun onBackPressed(): Boolean {
        // Back closes distribution first, then leaves edit mode on the root tab, and otherwise
        // falls through; returning true consumes the press.
        return when {
            // The lifecycle check comes first so that, before STARTED, the short-circuit skips the
            // lazy controller and its getView()!! call.
            lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && distributionViewController.isDistributionOpen -> {
                distributionViewController.hide()
                true
            }
            tabNav.currentTab == tabNav.tabRootItem && withState(viewModel) { it.editMode } -> {
                viewModel.setEditMode(false)
                true
            }
            else -> super.onBackPressed()
        }
    }

    override fun onNodeClicked(node: MusicNode) {
        //If the view is in edit mode, return to normal state.
        if (withState(viewModel) { it.editMode }) viewModel.setEditMode(false)
        //Otherwise, perform a click action.
        else when (node.actionType) {
            // The browse query doubles as the back stack tag of the pushed screen.
            MusicNodeActionType.BROWSE -> tabNav.pushScreen(screen<MusicBrowseFragment> {
                arguments = MusicBrowseArgs(node, musicArgs)
                backStackTag = node.browseQuery
            })
            MusicNodeActionType.ACTION -> viewModel.sendAction(node)
            // A missing or non-String "address" does nothing.
            MusicNodeActionType.WEB -> (node.arguments["address"] as? String)?.let {
                AppUtils.openBrowser(requireContext(), it)
            }
            else -> Log.d(TAG, "Unsupported action type '${node.actionType.key}' node=$node")
        }
    }

    /**
     * Opens the browse screen of a node picked elsewhere (now playing, queue) on top of home.
     */
    fun traverseToNode(node: MusicNode) {
        tabNav.pushScreen(screen<MusicBrowseFragment> {
            arguments = MusicBrowseArgs(node, musicArgs)
            backStackTag = node.browseQuery
        })
    }

    override fun onDistributionOpened() {
        // While distribution is open the toolbar uses black_90; onDistributionClosed switches it
        // back to black_20.
        getView()!!.toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_90))
    }

    override fun onDistributionClosed() {
        getView()!!.toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_20))
    }

    /**
     * The adapter row is dropped before the page manager is told; with a null pageManager only the
     * adapter changes.
     */
    private fun removeHomeGridItem(node: MusicNode, index: Int) {
        adapter.removeItem(index)
        viewModel.pageManager?.deleteNode(index)
        viewModel.pageManager?.notifyNodeDeleted(node)
        // The item just before the removed one is rebound, e.g. removing index 3 refreshes index
        // 2; index 0 has no predecessor.
        if (index > 0) adapter.notifyItemChanged(index - 1)
    }

    private fun setupDistribution(savedInstanceState: Bundle?) {
        // A restored bundle decides whether to show distribution and is copied into the field.
        // getBoolean returns false if the key is absent. Only a null bundle keeps the field, which
        // starts true.
        attemptToShowDistribution = savedInstanceState?.getBoolean(ATTEMPT_TO_SHOW_DISTRIBUTION_KEY)
                ?: attemptToShowDistribution
        // Distribution opens without animation only once, and only when the args ask for it; if
        // they do not, the flag stays as it was.
        if (attemptToShowDistribution) {
            if (musicArgs.needsDistribution) {
                distributionViewController.show(animated = false)
                attemptToShowDistribution = false
            }
        }
        // Runs on every view creation, whether or not distribution was shown.
        distributionViewController.getContainer().setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_100))
    }

    private fun setupToolbar() {
        getView()!!.toolbar.apply {
            withTitle(R.string.music_home)
            // Starts on the group alias; the selected-rooms subscription may switch it to the
            // service alias.
            withSurTitle(musicArgs.groupAlias)
            withLeftIcon(R.drawable.ic_action_bar_down_48, true)
            addClickListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(v: View, which: SavantToolbar.ButtonType) {
                    when (which) {
                        // The left down-arrow icon finishes navigation; every other button is
                        // ignored.
                        SavantToolbar.ButtonType.LEFT -> nav.finish()
                        else -> Unit
                    }
                }
            })
        }
    }

    private fun setupRecyclerView() {
        // The column count is a resource, so it can differ between configurations.
        val gridColumns = resources.getInteger(R.integer.media_library_grid_columns)

        getView()!!.recyclerView.layoutManager = GridLayoutManager(requireContext(), gridColumns).apply {
            spanSizeLookup = SpanSizeLookup(gridColumns)
        }
        getView()!!.recyclerView.adapter = adapter
        getView()!!.recyclerView.addItemDecoration(gridDecoration)
        getView()!!.recyclerView.setHasFixedSize(true)

        // Reports the first and last visible rows to the page manager while scrolling, tied to the
        // view lifecycle; nothing is reported while pageManager is null.
        getView()!!.recyclerView.addOnScrollListener(VisibleWindowOnScrollListener(viewLifecycleOwner) { firstRow, lastRow ->
            viewModel.pageManager?.updateVisibleWindow(firstRow, lastRow)
        })

        // Binds the current nodes right away, so a recreated view shows its list without waiting
        // for the next state change.
        withState(viewModel) {
            gridDecoration.updateGridStartIndex(it.nodes)
            adapter.updateDataImmediate(it.nodes)
        }

        // In edit mode a tap on empty space, or on any holder that is not a
        // MusicHomeGridViewHolder, leaves edit mode and is consumed; taps on grid holders and all
        // taps outside edit mode pass through.
        val gestureDetector = GestureDetectorCompat(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent) =
                    if (withState(viewModel) { it.editMode }) {
                        val child = recyclerView.findChildViewUnder(e.x, e.y)
                        if (child != null) {
                            val vh = recyclerView.findContainingViewHolder(child)
                            if (vh !is MusicHomeGridViewHolder) {
                                viewModel.setEditMode(false)
                                true
                            } else false
                        } else {
                            viewModel.setEditMode(false)
                            true
                        }
                    } else false
        })

        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            // Returning true intercepts the gesture, so the child under the tap does not also
            // receive it.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean =
                    gestureDetector.onTouchEvent(e)
        })
    }

    private fun updateBackground(backgroundKey: String) {
        // The view's tag holds the last requested key; the same key again changes nothing.
        if (getView()!!.backgroundImageView.tag != backgroundKey) {
            cancelBackgroundLoad()

            // Fades out over FADE_OUT_DURATION on a hardware layer, and only after the fade ends
            // does loading of the new key begin.
            getView()!!.backgroundImageView.animate().withLayer().alpha(0f).setDuration(FADE_OUT_DURATION).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    observeBackground(backgroundKey)
                }
            }).start()
        }

        getView()!!.backgroundImageView.tag = backgroundKey
    }

    private fun cancelBackgroundLoad() {
        backgroundDisposable?.dispose()
        getView()!!.backgroundImageView.removeCallbacks(backgroundFadeIn)
        // The listener is cleared first: a cancelled fade still reports its end, which would
        // start loading the key it was fading out for.
        getView()!!.backgroundImageView.animate().setListener(null).cancel()
        // Any Picasso request still targeting the view is dropped, so an old image cannot land
        // after a new key.
        Picasso.get().cancelRequest(getView()!!.backgroundImageView)
    }

    private fun observeBackground(backgroundKey: String) {
        // Every background uses the same fixed size and image type.
        val size =
                SavantImageManager.ImageSize.LMQ_NOWPLAYING
        val type =
                SavantImageManager.ImageType.LMQ

        val item = KeyProviderItem(backgroundKey, type, false)

        // The disposable is kept so cancelBackgroundLoad can end the subscription when the key
        // changes or the view is destroyed.
        backgroundDisposable = SavantImageObserver.subscribe(
                this, item, size, musicArgs.requestService, BackgroundFileLoader(this))
    }

    private var backgroundDisposable: Disposable? = null

    /**
     * Brings the background back to full opacity over FADE_IN_DURATION; the listener is cleared so
     * no earlier fade-out callback fires again.
     */
    internal val backgroundFadeIn = Runnable {
        getView()!!.backgroundImageView.animate().withLayer().alpha(1f)
                .setDuration(FADE_IN_DURATION)
                .setListener(null)
                .start()
    }

    // Items with view type -100 take a single column, everything else spans the full row
    private inner class SpanSizeLookup(val columns: Int) : GridLayoutManager.SpanSizeLookup() {
        /**
         * Out-of-range positions get the full row, e.g. with 3 columns a -100 item takes 1 span
         * and anything else takes 3.
         */
        override fun getSpanSize(position: Int) =
                if (position >= 0 && adapter.itemCount > position && adapter.getItemViewType(position) == -100) 1 else columns
    }

    companion object {
        internal val TAG = MusicHomeFragment::class.java.simpleName
        /**
         * The stored key string differs from the field name and must stay the same for saved state
         * to be read back.
         */
        private const val ATTEMPT_TO_SHOW_DISTRIBUTION_KEY = "needsInitialDistribution"
        private const val MUSIC_POPUP_DIALOG = "music_popup_dialog"
        private const val MUSIC_GRID_ITEM_REMOVE_DIALOG = "music_grid_item_remove_dialog"

        /**
         * Durations are in milliseconds: 300 to fade out, 600 to fade in.
         */
        private const val FADE_OUT_DURATION = 300L
        private const val FADE_IN_DURATION = 600L
    }
}
