/*
 * Shows the now-playing screen for one device: song text, artwork, progress bar, elapsed time,
 * service icon and a row of transport buttons, all driven by an activity-scoped view model, with
 * taps sent back as view-model calls or navigation. onCreate subscribes to slices of the view
 * state and to one-off messages before any view exists. Each callback then writes into views
 * through requireView(), so they depend on being delivered only while a view is present.
 * onViewCreated wires the listeners and reattaches the shared transport adapter.
 * progressInteracting, the artwork view's tag and imageDisposable carry state between callbacks.
 * The volume-distribution controller's open and close callbacks fade the queue area and forward
 * the change to a parent MusicTabHostFragment.
 */
package com.selrono.controlapp.dev.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.application.AppUtils
import com.selrono.controlapp.dev.music.dialog.SectionDataListItem
import com.selrono.controlapp.dev.music.dialog.SectionListBottomSheetDialog
import com.selrono.controlapp.dev.music.dialog.SectionListItem
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.model.MusicIconType
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeActionType
import com.selrono.controlapp.dev.music.model.TransportAction
import com.selrono.controlapp.dev.music.popup.MusicPopupArgs
import com.selrono.controlapp.dev.music.popup.MusicPopupFragment
import com.selrono.controlapp.dev.music.transport.MusicNowPlayingTransportAdapter
import com.selrono.controlapp.dev.music.transport.OnTransportSetActionClickListener
import com.selrono.controlapp.dev.music.utils.MusicNavigationUtils
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.volume.VolumeDistributionArgs
import com.selrono.controlapp.volume.VolumeDistributionViewController
import com.selrono.controlapp.volume.VolumeDistributionViewModel
import com.selrono.controlapp.volume.view.SavantMasterVolumeView
import com.selrono.core.images.KeyProviderItem
import com.selrono.core.images.SavantImageManager
import com.selrono.images.SavantImageObserver
import com.selrono.images.load
import com.selrono.itemDecoration.SimpleSpacesItemDecoration
import com.selrono.logger.logD
import com.selrono.uielements.progressbars.SavantSeekBar
import com.squareup.picasso.Picasso
import com.evrino.mvi.extensions.ViewControllerDelegate
import com.evrino.mvi.extensions.activityViewModel
import com.evrino.mvi.extensions.args
import com.evrino.mvi.withState
import io.reactivex.disposables.Disposable

/**
 * Acts as its own node-click, transport-click and volume-distribution listener, so the popup, the
 * adapter and the controller all call back into this instance.
 */
class MusicNowPlayingFragment : BaseFragment(), OnMusicNodeClickListener, OnTransportSetActionClickListener, VolumeDistributionViewController.Listener {

    /**
     * Obtained through activityViewModel(), so it is scoped to the host activity rather than to
     * this fragment.
     */
    private val viewModel: MusicNowPlayingViewModel by activityViewModel()
    private val serviceArgs: MusicServiceArgs by args()

    /**
     * Built once from the service arguments' deviceIdentifier; LazyThreadSafetyMode.NONE skips
     * synchronization, so it must only be read from a single thread.
     */
    private val volumeDistrutionArgs: VolumeDistributionArgs by lazy(LazyThreadSafetyMode.NONE) {
        VolumeDistributionArgs(serviceArgs.deviceIdentifier)
    }
    private val volumeDistributionViewModel: VolumeDistributionViewModel by activityViewModel { volumeDistrutionArgs }
    /**
     * The factory calls requireView(), so the controller can only be created while the fragment
     * has a view; onBackPressed checks the lifecycle before touching it for this reason.
     */
    private val volumeDistributionViewController: VolumeDistributionViewController by ViewControllerDelegate(this) {
        VolumeDistributionViewController(
                requireView().findViewById<SavantMasterVolumeView>(R.id.nowPlayingVolumeContainer),
                requireView().findViewById<View>(R.id.volumeDistributionTop),
                volumeDistributionViewModel,
                this
        )
    }

