/*
 * Shows a music queue screen driven by MusicQueueViewModel. onCreate subscribes to slices of the
 * view state and pushes them into the list adapter, the repeat and shuffle buttons, and the
 * visibility of the list, the empty text and a Spotify Connect panel. onViewCreated wires the
 * views, and button presses go back to the view model with the state value current at click time.
 * Node clicks are dispatched by action type. A BROWSE node asks the parent tab host to scroll to
 * now playing, then asks it to traverse to the node after a 500 ms handler delay, and only one
 * such pending traversal is tracked so it can be cancelled.
 */
package com.selrono.controlapp.dev.music.queue

import android.os.Bundle
import android.os.Handler
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.application.AppUtils
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.dev.music.MusicServiceArgs
import com.selrono.controlapp.dev.music.MusicTabHostFragment
import com.selrono.controlapp.dev.music.dialog.SectionListBottomSheetDialog
import com.selrono.controlapp.dev.music.dialog.SectionListItem
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeActionType
import com.selrono.controlapp.dev.music.model.MusicRepeatMode
import com.selrono.controlapp.dev.music.utils.MusicNavigationUtils
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.utilities.SingleClickHelper
import com.selrono.elements.adapters.VisibleWindowOnScrollListener
import com.selrono.logger.logD
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.setDrawableTint
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_music_queue.*
import kotlin.LazyThreadSafetyMode

open class MusicQueueFragment : BaseFragment(), OnMusicNodeClickListener {

    /**
     * The one pending delayed traversal, or null; it is kept so it can be removed from the handler
     * before it fires.
     */
    private var traverseRunnable: TraverseRunnable? = null

    companion object {
        /**
         * Milliseconds between asking the parent to scroll to now playing and asking it to
         * traverse to the browsed node.
         */
        private const val TRAVERSE_DELAY_DURATION = 500L

        private val TAG = MusicQueueFragment::class.java.simpleName
    }

    protected val viewModel: MusicQueueViewModel by viewModel()
    protected val arguments: MusicServiceArgs by args()

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the fragment, so posted
     * traversals run on that thread.
     */
    private val handler = Handler()

    /**
     * Unsynchronized lazy; the bound reference adapter::updateData in onCreate forces creation
     * there, before onViewCreated attaches it. The fragment is passed in two roles, including as
     * the node click listener.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        MusicQueueAdapter(this, viewModel, this, arguments.requestService)
    }

    /**
     * Gates the queue menu button through isClickAllowed so repeated taps don't each trigger a
     * menu fetch.
     */
    private val singleClickHelper = SingleClickHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        selectSubscribe(viewModel, MusicQueueViewState::nodes, adapter::updateData)
        selectSubscribe(viewModel, MusicQueueViewState::repeatMode, this::setRepeatMode)
        selectSubscribe(viewModel, MusicQueueViewState::shuffleStatus, this::setShuffleStatus)
        // Fires when either spotifyConnectInUse or nodes changes, and updateListView receives both
        // current values.
        selectSubscribe(viewModel, MusicQueueViewState::spotifyConnectInUse, MusicQueueViewState::nodes, this::updateListView)
        // Re-evaluated when any of the three flags changes, so control visibility always reflects
        // all of them together.
        selectSubscribe(viewModel, MusicQueueViewState::repeatAvailable, MusicQueueViewState::shuffleAvailable, MusicQueueViewState::spotifyConnectInUse, this::updateQueueContainer)

