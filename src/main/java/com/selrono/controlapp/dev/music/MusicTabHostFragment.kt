/*
 * Hosts the music service's tabbed browser (home and search) under a draggable bottom sheet whose
 * pages show now-playing and the play queue. The collapsed sheet header shows song, artist,
 * artwork and a play/pause button, all fed by selectSubscribe handlers registered in onCreate on
 * the now-playing view model. Sliding the sheet cross-fades the collapsed header into the expanded
 * toolbar, which also hosts room distribution, power-off and volume controls. Back presses are
 * handled in a fixed order: distribution panel first, then the expanded sheet, then the base
 * class. The sheet callback, current queue page and artwork subscription are state shared across
 * these paths.
 */
package com.selrono.controlapp.dev.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.home.MusicHomeFragment
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.TransportAction
import com.selrono.controlapp.dev.music.queue.MusicQueueFragment
import com.selrono.controlapp.dev.music.search.MusicSearchFragment
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.selrono.controlapp.dev.music.view.CustomBottomSheetBehavior
import com.selrono.controlapp.dev.music.view.MusicNestedScrollView
import com.selrono.controlapp.distribution.DeviceDistributionArgs
import com.selrono.controlapp.distribution.DeviceDistributionViewController
import com.selrono.controlapp.distribution.DeviceDistributionViewModel
import com.selrono.controlapp.distribution.DeviceDistributionViewState
import com.selrono.controlapp.distribution.PowerOffViewController
import com.selrono.controlapp.framework.nav.Screen
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.framework.tabnav.TabHostFragment
import com.selrono.controlapp.framework.tabnav.TabNavViewPager
import com.selrono.controlapp.sleeptimer.PowerOffArgs
import com.selrono.controlapp.sleeptimer.PowerOffViewModel
import com.selrono.controlapp.volume.VolumeDistributionArgs
import com.selrono.controlapp.volume.VolumeDistributionViewModel
import com.selrono.controlapp.volume.VolumeRockerViewController
import com.selrono.core.images.KeyProviderItem
import com.selrono.core.images.SavantImageManager
import com.selrono.images.SavantImageObserver
import com.selrono.images.load
import com.selrono.uielements.SavantToolbar
import com.selrono.uielements.views.SquaredImageView
import com.squareup.picasso.Picasso
import com.evrino.mvi.withState
import com.evrino.mvi.extensions.activityViewModel
import com.evrino.mvi.extensions.addArguments
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewController

import io.reactivex.disposables.Disposable

import kotlin.LazyThreadSafetyMode

class MusicTabHostFragment : TabHostFragment(), MusicTabHostNestedScrollListener, DeviceDistributionViewController.Listener {

    private val nowPlayingViewModel: MusicNowPlayingViewModel by activityViewModel()
    internal val musicArgs: MusicServiceArgs by args()