    /**
     * The bound reference transportAdapter::updateData in onCreate creates this adapter before any
     * view exists. The same instance is then reattached to each new RecyclerView in
     * setupTransportAdapter.
     */
    private val transportAdapter: MusicNowPlayingTransportAdapter by lazy(LazyThreadSafetyMode.NONE) {
        MusicNowPlayingTransportAdapter(this, viewModel, this)
    }

    /**
     * Holds the artwork subscription currently in flight; setAlbumArtwork disposes it before
     * starting another, so only the latest artwork request can write into the image view.
     */
    private var imageDisposable: Disposable? = null

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; setSongProgress skips state
     * updates while it is set, so incoming progress does not pull the thumb away from the user's
     * finger.
     */
    private var progressInteracting: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.run {
            selectSubscribe(MusicNowPlayingViewState::songName, ::setSongName)
            selectSubscribe(MusicNowPlayingViewState::artistName, ::setArtistName)
            selectSubscribe(MusicNowPlayingViewState::artwork, ::setAlbumArtwork)
            selectSubscribe(MusicNowPlayingViewState::showExplicit, ::setExplicitIcon)
            selectSubscribe(MusicNowPlayingViewState::songProgress, ::setSongProgress)
            selectSubscribe(MusicNowPlayingViewState::streamingService, ::setServiceIcon)
            selectSubscribe(MusicNowPlayingViewState::streamingSourceTitle, ::setStreamSourceTitle)
            selectSubscribe(MusicNowPlayingViewState::transportActions, transportAdapter::updateData)
            selectSubscribe(MusicNowPlayingViewState::seekDisabled, ::setSeekDisabled)
            // Elapsed and remaining time are subscribed together, so any change to either rebuilds
            // the whole time label.
            selectSubscribe(MusicNowPlayingViewState::elapsedTime, MusicNowPlayingViewState::remainingTime) { elapsedTime, remainingTime -> updateTime(elapsedTime, remainingTime) }

            // One-off messages: ShowMenuItems opens the bottom-sheet menu, and ShowPopup opens a
            // MusicPopupFragment, whose listener is resolved through getDialogListener.
            subscribeMessages {
                when (it) {
                    is MusicNowPlayingViewModel.Message.ShowMenuItems -> showNowPlayingMenu(it.items)
                    is MusicNowPlayingViewModel.Message.ShowPopup -> showDialog<MusicPopupFragment>(MusicPopupArgs(it.node))
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMarqueeTextViews()
        setupTransportAdapter()
        // Reset for each new view, because a view destroyed mid-drag never receives
        // onStopTrackingTouch and would otherwise leave progress updates blocked.
        progressInteracting = false
        view.findViewById<SavantSeekBar>(R.id.songProgressSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Left empty, so dragging sends nothing; the seek is sent only once, on release.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seekBar.apply {
                    // The pivot sits at the horizontal centre and at half the height minus half
                    // the progress drawable's bottom bound, so the threefold scale grows around
                    // the track. For example, with height 48 and bounds.bottom 8, pivotY = 24 - 4
                    // = 20; the division of bounds.bottom is an integer division.
                    pivotX = (measuredWidth / 2f)
                    pivotY = (measuredHeight / 2f) - progressDrawable.bounds.bottom / 2
                    animate()
                            .scaleY(3f)
                            .setDuration(300)
                            .setInterpolator(FastOutSlowInInterpolator())
                            .start()
                }
                progressInteracting = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The final thumb position is sent to the view model before the shrink animation
                // starts.
                viewModel.onSongProgressSliderDrag(seekBar.progress)
                seekBar.animate()
                        .scaleY(1f)
                        .setDuration(300)
                        .setInterpolator(FastOutSlowInInterpolator())
                        .start()
                progressInteracting = false
            }
        })
        view.findViewById<SavantSeekBar>(R.id.songProgressSeekBar).apply {
            // Only the horizontal padding is cleared; the top and bottom padding are kept, so the
            // track runs the full width of the view.
            setPadding(0, paddingTop, 0, paddingBottom)
        }
        // The menu button, service icon, song text and artwork all request the same menu; the
        // items come back later as a ShowMenuItems message rather than as a return value.
        view.findViewById<ImageButton>(R.id.ellipsisMenu).setOnClickListener {
            viewModel.fetchNowPlayingMenuItems()
        }
        view.findViewById<ImageView>(R.id.serviceImageView).setOnClickListener {
            viewModel.fetchNowPlayingMenuItems()
        }
        view.findViewById<LinearLayout>(R.id.songDataContainer).setOnClickListener {
            viewModel.fetchNowPlayingMenuItems()
        }
        // The safe call skips wiring the listener when this view is not found in the layout.
        view.findViewById<TextView>(R.id.queueTextView)?.setOnClickListener {
            notifyParentScrollToQueue()
        }
        view.findViewById<ImageView>(R.id.artworkImageView).setOnClickListener {
            viewModel.fetchNowPlayingMenuItems()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_music_now_playing, container, false)
    }