        // ShowMenuItems is the only message handled; it opens the queue menu sheet with the given
        // items.
        subscribeMessages(viewModel) {
            when (it) {
                is MusicQueueViewModel.Message.ShowMenuItems -> showQueueMenu(it.items)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_music_queue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.isNestedScrollingEnabled = true

        recyclerView.adapter = adapter
        // Reports the visible index range to the page manager; if pageManager is null the update
        // is skipped.
        recyclerView.addOnScrollListener(VisibleWindowOnScrollListener(viewLifecycleOwner, listener = { firstVisibleIndex, lastVisibleIndex ->
            viewModel.pageManager?.updateVisibleWindow(firstVisibleIndex, lastVisibleIndex)
        }))

        queueMenuButton.setOnClickListener {
            if (singleClickHelper.isClickAllowed()) {
                viewModel.fetchQueueMenuItems()
            }
        }

        // The arrow back to now playing exists only in portrait; in landscape it is hidden and
        // gets no listener.
        if (Control.isPortrait()) {
            queueArrow.visibility = View.VISIBLE
            queueArrow.setOnClickListener {
                (parentFragment as? MusicTabHostFragment)?.scrollToNowPlaying()
            }
        } else {
            queueArrow.visibility = View.GONE
        }

        val learnMore = this.resources.getString(R.string.spotify_learn_more_with_link)
        val text = MusicViewUtils.parseTextLinks(learnMore) { link ->
            AppUtils.openBrowser(context, link)
        }
        subtitleTextView.text = text
        // LinkMovementMethod is needed for the parsed link spans to receive clicks and open the
        // browser.
        subtitleTextView.movementMethod = LinkMovementMethod.getInstance()

        openSpotifyButton.setOnClickListener {
            MusicNavigationUtils.openSpotify(requireContext())
        }

        spotifyConnectImageView.setOnClickListener {
            MusicNavigationUtils.openSpotify(requireContext())
        }
        openSpotifyButton.visibility = View.VISIBLE

        endSessionButton.setOnClickListener {
            viewModel.endSession()
        }

        repeatImageButton.setOnClickListener {
            // The view model receives the repeat mode read from state at click time and decides
            // the next mode from it.
            viewModel.repeatModePressed(withState(viewModel) {
                it.repeatMode
            })
        }
        shuffleImageButton.setOnClickListener {
            viewModel.shuffleButtonPressed(withState(viewModel) { it.shuffleStatus })
        }
    }

    override fun onResume() {
        super.onResume()

        // Recomputed on every resume, so the label is rebuilt each time the fragment returns to
        // the foreground.
        openSpotifyButton.text = MusicViewUtils.getSpotifyDynamicButtonText(requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cancels any pending traversal so it does not fire after the view is gone.
        cleanupTraverseRunnable()
    }

    override fun onNodeClicked(node: MusicNode) {
        when (node.actionType) {
            MusicNodeActionType.ACTION -> viewModel.sendAction(node)
            MusicNodeActionType.SUBMENU -> showSubmenu(node)
            MusicNodeActionType.BROWSE -> {
                (parentFragment as? MusicTabHostFragment)?.scrollToNowPlaying()

                // Drops an earlier pending traversal first: two BROWSE taps within 500 ms end with
                // only the second node traversed.
                cleanupTraverseRunnable()
                startTraverseToNode(node)
            }
            // Any action type not matched above is only logged.
            MusicNodeActionType.CLIPBOARD -> MusicViewUtils.copyNodeToClipboard(node, requireContext())
            else -> Log.d(TAG, "Unsupported action type '${node.actionType.key}' node=$node")
        }
    }

    private fun showSubmenu(parent: MusicNode) {
        // A selected MusicNode is fed back into onNodeClicked, so a submenu entry can itself open
        // another submenu sheet.
        SectionListBottomSheetDialog(requireContext(), MusicViewUtils.createSectionMenuItems(parent.submenu)) { _, item ->
            if (item.data is MusicNode) {
                onNodeClicked(item.data)
            } else {
                logD(logTag) { "unknown data type clicked: ${item.title}" }
            }
        }.show()
    }

    private fun showQueueMenu(items: List<SectionListItem>) {
        // Items are handled exactly as in showSubmenu.
        SectionListBottomSheetDialog(requireContext(), items) { _, item ->
            if (item.data is MusicNode) {
                onNodeClicked(item.data)
            } else {
                logD(logTag) { "unknown data type clicked: ${item.title}" }
            }
        }.show()
    }

    private fun setShuffleStatus(shuffleStatus: Boolean) {
        // Highlight tint when shuffle is on, half-white when off.
        shuffleImageButton.setDrawableTint(if (shuffleStatus) R.color.color04shade01 else R.color.white_50)
    }

    private fun setRepeatMode(repeatMode: MusicRepeatMode) {
        // REPEAT_ON and REPEAT_ONE share the highlight tint and differ only by icon; REPEAT_OFF
        // uses the plain icon dimmed.
        when (repeatMode) {
            MusicRepeatMode.REPEAT_OFF -> {
                repeatImageButton.setImageResource(R.drawable.ic_av_transport_repeat_48)
                repeatImageButton.setDrawableTint(R.color.white_50)
            }
            MusicRepeatMode.REPEAT_ON -> {
                repeatImageButton.setImageResource(R.drawable.ic_av_transport_repeat_48)
                repeatImageButton.setDrawableTint(R.color.color04shade01)
            }
            MusicRepeatMode.REPEAT_ONE -> {
                repeatImageButton.setImageResource(R.drawable.ic_av_transport_repeat_one_48)
                repeatImageButton.setDrawableTint(R.color.color04shade01)
            }
        }
    }

    private fun updateListView(spotifyConnectInUse: Boolean, nodes: List<MusicNode>) {
        // With Connect in use both the list and empty text are hidden; otherwise an empty queue
        // shows the text and a non-empty one shows the list.
        recyclerView.visibility = if (!spotifyConnectInUse && nodes.isNotEmpty()) View.VISIBLE else View.GONE
        emptyQueueTextView.visibility = if (spotifyConnectInUse || nodes.isNotEmpty()) View.GONE else View.VISIBLE
    }

    private fun updateQueueContainer(repeatAvailable: Boolean, shuffleAvailable: Boolean, spotifyConnectInUse: Boolean) {
        // Connect in use shows its panel and hides shuffle, repeat and menu regardless of
        // availability; e.g. shuffleAvailable true with Connect in use still hides shuffle.
        spotifyConnectQueueContainer.visibility = if (spotifyConnectInUse) View.VISIBLE else View.GONE
        shuffleImageButton.visibility = if (shuffleAvailable && !spotifyConnectInUse) View.VISIBLE else View.GONE
        repeatImageButton.visibility = if (repeatAvailable && !spotifyConnectInUse) View.VISIBLE else View.GONE
        queueMenuButton.visibility = if (!spotifyConnectInUse) View.VISIBLE else View.GONE
    }

    // Delays the traversal so the parent can scroll back to the now playing page first
    private fun startTraverseToNode(node: MusicNode) {
        val runnable = TraverseRunnable(node)
        handler.postDelayed(runnable, TRAVERSE_DELAY_DURATION)

        // Recorded only after posting so cleanupTraverseRunnable can remove this exact instance.
        traverseRunnable = runnable
    }

    private fun cleanupTraverseRunnable() {
        traverseRunnable?.let {
            handler.removeCallbacks(it)
        }

        traverseRunnable = null
    }

    /**
     * Inner class so parentFragment is read when it runs; if the parent is not a
     * MusicTabHostFragment then, nothing happens.
     */
    inner class TraverseRunnable(val node: MusicNode) : Runnable {
        override fun run() {
            (parentFragment as? MusicTabHostFragment)?.traverseToNode(node)
        }
    }
}