    /**
     * Built from musicArgs on first access with no locking (LazyThreadSafetyMode.NONE), so it must
     * only be read from one thread; the two lazies below follow the same rule.
     */
    private val distributionArgs: DeviceDistributionArgs by lazy(LazyThreadSafetyMode.NONE) { DeviceDistributionArgs(musicArgs.room, musicArgs.deviceIdentifier) }
    private val deviceDistributionViewModel: DeviceDistributionViewModel by activityViewModel { distributionArgs }
    /**
     * The factory dereferences view!! to find the toolbar and now-playing container, so the
     * controller must first be touched after onCreateView; setupDistribution in onViewCreated is
     * the first access on the normal path.
     */
    private val distributionViewController: DeviceDistributionViewController by viewController {
        DeviceDistributionViewController(
            distributionArgs,
            view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar),
            view!!.findViewById<FrameLayout>(R.id.nowPlayingContainer),
            deviceDistributionViewModel,
            autoFinish,
            nav,
            this@MusicTabHostFragment
        )
    }

    private val volumeDistrutionArgs: VolumeDistributionArgs by lazy(LazyThreadSafetyMode.NONE) { VolumeDistributionArgs(musicArgs.deviceIdentifier) }
    private val volumeDistributionViewModel: VolumeDistributionViewModel by activityViewModel { volumeDistrutionArgs }

    private val powerArgs: PowerOffArgs by lazy(LazyThreadSafetyMode.NONE) { PowerOffArgs(musicArgs.room, musicArgs.deviceIdentifier) }
    private val powerViewModel: PowerOffViewModel by activityViewModel { powerArgs }

    /**
     * Page index of the nested scroll view, written only by its page-change listener; compared
     * with NOW_PLAYING_PAGE and QUEUE_PAGE by onBackPressed and traverseToNode.
     */
    private var currentPage = 0

    /**
     * Held so a new artwork key can dispose the previous image subscription before a late result
     * overwrites the newer artwork.
     */
    private var imageDisposable: Disposable? = null
    /**
     * Kept so onDestroyView can still unregister the one-shot callback from traverseToNode if the
     * sheet never reached the collapsed state.
     */
    private var traverseToNodeBottomSheetCallback: CustomBottomSheetBehavior.CustomBottomSheetCallback? = null

    /**
     * Resolved on each access through view!!, so nothing may touch it before onCreateView has
     * returned.
     */
    internal val bottomSheetBehavior: CustomBottomSheetBehavior<FrameLayout>
        get() = CustomBottomSheetBehavior.from(view!!.findViewById<FrameLayout>(R.id.bottomSheet))

    /**
     * Registered in setupBottomSheet and removed in onDestroyView; drives the header cross-fade
     * and closes overlays whenever the sheet leaves the expanded state.
     */
    private val bottomSheetCallback = object : CustomBottomSheetBehavior.CustomBottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Clamped so the hidden-to-collapsed range, where the offset is negative, neither
            // lifts the navigation bar nor pushes pager alpha above 1. At 0.5 the bar drops half
            // its height and the pager alpha is 1 - 0.425 = 0.575; fully expanded leaves alpha at
            // 0.15.
            val offset = slideOffset.coerceIn(0f, 1f)
            view!!.findViewById<BottomNavigationView>(R.id.bottomNavigation).translationY = (offset * view!!.findViewById<BottomNavigationView>(R.id.bottomNavigation).height)
            view!!.findViewById<TabNavViewPager>(R.id.tabNavViewPager).alpha = 1 - offset * 0.85f

            // Uses the raw offset, so the collapsed header is GONE only at exactly 1 (fully
            // expanded) and the expanded toolbar is GONE only at exactly 0 (collapsed).
            val headerAlpha = 1 - slideOffset
            view!!.findViewById<LinearLayout>(R.id.headerCollapsedContainer).alpha = headerAlpha
            view!!.findViewById<LinearLayout>(R.id.headerCollapsedContainer).visibility = if (headerAlpha == 0f) View.GONE else View.VISIBLE
            view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar).alpha = slideOffset
            view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar).visibility = if (slideOffset == 0f) View.GONE else View.VISIBLE
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Any state other than expanded, including dragging and settling, closes the
            // distribution panel and the now-playing volume distribution; only the hidden state
            // also resets the pager to now-playing.
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> { /* nothing */ }
                else -> {
                    if (distributionViewController.isDistributionOpen) {
                        distributionViewController.hide()
                    }
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        scrollToNowPlaying()
                    }
                    // Hide the volume distribution whenever the sheet is not expanded
                    val nowPlayingFragment = childFragmentManager.findFragmentById(com.selrono.controlapp.pro.R.id.nowPlayingContainer) as? MusicNowPlayingFragment
                    nowPlayingFragment?.closeVolumeDistribution()
                }
            }
        }

        // Applies end-state visuals directly for a restored state, since no slide events arrive
        // then. Only the expanded case moves the navigation bar down by row08 and the pager up by
        // the same amount; the collapsed case only swaps the header alphas.
        override fun onRestoredState(state: Int) {
            when (state) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    val translationY = resources.getDimensionPixelSize(R.dimen.row08).toFloat()

                    view!!.findViewById<BottomNavigationView>(R.id.bottomNavigation).translationY = translationY
                    view!!.findViewById<TabNavViewPager>(R.id.tabNavViewPager).translationY = -translationY
                    view!!.findViewById<LinearLayout>(R.id.headerCollapsedContainer).alpha = 0f
                    view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar).alpha = 1f
                }
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    view!!.findViewById<LinearLayout>(R.id.headerCollapsedContainer).alpha = 1f
                    view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar).alpha = 0f
                }
            }
        }
    }

    /**
     * Each handler below dereferences view!!, and the sheet and header handlers read views created
     * in onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subscribe to model changes
        selectSubscribe(nowPlayingViewModel, MusicNowPlayingViewState::songName, ::setSongName)
        selectSubscribe(nowPlayingViewModel, MusicNowPlayingViewState::artistName, ::setArtistName)
        selectSubscribe(nowPlayingViewModel, MusicNowPlayingViewState::artwork, ::setAlbumArtwork)
        selectSubscribe(nowPlayingViewModel, MusicNowPlayingViewState::pauseStatus, ::setPauseStatus)
        selectSubscribe(nowPlayingViewModel, MusicNowPlayingViewState::transportActions) { transportActions ->
            view!!.findViewById<ImageView>(R.id.headerPlayPauseImageView).visibility =
                if (transportActions.contains(TransportAction.PLAY_PAUSE)) View.VISIBLE else View.GONE
        }
        // Both names blank hides the sheet, passing 2000L to hide; any non-blank name shows it.
        // Together with the HIDDEN state set in setupBottomSheet, the sheet appears only once
        // something is playing.
        selectSubscribe(nowPlayingViewModel, MusicNowPlayingViewState::songName, MusicNowPlayingViewState::artistName) { song, artist ->
            when {
                song.isBlank() && artist.isBlank() -> bottomSheetBehavior.hide(2000L)
                else -> bottomSheetBehavior.show()
            }
        }

        // More than one selected room shows the group alias as the toolbar sur-title, otherwise
        // the service alias; setupBottomSheet initially sets the group alias.
        selectSubscribe(deviceDistributionViewModel, DeviceDistributionViewState::selectedRooms) { rooms ->
            if (rooms.size > 1) {
                view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar)
                    .withSurTitle(musicArgs.groupAlias)
            } else {
                view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar)
                    .withSurTitle(musicArgs.serviceAlias)
            }
        }

        // The power-off controller is attached to the same expanded toolbar as the distribution
        // controller.
        viewController {
            PowerOffViewController(
                powerArgs,
                view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar),
                powerViewModel,
                this@MusicTabHostFragment)
        }

        // Volume rocker controller to handle volume button presses
        viewController {
            // Volume key presses arrive through keyEventHost and are applied to this room through
            // the volume distribution view model.
            VolumeRockerViewController(view!!.findViewById<TabNavViewPager>(R.id.tabNavViewPager), musicArgs.room,
                keyEventHost, volumeDistributionViewModel)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_music_tabhost, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On restore the child fragment manager brings back both child fragments, so they are
        // added only on first creation; replacing them again would discard their restored state.
        if (savedInstanceState == null) {
            addFragments()
        }

        // The sheet callback must be registered and the state set to HIDDEN before the model
        // handlers try to show or hide the sheet.
        setupBottomSheet()
        setupDistribution()
        showTabs()

        slider.setDragEnabled(false)
        background.disableHomeImage()
        background.imageView.setImageResource(R.color.black_100)

        // This overlay is made visible only while the now-playing volume panel shows, so a tap
        // outside the panel closes it.
        view!!.findViewById<FrameLayout>(R.id.headerExpandedOverlay).setOnClickListener {
            val nowPlayingFragment = childFragmentManager.findFragmentById(com.selrono.controlapp.pro.R.id.nowPlayingContainer) as? MusicNowPlayingFragment
            nowPlayingFragment?.closeVolumeDistribution()
        }
        // Passes the current pauseStatus so the view model can decide between pause and play.
        view!!.findViewById<ImageView>(R.id.headerPlayPauseImageView).setOnClickListener {
            val isPlaying = withState(nowPlayingViewModel) { it.pauseStatus }
            nowPlayingViewModel.pauseButtonPressed(isPlaying)
        }

        val musicNestedScrollView = view!!.findViewById<MusicNestedScrollView>(R.id.musicNestedScrollView)
        // Safe call: without this view the listener is never set and currentPage stays 0.
        musicNestedScrollView?.setOnPageChangedListener(object : MusicNestedScrollView.OnPageChangedListener {
            override fun onPageChanged(page: Int) {
                currentPage = page
            }
        })
    }

    /**
     * Called with the volume panel's visibility. While it shows, the overlay catches taps, the
     * toolbar's close text and right icon are hidden, and the background darkens from black_20 to
     * black_90.
     */
    fun showNowPlayingVolume(volumeIsShowing: Boolean) {
        view!!.findViewById<FrameLayout>(R.id.headerExpandedOverlay).visibility = if (volumeIsShowing) View.VISIBLE else View.GONE
        view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar).leftText.visibility = if (!volumeIsShowing) View.VISIBLE else View.GONE
        view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar).rightIcon.visibility = if (volumeIsShowing) View.GONE else View.VISIBLE
        if (volumeIsShowing) {
            view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_90))
        } else {
            view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_20))
        }
    }

    /**
     * Removes both sheet callbacks so the behavior no longer calls back into this fragment after
     * its view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback)
        traverseToNodeBottomSheetCallback?.let { bottomSheetBehavior.removeBottomSheetCallback(it) }
    }

    override fun onBackPressed(): Boolean {
        // If the device distribution sheet is showing, hide it first
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && distributionViewController.isDistributionOpen) {
            distributionViewController.hide()
            return true
        }

        // If the playback sheet is expanded, collapse it
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            if (currentPage == NOW_PLAYING_PAGE) {
                val nowPlayingFragment = childFragmentManager.findFragmentById(com.selrono.controlapp.pro.R.id.nowPlayingContainer) as? MusicNowPlayingFragment
                if (nowPlayingFragment?.onBackPressed() != true) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            } else if (currentPage == QUEUE_PAGE) {
                scrollToNowPlaying()
            }
            return true
        }

        return super.onBackPressed()
    }

    /**
     * Maps a bottom-navigation item from R.menu.music_menu to its screen; both screens get
     * musicArgs and the "root" back-stack tag, and an unknown id throws IllegalArgumentException.
     */
    override fun getScreenForItem(itemId: Int): Screen {
        return when (itemId) {
            R.id.action_root -> screen(MusicHomeFragment::class.java) {
                arguments = musicArgs
                backStackTag = "root"
            }
            R.id.action_search -> screen(MusicSearchFragment::class.java) {
                arguments = musicArgs
                backStackTag = "root"
            }
            else -> throw IllegalArgumentException("Unknown fragment in menu")
        }
    }

    /**
     * Both scroll methods only start a smooth scroll; currentPage changes later through the
     * page-change listener, not here.
     */
    override fun scrollToQueue() {
        view!!.findViewById<MusicNestedScrollView>(R.id.musicNestedScrollView)?.smoothScrollToPage(QUEUE_PAGE)
    }

    override fun scrollToNowPlaying() {
        view!!.findViewById<MusicNestedScrollView>(R.id.musicNestedScrollView)?.smoothScrollToPage(NOW_PLAYING_PAGE)
    }

    /**
     * Closes the volume panel so only one overlay is open at once, and darkens the toolbar to the
     * same black_90 used by showNowPlayingVolume; onDistributionClosed restores black_20.
     */
    override fun onDistributionOpened() {
        val nowPlayingFragment = childFragmentManager.findFragmentById(com.selrono.controlapp.pro.R.id.nowPlayingContainer) as? MusicNowPlayingFragment
        nowPlayingFragment?.closeVolumeDistribution()
        view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_90))
    }

    override fun onDistributionClosed() {
        view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_20))
    }

    override val menu: Int get() {
        return R.menu.music_menu
    }

    /**
     * Switches to the home tab, registers a one-shot callback, then collapses the sheet; the node
     * reaches the home screen only after a STATE_COLLAPSED change is reported.
     */
    fun traverseToNode(node: MusicNode) {
        tabNav.setTab(R.id.action_root)
        // Once the sheet has collapsed, hand the node to the home screen
        val callback = object : CustomBottomSheetBehavior.CustomBottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Removes itself and clears the field so onDestroyView does not try to remove
                    // it again; the first MusicHomeFragment among the child fragments receives the
                    // node, or nothing happens if there is none.
                    bottomSheetBehavior.removeBottomSheetCallback(this)
                    traverseToNodeBottomSheetCallback = null
                    childFragmentManager.fragments.filterIsInstance<MusicHomeFragment>().firstOrNull()?.traverseToNode(node)
                }
            }

            override fun onRestoredState(state: Int) {
            }
        }
        bottomSheetBehavior.addBottomSheetCallback(callback)
        traverseToNodeBottomSheetCallback = callback
        // Returns the pager to now-playing so the next expansion does not open on the queue.
        if (currentPage == QUEUE_PAGE) scrollToNowPlaying()
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Puts a now-playing fragment and a queue fragment into their containers, each with musicArgs,
     * in two separate transactions that the fragment manager runs asynchronously.
     */
    private fun addFragments() {
        childFragmentManager.beginTransaction()
            .replace(
                com.selrono.controlapp.pro.R.id.nowPlayingContainer,
                MusicNowPlayingFragment().also {
                    it.addArguments(musicArgs)
                }
            )
            .commit()

        childFragmentManager.beginTransaction()
            .replace(R.id.queueContainer, MusicQueueFragment().also {
                it.addArguments(musicArgs)
            })
            .commit()
    }

    private fun setupBottomSheet() {
        // Setup the bottom sheet
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)
        // The sheet starts hidden; the song and artist handler in onCreate reveals it once a name
        // is non-blank.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        // Open the sheet from the header
        view!!.findViewById<LinearLayout>(R.id.headerCollapsedContainer).setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Close the sheet out of the expanded view
        view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar).withLeftText(R.string.close, true)
        view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar).withSurTitle(musicArgs.groupAlias)
        view!!.findViewById<SavantToolbar>(R.id.headerExpandedToolbar).addClickListener(object : SavantToolbar.OnToolbarItemClickedListener {
            override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType) {
                // Only the left button (Close) collapses the sheet; other toolbar buttons are
                // ignored here.
                if (type == SavantToolbar.ButtonType.LEFT) bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        })

        // marquees
        view!!.findViewById<TextView>(R.id.headerSongNameTextView).isSelected = true
        // Marquee scrolling runs only on a selected or focused TextView, so both header labels are
        // marked selected.
        view!!.findViewById<TextView>(R.id.headerArtistNameTextView).isSelected = true
    }

    private fun setupDistribution() {
        // On the normal path this is the first access to distributionViewController, which creates
        // it now that the view exists.
        distributionViewController.getList().setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_90))
        distributionViewController.getButtonContainer().setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.music_bottom_navigation))
    }

    private fun setSongName(songName: String) {
        view!!.findViewById<TextView>(R.id.headerSongNameTextView).text = songName
    }

    private fun setArtistName(name: String) {
        view!!.findViewById<TextView>(R.id.headerArtistNameTextView).text = name
    }

    /**
     * The header image tag records the last requested key, so repeated emissions of the same key
     * skip reloading. The first call loads because the tag starts empty.
     */
    private fun setAlbumArtwork(artworkKey: String) {
        if (artworkKey != view!!.findViewById<SquaredImageView>(R.id.headerArtwork).tag) {

            val keyProviderItem = KeyProviderItem(artworkKey, SavantImageManager.ImageType.LMQ, false)
            imageDisposable?.dispose()
            // One image file feeds two targets: the header thumbnail with a default-album-art
            // placeholder, and a 128x128 center-cropped, blurred and color-filtered copy as the
            // sheet background.
            imageDisposable = SavantImageObserver.subscribe(this, keyProviderItem, SavantImageManager.ImageSize.LMQ_NOWPLAYING, musicArgs.requestService) { file ->
                Picasso.get().load(file, R.drawable.default_album_art_small).into(view!!.findViewById<SquaredImageView>(R.id.headerArtwork))

                Picasso.get()
                    .load(file, R.color.transparent)
                    .resize(128, 128)
                    .centerCrop()
                    .transform(MusicViewUtils.getBackgroundBlurTransformation(requireContext()))
                    .transform(MusicViewUtils.getColorFilterTransformation(requireContext()))
                    .into(view!!.findViewById<ImageView>(R.id.nowPlayingBackgroundImage))
            }
        }

        // Set even when the key is unchanged, so the tag always holds the latest key.
        view!!.findViewById<SquaredImageView>(R.id.headerArtwork).tag = artworkKey
    }

    private fun setPauseStatus(paused: Boolean) {
        // Paused animates toward the play icon, playing toward the pause icon; the animation
        // restarts on every emission, and if the drawable cannot be created the button keeps its
        // current image.
        val animRes = if (paused) R.drawable.avd_pause_to_play else R.drawable.avd_play_to_pause

        val avd = AnimatedVectorDrawableCompat.create(requireContext(), animRes)?.also { drawable ->
            view!!.findViewById<ImageView>(R.id.headerPlayPauseImageView).setImageDrawable(drawable)
            drawable.start()
        }
    }

    companion object {
        /**
         * Page indices of MusicNestedScrollView: 0 is now-playing and 1 is the queue.
         */
        private const val NOW_PLAYING_PAGE = 0
        private const val QUEUE_PAGE = 1
    }
}