    /**
     * Closes the volume distribution if it is open,
     * otherwise the back press is handled as usual
     */
    override fun onBackPressed(): Boolean {
        // The STARTED check short-circuits before the controller is touched, so a back press
        // without a view never reaches its requireView()-based factory. Returning true consumes
        // the press.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && volumeDistributionViewController.isVolumeOpen) {
            volumeDistributionViewController.hide()
            return true
        }
        return super.onBackPressed()
    }

    override fun onVolumeDistributionOpened() {
        showNowPlayingVolume(true)
    }

    override fun onVolumeDistributionClosed() {
        showNowPlayingVolume(false)
    }

    /**
     * Only MusicPopupFragment gets this fragment as its listener; every other dialog gets null.
     */
    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? {
        return when (dialog) {
            is MusicPopupFragment -> this
            else -> null
        }
    }

    private fun setStreamSourceTitle(source: String) {
        requireView().findViewById<TextView>(R.id.streamingSourceTextView).run {
            // A blank source hides the label with GONE, so it takes no space, but the text is
            // still assigned.
            visibility = if (source.isNotBlank()) View.VISIBLE else View.GONE
            text = source
        }
    }

    override fun onNodeClicked(node: MusicNode) {
        when (node.actionType) {
            MusicNodeActionType.ACTION -> viewModel.sendAction(node)
            // Browsing is delegated to the parent host; with any other parent the click is
            // ignored.
            MusicNodeActionType.BROWSE -> {
                if (parentFragment is MusicTabHostFragment) {
                    (parentFragment as MusicTabHostFragment).traverseToNode(node)
                }
            }
            MusicNodeActionType.WEB -> {
                // Plain let rather than ?.let: a missing or non-String "address" argument fails
                // the is String check, so nothing opens.
                node.arguments["address"].let {
                    if (it is String) {
                        AppUtils.openBrowser(requireContext(), it)
                    }
                }
            }
            MusicNodeActionType.OPEN_SPOTIFY -> MusicNavigationUtils.openSpotify(requireContext(), node)
            MusicNodeActionType.CLIPBOARD -> MusicViewUtils.copyNodeToClipboard(node, requireContext())

            else -> logD(logTag) { "Unhandled node action: ${node.actionType}" }
        }
    }

    /**
     * Items whose data is a MusicNode with OPEN_SPOTIFY are replaced by a copy built with
     * getSpotifyDynamicButtonText as the first argument. All other items, including non-data
     * items, pass through unchanged.
     */
    private fun showNowPlayingMenu(items: List<SectionListItem>) {
        val processedItems = items.map { sectionListItem ->
            if (sectionListItem is SectionDataListItem<*>) {
                sectionListItem.let {
                    val node = it.data
                    if (node is MusicNode && node.actionType == MusicNodeActionType.OPEN_SPOTIFY) it.copy(MusicViewUtils.getSpotifyDynamicButtonText(this.requireContext())) else it
                }
            } else sectionListItem
        }
        // A chosen item whose data is a MusicNode goes through onNodeClicked just like a popup
        // node; any other item is only logged.
        SectionListBottomSheetDialog(requireContext(), processedItems) { _, item -> item.data.let {if (it is MusicNode) onNodeClicked(it) else logD(logTag) { "Unhandled menu item: $item" } }  }.show()
    }

    /**
     * Toggle actions read the current state synchronously with withState and pass it to the view
     * model, for example the current pauseStatus for PLAY_PAUSE. Seek buttons pass signed offsets:
     * -15 and -30 go back, 15 and 30 go forward. THUMBS_UP and LIKE share one handler, as do
     * THUMBS_DOWN and DISLIKE.
     */
    override fun onTransportSetActionClicked(action: TransportAction) {
        when (action) {
            TransportAction.PLAY_PAUSE -> viewModel.pauseButtonPressed(withState(viewModel, MusicNowPlayingViewState::pauseStatus))
            TransportAction.PREVIOUS -> viewModel.skipDownButtonPressed()
            TransportAction.NEXT -> viewModel.skipUpButtonPressed()
            TransportAction.REPEAT -> viewModel.repeatModePressed(withState(viewModel, MusicNowPlayingViewState::repeatMode))
            TransportAction.SHUFFLE -> viewModel.shuffleButtonPressed(withState(viewModel, MusicNowPlayingViewState::shuffleStatus))
            TransportAction.PREVIOUS_FIFTEEN -> viewModel.seekIntervalButtonPressed(-15)
            TransportAction.NEXT_FIFTEEN -> viewModel.seekIntervalButtonPressed(15)
            TransportAction.PREVIOUS_THIRTY -> viewModel.seekIntervalButtonPressed(-30)
            TransportAction.NEXT_THIRTY -> viewModel.seekIntervalButtonPressed(30)
            TransportAction.STOP -> viewModel.stopButtonPressed()
            TransportAction.THUMBS_UP, TransportAction.LIKE -> viewModel.thumbsUpButtonPressed(withState(viewModel, MusicNowPlayingViewState::songLiked))
            TransportAction.THUMBS_DOWN, TransportAction.DISLIKE -> viewModel.thumbsDownButtonPressed()
            TransportAction.LIVE -> viewModel.liveButtonPressed()
            else -> {
                // no action
            }
        }
    }

    /**
     * Must be called while the fragment has a view, because first access to the controller builds
     * it from requireView().
     */
    fun closeVolumeDistribution() {
        if (volumeDistributionViewController.isVolumeOpen) {
            volumeDistributionViewController.hide()
        }
    }

    /**
     * Runs on every onViewCreated against a fresh RecyclerView. The adapter instance is reused,
     * while the layout manager and spacing decoration are created anew each time.
     */
    private fun setupTransportAdapter() {
        requireView().findViewById<RecyclerView>(R.id.transportSetActionsRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = transportAdapter
            addItemDecoration(SimpleSpacesItemDecoration(context, R.dimen.row02))
            // Nested scrolling is turned off, so this horizontal row does not take part in the
            // parent's nested scrolling.
            isNestedScrollingEnabled = false
        }
    }

    /**
     * Uses view?. rather than requireView(), so a callback that arrives without a view is skipped.
     * While the volume panel is open, the queue background fades to alpha 1 over 300 ms and the
     * queue label turns INVISIBLE, keeping its layout space.
     */
    private fun showNowPlayingVolume(volumeIsShowing: Boolean) {
        view?.findViewById<FrameLayout>(R.id.queueBackground)?.animate()
                ?.alpha(if (volumeIsShowing) 1f else 0f)
                ?.setDuration(300)
                ?.start()

        view?.findViewById<TextView>(R.id.queueTextView)?.isInvisible = volumeIsShowing

        if (parentFragment is MusicTabHostFragment) {
            (parentFragment as MusicTabHostFragment).showNowPlayingVolume(volumeIsShowing)
        }
    }

    private fun setServiceIcon(icon: String) {
        // The icon string is mapped to a white service drawable by MusicViewUtils.getIconRes.
        @DrawableRes
        val resourceId = MusicViewUtils.getIconRes(icon, MusicIconType.SERVICE_WHITE)
        requireView().findViewById<ImageView>(R.id.serviceImageView).setImageResource(resourceId)
    }

    /**
     * TextView with single line of text can be scrolled as a marquee
     * if the text is longer than the view
     * Marquee is a TextView attribute, but calling this function enables it
     */
    private fun setupMarqueeTextViews() {
        requireView().findViewById<TextView>(R.id.elapsedTimeTextView).isSelected = true
        requireView().findViewById<TextView>(R.id.songNameTextView).isSelected = true
        requireView().findViewById<TextView>(R.id.artistNameTextView).isSelected = true
    }

    private fun setSongName(songName: String) {
        requireView().findViewById<TextView>(R.id.songNameTextView).text = songName
    }

    private fun setArtistName(artistName: String) {
        requireView().findViewById<TextView>(R.id.artistNameTextView).text = artistName
    }

    private fun setAlbumArtwork(artworkKey: String) {
        // The image view's tag stores the last artwork key, so a repeated key starts no new load.
        // For example, "a", "a", "b" loads twice, not three times. The tag is written after the
        // check on every call.
        if (artworkKey != requireView().findViewById<ImageView>(R.id.artworkImageView).tag) {
            val item = KeyProviderItem(artworkKey, SavantImageManager.ImageType.LMQ, false)

            imageDisposable?.dispose()
            // The callback also calls requireView(), so it relies on the subscription, tied to
            // this fragment, not delivering after the view is gone.
            imageDisposable = SavantImageObserver.subscribe(
                    this,
                    item,
                    SavantImageManager.ImageSize.LMQ_NOWPLAYING,
                    serviceArgs.requestService) { file ->
                Picasso.get()
                        .load(file, R.drawable.default_album_art)
                        .into(requireView().findViewById<ImageView>(R.id.artworkImageView))
            }
        }
        requireView().findViewById<ImageView>(R.id.artworkImageView).setTag(artworkKey)
    }

    private fun setExplicitIcon(show: Boolean) {
        // Resource id 0 clears the end drawable, and the padding drops to 0, so hiding the
        // explicit icon leaves no gap after the song name.
        val drawable = if (show) R.drawable.ic_explicit else 0
        val padding = if (show) resources.getDimensionPixelSize(R.dimen.row01) else 0
        requireView().findViewById<TextView>(R.id.songNameTextView).apply {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0)
            compoundDrawablePadding = padding
        }
    }

    private fun updateTime(elapsedTime: String, remainingTime: String) {
        // For example, "1:23" and "2:45" produce "1:23 - 2:45", while a blank remaining time
        // produces just "1:23".
        requireView().findViewById<TextView>(R.id.elapsedTimeTextView).text = buildString {
            append(elapsedTime)
            if (remainingTime.isNotBlank()) {
                append(" - ")
                append(remainingTime)
            }
        }
    }

    private fun setSongProgress(progress: Int) {
        if (!progressInteracting) {
            // Values are clamped to 0..100 before display: 130 becomes 100 and -5 becomes 0.
            requireView().findViewById<SavantSeekBar>(R.id.songProgressSeekBar).setProgressImmediate(progress.coerceIn(0, 100))
        }
    }

    private fun setSeekDisabled(seekDisabled: Boolean) {
        // When seeking is disabled, a transparent progress drawable is swapped in and the bar
        // stops accepting touches; otherwise the normal drawable is restored and touches work
        // again.
        val progressBgDrawable = if (seekDisabled) R.drawable.now_playing_seek_bar_progress_transparent else R.drawable.now_playing_seek_bar_progress
        requireView().findViewById<SavantSeekBar>(R.id.songProgressSeekBar).let {
            it.progressDrawable = ContextCompat.getDrawable(requireContext(), progressBgDrawable)
            it.isEnabled = !seekDisabled
        }
    }

    private fun notifyParentScrollToQueue() {
        // Scrolls to the queue only when hosted by MusicTabHostFragment; with any other parent the
        // tap does nothing.
        if (parentFragment is MusicTabHostFragment) {
            (parentFragment as MusicTabHostFragment).scrollToQueue()
        }
    }
}
