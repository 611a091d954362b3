/*
 * Runs the now-playing screen for the current audio service: it inflates the player views, keeps
 * them in step with now-playing state pushed on the event bus (Savant.bus), and turns taps, drags
 * and toolbar actions into service requests. Each onResume fills the views from the
 * NowPlayingValues cache, and then @Subscribe handlers apply incremental updates, most of them
 * only when the event's service scope belongs to the active device. The fragment also drives two
 * overlays, a volume slider backed by VolumeViewController and a distribution list backed by
 * DistributionViewController, and it crossfades the collapsed and expanded headers of the
 * enclosing sliding-up panel. Shared fields such as the transport set, thumbs mode and the
 * progress-bar lock decide how later events and clicks behave, so setUpTransportCommands must set
 * them before the button-state helpers read them.
 */
package com.selrono.controlapp.nowplaying;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.math.MathUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.selrono.Savant;
import com.selrono.control.events.devices.SavantDeviceUpdateEvent;
import com.selrono.control.events.settings.SavantImageEvent;
import com.selrono.control.events.states.env.SleepTimerIsActiveEvent;
import com.selrono.control.events.states.global.SonosGroupUpdateEvent;
import com.selrono.control.events.states.media.NowPlayingArtworkEvent;
import com.selrono.control.events.states.media.NowPlayingMetadataEvent;
import com.selrono.control.events.states.media.NowPlayingProgressEvent;
import com.selrono.control.events.states.media.NowPlayingRepeatStatusEvent;
import com.selrono.control.events.states.media.NowPlayingShuffleStatusEvent;
import com.selrono.control.events.states.media.NowPlayingSongLikedEvent;
import com.selrono.control.events.states.media.NowPlayingSourceTitleEvent;
import com.selrono.control.events.states.media.NowPlayingTransportSetEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.interfaces.OnBackPressedListener;
import com.selrono.controlapp.nowplaying.volume.BaseVolumeViewController;
import com.selrono.controlapp.nowplaying.volume.VolumeViewController;
import com.selrono.controlapp.services.requests.AVRequests;
import com.selrono.controlapp.services.requests.Request;
import com.selrono.controlapp.utilities.NowPlayingUtils;
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.controlapp.utilities.SleepTimerUtils;
import com.selrono.controlapp.utilities.ToolBarUtils;
import com.selrono.controlapp.view.listitems.nowplaying.DiscreteControlListItemView;
import com.selrono.controlapp.view.listitems.nowplaying.RelativeControlListItemView;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.images.ImageKeyProvider;
import com.selrono.core.images.SavantImageManager;
import com.selrono.core.state.NowPlayingValues;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.selrono.elements.utillities.ScreenUtils;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.progressbars.SavantSeekBar;
import com.selrono.uielements.slidelayouts.SimpleSlideDownLayout;
import com.selrono.uielements.slidelayouts.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.wunderlist.slidinglayer.SlidingLayer;

public class NowPlayingFragment extends SavantServiceFragment implements SeekBar.OnSeekBarChangeListener,
                                                                         View.OnClickListener,
                                                                         SlidingUpPanelLayout.PanelSlideListener,
                                                                         SavantToolbar.OnToolbarItemClickedListener,
                                                                         DiscreteControlListItemView.EventListener,
                                                                         RelativeControlListItemView.EventListener,
                                                                         OnBackPressedListener,
                                                                         BaseVolumeViewController.EventListener,
                                                                         View.OnFocusChangeListener {


    //Private constants
    private static final String COMMAND_SHUFFLE_ON = "ShuffleOn";
    /**
     * These command strings are passed unchanged to sendRequest by onClick; the explicit On/Off
     * forms are chosen from the button's activated state, which the status handlers keep current.
     */
    private static final String COMMAND_SHUFFLE_OFF = "ShuffleOff";
    private static final String COMMAND_REPEAT_ON = "RepeatOn";
    private static final String COMMAND_REPEAT_OFF = "RepeatOff";
    /**
     * The toggle commands are sent only when ServiceTypes.isSMS is true for the current service,
     * so that service never needs the button's activated state to pick a direction.
     */
    private static final String COMMAND_SHUFFLE_TOGGLE = "ToggleShuffle";
    private static final String COMMAND_REPEAT_TOGGLE = "ToggleRepeat";
    /**
     * The like and dislike commands replace shuffle and repeat when mHasThumbsControl is true,
     * which happens only for transport set 1.
     */
    private static final String COMMAND_LIKE_SONG = "LikeSong";
    private static final String COMMAND_DISLIKE_SONG = "DislikeSong";

    /**
     * Time in milliseconds that the song progress bar stays locked after the user lets go. This
     * gives the seek request time to take effect before incoming progress events may move the
     * thumb again.
     */
    private static final int UNLOCK_SEEKBAR_UPDATE_DELAY = 1000;
    /**
     * Animation length in milliseconds for fading the artwork, metadata and progress views out
     * when the volume slider opens.
     */
    private static final int VOLUME_OPEN_DURATION = 250;

    /**
     * Animation length in milliseconds for fading those views back in when the volume slider
     * closes.
     */
    private static final int VOLUME_CLOSE_DURATION = 400;

    //UI
    private SlidingUpPanelLayout mSlidingUpContainer;
    private FrameLayout entireVolumeContainer;
    private FrameLayout mMasterVolumeContainer;
    private DiscreteControlListItemView mDiscreteMasterVolume;
    private RelativeControlListItemView mRelativeMasterVolume;
    /**
     * Overlay that holds the per-room volume view built by mVolumeController. Its open state is
     * what isVolumeSliderOpen reports, and while it is open the outer panel's touch handling is
     * turned off.
     */
    private SlidingLayer mVolumeSlidingLayer;
    private SavantToolbar mHeaderExpanded;
    private RelativeLayout mHeaderCollapsed;
    private SavantFontTextView mHeaderArtistLabel;
    private SavantFontTextView mHeaderSongLabel;
    private ImageButton mHeaderPlayPause;
    private ImageView mHeaderArtwork;
    private ImageView mArtWork;
    private ImageView mArtworkBackground;
    private ImageView barArtworkBackground;
    private SavantFontTextView mElapsedTime;
    private SavantFontTextView mRemainingTime;
    private SavantSeekBar mSongProgressSeekBar;
    private SavantFontTextView mSongLabel;
    private SavantFontTextView mArtistLabel;
    private ImageButton mQueueLaunch;
    private SavantFontTextView musicSourceLabel;
    private LinearLayout mLayoutBelow;
    /**
     * The distribution list counts as shown when this layer is closed, not when it is open:
     * openDistribution closes the layer and closeDistribution opens it, and isDistributionOpen
     * tests isClosed.
     */
    private SlidingLayer mDistributionLayer;

    private ImageButton skipDown;
    private ImageButton skipUp;
    /**
     * Serves as shuffle in most transport sets and as thumbs-up when mHasThumbsControl is true.
     * Its activated flag records the current shuffle or liked state, and onClick reads that flag.
     */
    private ImageButton mShuffleThumbsUp;
    /**
     * Serves as repeat in most transport sets and as thumbs-down in thumbs mode. In thumbs mode
     * updateRepeatButton always clears its activated flag and tint.
     */
    private ImageButton mRepeatThumbsDown;
    private ImageButton mPlayPauseButton;


    //Distribution View

    private DistributionViewController mDistributionController;
    /**
     * Receives volume events from the bus between onResume and onPause, and calls back into this
     * fragment through BaseVolumeViewController.EventListener for mute, level, discrete-mode and
     * visibility changes.
     */
    private VolumeViewController mVolumeController;


    //Logic
    private boolean mProgressSeekBarLock;
    /**
     * Set only by setUpTransportCommands, and true only for transport set 1. It decides whether
     * the shuffle and repeat buttons send like and dislike, and whether shuffle and repeat status
     * events may change those buttons.
     */
    private boolean mHasThumbsControl;
    /**
     * Song position and time left in seconds. A value of -1 or any other negative value means
     * unknown, and synchronizeTime hides the time labels unless both are zero or more. Seeking by
     * drag rewrites both values so that their sum stays the same.
     */
    private long mElapsedTimeSec = -1;
    private long mRemainingTimeSec = -1;

    /**
     * Last known track source and source title. updateMusicSourceAndTitle merges partial updates
     * into these because the two values arrive through separate events.
     */
    private String mNowPlayingSource;
    private String mNowPlayingSourceTitle;
    /**
     * Set from outside through setSlidingPanelLock. While true, toggleNowPlayingPanel leaves the
     * panel state alone.
     */
    private boolean mSlidingPanelLock;
    /**
     * Last transport set applied. updatePlayStateForButton reads it: set 3 fixes both play buttons
     * to a stop icon with the pause request as their tag.
     */
    private int mCurrentTransportSet;

    /**
     * Identifies the artwork image for the current service: the key is the cached artwork URI, the
     * type is LMQ, and the image is not global. It is looked up afresh on each call, so it follows
     * service changes. updateAlbumArt passes it to the image helpers, and onDestroy unregisters it
     * from Savant.images.
     */
    private ImageKeyProvider mKeyProvider = new ImageKeyProvider() {
        @Override
        public String getImageKey() {
            return NowPlayingValues.getArtworkURI(getCurrentService());
        }

        @Override
        public SavantImageManager.ImageType getImageType() {
            return SavantImageManager.ImageType.LMQ;
        }

        @Override
        public boolean isGlobalImage() {
            return false;
        }
    };

    /**
     * Used only to post mSeekBarUpdateLockRunnable. onDestroy clears its queue and sets it to
     * null, so code that posts to it must check for null first.
     */
    private Handler mHandler = new Handler();
    /**
     * Clears the progress-bar lock once UNLOCK_SEEKBAR_UPDATE_DELAY has passed after a drag ends,
     * so that progress events update the bar and time labels again.
     */
    private Runnable mSeekBarUpdateLockRunnable = new Runnable() {
        @Override
        public void run() {
            mProgressSeekBarLock = false;
        }
    };

    /**
     * Builds the view hierarchy and wires every listener, but shows no data yet; onResume fills
     * the views from cache. The outer panel is found through the container's parent, so when the
     * fragment is not inside a SlidingUpPanelLayout mSlidingUpContainer stays null and every
     * panel-related path skips itself.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        View v = inflater.inflate(R.layout.fragment_now_playing, container, false);

        //Setup Sliding Up Container
        if (container.getParent() instanceof SlidingUpPanelLayout) {
            // Registering as a panel slide listener lets this fragment crossfade the headers and
            // switch slide-down on or off as the panel moves. onDestroyView removes the listener
            // again.
            mSlidingUpContainer = (SlidingUpPanelLayout) container.getParent();
            mSlidingUpContainer.addPanelSlideListener(this);

            //If this is not saved state and need to start this service, open up the sliding layout.
            if (icicle == null && getArguments() != null && getArguments().getBoolean("start_now_playing_service_opened")) {
                // The panel is expanded only on a fresh creation (no saved state) when the
                // start_now_playing_service_opened argument is true. The 1250 ms delay comes after
                // the view is built, and toggleNowPlayingPanel still applies its lock and its
                // song-or-artist check when the delay runs.
                Handler handler = new Handler();
                handler.postDelayed(() -> toggleNowPlayingPanel(true, false), 1250);
            }
        }

        //Header
        mHeaderExpanded = v.findViewById(R.id.headerExpanded);
        // The expanded header starts bound to the service. The toolbar is rebound when the
        // distribution list or the volume slider closes, and on device or group updates.
        ToolBarUtils.bindWithService(getActivity(), mHeaderExpanded, true);
        mHeaderExpanded.setListener(this);
        mHeaderCollapsed = v.findViewById(R.id.headerCollapsed);
        mHeaderCollapsed.setOnClickListener(this);
        mHeaderArtwork = v.findViewById(R.id.headerArtwork);
        mHeaderSongLabel = v.findViewById(R.id.tvHeaderSongName);
        mHeaderSongLabel.setSelected(true);
        mHeaderArtistLabel = v.findViewById(R.id.tvHeaderArtistName);
        mHeaderArtistLabel.setSelected(true);

        //Header Controls
        mHeaderPlayPause = v.findViewById(R.id.headerPlayPause);
        // Each play/pause button stores in its tag the Request it will send on click. Both start
        // as PAUSE, and updatePlayStateForButton swaps the tag between PLAY and PAUSE as the pause
        // status changes.
        mHeaderPlayPause.setTag(AVRequests.PAUSE.getRequest(getCurrentService()));
        mHeaderPlayPause.setOnClickListener(this);

        //Volumes
        entireVolumeContainer = v.findViewById(R.id.volumeContainer);
        mMasterVolumeContainer =  v.findViewById(R.id.masterVolumeBackground);
        mDiscreteMasterVolume = v.findViewById(R.id.discreteVolume);
        mDiscreteMasterVolume.setEventListener(this);
        mRelativeMasterVolume = v.findViewById(R.id.relativeVolume);
        mRelativeMasterVolume.setEventListener(this);

        //Volume Slider
        mVolumeSlidingLayer = v.findViewById(R.id.volumeSlidingLayer);
        // Stops the user from dragging the volume layer by hand, so openVolumeSlider and
        // closeVolumeSlider are the only ways its state changes.
        mVolumeSlidingLayer.setSlidingEnabled(false);
        // A touch-down on the layer while it is open closes the slider and consumes the event; any
        // other touch passes through.
        mVolumeSlidingLayer.setOnTouchListener((v1, event) -> {
            // If sliding layer out and tap outside slider, dismiss out.
            if (event.getAction() == MotionEvent.ACTION_DOWN && isVolumeSliderOpen()) {
                closeVolumeSlider();
                return true;
            }
            return false;
        });

        // The controller builds the per-room volume view for the layer. That view is added only if
        // the controller returns one.
        mVolumeController = new VolumeViewController(this);
        View volumeView = mVolumeController.setupWithSlidingLayer(LayoutInflater.from(mVolumeSlidingLayer.getContext()), mVolumeSlidingLayer);
        if ( volumeView != null ) {
            mVolumeSlidingLayer.addView(volumeView);
        }

        // Created with the device taken from the activity's intent. It is started and stopped in
        // step with onResume and onPause, and its adapter feeds the distribution RecyclerView.
        mDistributionController = new DistributionViewController(getActivity(), ServicesUtils.getIntentCompleteDevice(getActivity()));

        mDistributionLayer = v.findViewById(R.id.distributionLayer);
        mDistributionLayer.setSlidingEnabled(false);   // only open via program
        // Opening the layer without animation here means the distribution list starts hidden,
        // because the code treats a closed layer as a shown list.
        mDistributionLayer.openLayer(false);

        mLayoutBelow = v.findViewById(R.id.layout_below);
        // The layout below is visible only while the distribution list is shown. The open and
        // close methods toggle it, and here it gets its first value from the same test.
        mLayoutBelow.setVisibility(isDistributionOpen() ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(mDistributionController.getAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Turning off change animations stops rows from flashing when the distribution adapter
        // notifies an item change. The check guards against an animator that is not a
        // SimpleItemAnimator.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // Marks the list's own size as fixed, so content changes do not trigger a full relayout.
        recyclerView.setHasFixedSize(true);


        //Distribution Done Button
        SavantFontButton doneButton = v.findViewById(R.id.positive_button);
        doneButton.setText(R.string.done);
        doneButton.setOnClickListener(this);


        //Song view
        mArtWork = v.findViewById(R.id.artwork);
        mArtworkBackground = v.findViewById(R.id.backgroundImage);
        barArtworkBackground = v.findViewById(R.id.barBackgroundImage);
        mRepeatThumbsDown = v.findViewById(R.id.btnRepeat);
        mRepeatThumbsDown.setOnClickListener(this);
        mShuffleThumbsUp = v.findViewById(R.id.btnShuffle);
        mShuffleThumbsUp.setOnClickListener(this);
        mSongLabel = v.findViewById(R.id.lvSongName);
        mSongLabel.setSelected(true);
        mArtistLabel = v.findViewById(R.id.lvArtistName);
        mArtistLabel.setSelected(true);
        mElapsedTime = v.findViewById(R.id.elapsedTime);
        mRemainingTime = v.findViewById(R.id.remainingTime);
        mQueueLaunch = v.findViewById(R.id.queueLaunch);
        mQueueLaunch.setOnClickListener(this);

        // This bar both shows progress from 0 to 100 and lets the user seek. Its listener is this
        // fragment, and onProgressChanged tells it apart from the volume bar by view id.
        mSongProgressSeekBar = v.findViewById(R.id.songProgressSeekBar);

        musicSourceLabel = v.findViewById(R.id.lvSourceName);
        musicSourceLabel.setSelected(true);

        skipDown = v.findViewById(R.id.btnSkipDown);
        skipDown.setOnClickListener(this);
        skipUp = v.findViewById(R.id.btnSkipUp);
        skipUp.setOnClickListener(this);

        mPlayPauseButton = v.findViewById(R.id.btnPlayPause);
        // Starts with the same PAUSE tag as the header button, so both buttons follow identical
        // swap logic.
        mPlayPauseButton.setTag(AVRequests.PAUSE.getRequest(getCurrentService()));
        mPlayPauseButton.setOnClickListener(this);

        mSongProgressSeekBar.setOnSeekBarChangeListener(this);
        // Dragging is off until a seekable progress event (type 4) enables it.
        mSongProgressSeekBar.setEnabled(false);

        // Remove horizontal padding from the seek bar
        mSongProgressSeekBar.setPadding(
                0, mSongProgressSeekBar.getPaddingTop(),
                0, mSongProgressSeekBar.getPaddingBottom()
        );

        // The top and bottom padding kept just before this return let the track line up with the
        // time labels edge to edge.
        return v;
    }

    /**
     * Fills the views from cache first, then registers for bus events and turns periodic states
     * on, so live events are applied on top of a full snapshot. The sleep-timer toolbar icon is
     * set from the timer state for the current service's zone.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshAllViewsFromCache();
        Savant.bus.register(this);
        ToolBarUtils.setTimerEnabled(mHeaderExpanded, SleepTimerUtils.isTimerActive(getCurrentService().zone));
        // The volume controller gets bus events only while the fragment is resumed, matching the
        // unregister in onPause.
        Savant.bus.register(mVolumeController);
        // After starting the distribution controller, the now-playing periodic state updates are
        // enabled for as long as this screen is resumed.
        mDistributionController.start();

        //Turn on updates for this service's states
        Savant.states.getNowPlayingValues().setPeriodicStatesEnabled(true);
    }

    /**
     * Mirrors onResume: stops bus delivery to both the fragment and the volume controller, stops
     * the distribution controller and turns periodic states off.
     */
    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
        Savant.bus.unregister(mVolumeController);
        mDistributionController.stop();

        // A closed layer means the distribution list is shown, so it is hidden without animation
        // here. closeDistribution still applies its ScreenUtils.clickAllowed gate.
        if(mDistributionLayer.isClosed()) {
            closeDistribution(false);
        }

        //Turn off updates for this service's states
        Savant.states.getNowPlayingValues().setPeriodicStatesEnabled(false);
    }

    /**
     * Releases the volume controller and removes the panel slide listener added in onCreateView,
     * so the outer panel stops calling into a fragment whose view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mVolumeController.onDestroy();

        if ( mSlidingUpContainer != null ) {
            mSlidingUpContainer.removePanelSlideListener(this);
        }
    }

    /**
     * Unregisters artwork updates for mKeyProvider, then drops every pending callback before
     * setting the handler to null, so the seek-unlock runnable cannot run after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Savant.images.unregisterImageUpdate(mKeyProvider);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Back closes the volume slider first, then the distribution list. It returns false only when
     * neither is shown, leaving the activity to handle back itself.
     */
    @Override
    public boolean onBackPressed() {
        if ( isVolumeSliderOpen() ) {
            closeVolumeSlider();
            return true;
        } else if ( isDistributionOpen() ) {
            closeDistribution(true);
            return true;
        }
        return false;
    }

    /**
     * The left button is a back arrow while the volume slider is open and closes it; otherwise it
     * sends back to the activity. The center button toggles the distribution list. The right
     * button asks NowPlayingUtils to close the player for the current service.
     */
    @Override
    public void onToolbarItemClicked( View button, SavantToolbar.ButtonType type ) {
        switch (type) {
            case LEFT:
                if (isVolumeSliderOpen()) {
                    closeVolumeSlider();
                } else {
                    if (getActivity() != null)
                        getActivity().onBackPressed();
                }
                break;
            case CENTER:
                if (isDistributionOpen()) {
                    closeDistribution(true);
                } else {
                    openDistribution();
                }
                break;
            case RIGHT:
                NowPlayingUtils.closePlayerService(getCurrentService(), getActivity());
                break;
        }
    }

    /**
     * When all rooms use discrete volume, the discrete master row gets a mute icon or a level icon
     * and a tint. Otherwise the relative row switches between mute and volume icons. The icon
     * colour is color04shade01 when muted and color01shade01 when not.
     */
    @Override
    public void onMasterMuteUpdate( boolean isMuteOn ) {
        int color = isMuteOn ? R.color.color04shade01 : R.color.color01shade01;
        if (mVolumeController != null) {
            if(mVolumeController.areAllDiscreteVolume()) {
                if ( isMuteOn ) {
                    mDiscreteMasterVolume.setLeftIcon(R.drawable.ic_av_mute_48);
                } else {
                    // Below 50 the low-volume icon is shown: an average of 30 gives
                    // ic_volume_low_48, and an average of 50 or 70 gives ic_volume_48.
                    int average = mVolumeController.getAverageVolume();
                    mDiscreteMasterVolume.setLeftIcon(average < 50 ? R.drawable.ic_volume_low_48 : R.drawable.ic_volume_48);
                }

                mDiscreteMasterVolume.setIconColorRes(color);
                mDiscreteMasterVolume.setProgressBarTint(isMuteOn ? R.color.color01shade04 : 0);
            } else {
                mRelativeMasterVolume.setIconColorRes(color);
                mRelativeMasterVolume.setLeftIcon(isMuteOn ? R.drawable.ic_av_mute_48 : R.drawable.ic_volume_48);
            }
        }
    }

    @Override
    public void onMasterVolumeUpdate(int masterVolume, boolean isLocal) {
        if ( mDiscreteMasterVolume != null ) {
            // Updates flagged as local call setProgressImmediate on the inner seek bar; other
            // updates go through the row's own setProgress.
            if ( isLocal ) {
                mDiscreteMasterVolume.getSeekBar().setProgressImmediate(masterVolume);
            } else {
                mDiscreteMasterVolume.setProgress(masterVolume);
            }
        }
    }

    /**
     * Only one master volume row is visible at a time. Switching to discrete also seeds its bar
     * with the controller's average volume so it does not show a stale level.
     */
    @Override
    public void onDiscreteAvailableUpdate(boolean allDiscrete) {
        if(allDiscrete) {
            mDiscreteMasterVolume.setVisibility(View.VISIBLE);
            mRelativeMasterVolume.setVisibility(View.GONE);
            if (mVolumeController != null) {
                mDiscreteMasterVolume.setProgress(mVolumeController.getAverageVolume());
            }
        } else {
            mDiscreteMasterVolume.setVisibility(View.GONE);
            mRelativeMasterVolume.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the whole volume area, both master rows included, as the volume controller
     * decides.
     */
    @Override
    public void onVolumeContainerVisibilityUpdate(boolean isVisible) {
        if ( isVisible ) {
            entireVolumeContainer.setVisibility(View.VISIBLE);
        } else {
            entireVolumeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The fragment listens to two bars: the volume bar with id seek_bar and the song progress bar.
     * Their callbacks are routed by view id.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch ( seekBar.getId() ) {
        case R.id.seek_bar:
            // User drags on the volume bar first open the slider, then forward the bar's current
            // progress to the controller. Progress changes made by code are ignored.
            if (fromUser) {
                openVolumeSlider();
                if (mVolumeController != null) {
                    mVolumeController.onProgressChanged(seekBar, seekBar.getProgress(), true);
                }
            }
            break;
        case R.id.songProgressSeekBar:
            if ( fromUser ) {
                // Locking here, as well as in onStartTrackingTouch, keeps incoming progress events
                // from fighting the drag while the labels preview the target time.
                mProgressSeekBarLock = true;
                // Total length is taken as elapsed plus remaining. When both times are unknown (-1
                // each) the sum is -2 and the preview is skipped.
                long totalTime = mElapsedTimeSec + mRemainingTimeSec;
                if ( totalTime >= 0 ) {
                    // Maps bar position to seconds. For example, 60 s elapsed and 180 s remaining
                    // give 240 s total; with max 100 and progress 25, seekSec is 25 × 240 / 100 =
                    // 60, and remaining becomes 180.
                    long seekSec = progress * totalTime / seekBar.getMax();
                    mElapsedTimeSec = seekSec;
                    mRemainingTimeSec = totalTime - mElapsedTimeSec;
                    synchronizeTime();
                }
            }
            break;
        }
    }

    /**
     * Touching the volume bar opens the slider before the controller sees the touch. Touching the
     * song bar only sets the lock.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch ( seekBar.getId() ) {
        case R.id.seek_bar:
            openVolumeSlider();
            if ( mVolumeController != null ) {
                mVolumeController.onStartTrackingTouch(seekBar);
            }
            break;
        case R.id.songProgressSeekBar:
            mProgressSeekBarLock = true;
            break;
        }
    }

    /**
     * Releasing the song bar sends one seek request with the final 0–100 position, not one per
     * move. It then restarts the unlock timer, and removing the old callback first means a second
     * quick drag gets a full fresh delay.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch ( seekBar.getId() ) {
        case R.id.seek_bar:
            if ( mVolumeController != null ) {
                mVolumeController.onStopTrackingTouch(seekBar);
            }
            break;
        case R.id.songProgressSeekBar:
            NowPlayingUtils.sendSeekRequest(getCurrentService(), seekBar.getProgress());
            if(mHandler != null) {
                mHandler.removeCallbacks(mSeekBarUpdateLockRunnable);
                mHandler.postDelayed(mSeekBarUpdateLockRunnable, UNLOCK_SEEKBAR_UPDATE_DELAY);
            }
            break;
        }
    }

    /**
     * Only the volume bar reacts to a single tap: the tap opens the slider and passes the tapped
     * progress to the controller.
     */
    @Override
    public void onSeekBarSingleTap(SeekBar seekBar, int progress) {
        switch ( seekBar.getId() ) {
        case R.id.seek_bar:
            openVolumeSlider();
            if ( mVolumeController != null ) {
                mVolumeController.onSeekBarSingleTap(seekBar, progress);
            }
            break;
        }
    }

    /**
     * A long press on the volume bar only opens the slider.
     */
    @Override
    public void onSeekBarLongPress(SeekBar seekBar) {
        switch ( seekBar.getId() ) {
        case R.id.seek_bar:
            openVolumeSlider();
            break;
        }
    }

    /**
     * The left icon of the discrete master row is handled by the volume controller; the right icon
     * does nothing.
     */
    @Override
    public void onDiscreteLeftIconPressed() {
        if ( mVolumeController != null ) {
            mVolumeController.onDiscreteLeftIconPressed();
        }
    }

    /**
     * Left empty; the discrete row's right icon has no action on this screen.
     */
    @Override
    public void onDiscreteRightIconPressed() {

    }

    @Override
    public void onRelativeLeftIconPressed() {
        if ( mVolumeController != null ) {
            mVolumeController.onRelativeLeftIconPressed();
        }
    }

    @Override
    public void onRelativeRightIconPressed() {

    }

    /**
     * A relative step goes to the controller first and then opens the slider, so the per-room view
     * is visible while the level changes.
     */
    @Override
    public void onRelativeButtonPressed(int direction) {
        if ( mVolumeController != null ) {
            mVolumeController.onRelativeButtonPressed(direction);
        }
        openVolumeSlider();
    }

    /**
     * Holding a relative button behaves like a press: the controller gets the hold and the slider
     * opens.
     */
    @Override
    public void onRelativeButtonHold(int direction) {
        if ( mVolumeController != null ) {
            mVolumeController.onRelativeButtonHold(direction);
        }
        openVolumeSlider();
    }

    /**
     * Release only goes to the controller; the slider stays as it is.
     */
    @Override
    public void onRelativeButtonReleased(int direction) {
        if ( mVolumeController != null ) {
            mVolumeController.onRelativeButtonReleased(direction);
        }
    }

    /**
     * Button clicks are routed by view id. Transport buttons send requests, the collapsed header
     * expands the panel, the Done button closes the distribution list, and the queue button starts
     * NowPlayingQueueActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerPlayPause:
            case R.id.btnPlayPause:
                // Send play / pause command
                Request request = (Request)v.getTag();
                // The tag is the PLAY or PAUSE Request set by updatePlayStateForButton; only its
                // request string is sent.
                if ( request != null ) {
                    sendRequest(request.request);
                }
                break;
            case R.id.btnRepeat:
                // In thumbs mode this button means dislike. Otherwise toggle-capable services get
                // the toggle command, and the rest get RepeatOff when the button is activated and
                // RepeatOn when it is not.
                if (mHasThumbsControl) {
                    sendRequest(COMMAND_DISLIKE_SONG);
                } else {
                    if (ServiceTypes.isSMS(getCurrentService())) {
                        sendRequest(COMMAND_REPEAT_TOGGLE);
                    } else if (mRepeatThumbsDown.isActivated()) {
                        sendRequest(COMMAND_REPEAT_OFF);
                    } else {
                        sendRequest(COMMAND_REPEAT_ON);
                    }
                }
                break;
            case R.id.btnShuffle:
                // Same choice as the repeat button: like in thumbs mode, the toggle for
                // toggle-capable services, or an explicit On/Off taken from the activated state.
                if (mHasThumbsControl) {
                    sendRequest(COMMAND_LIKE_SONG);
                } else {
                    if (ServiceTypes.isSMS(getCurrentService())) {
                        sendRequest(COMMAND_SHUFFLE_TOGGLE);
                    } else if (mShuffleThumbsUp.isActivated()) {
                        sendRequest(COMMAND_SHUFFLE_OFF);
                    } else {
                        sendRequest(COMMAND_SHUFFLE_ON);
                    }
                }
                break;
            case R.id.btnSkipDown:
                sendRequest(AVRequests.SKIP_DOWN.request);
                break;
            case R.id.btnSkipUp:
                sendRequest(AVRequests.SKIP_UP.request);
                break;
            case R.id.headerCollapsed:
                // Tapping the collapsed header expands the panel only from the COLLAPSED state, so
                // taps while it is moving or hidden do nothing.
                if ( mSlidingUpContainer != null && mSlidingUpContainer.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mSlidingUpContainer.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                break;
            case R.id.positive_button:
                closeDistribution(true);
                break;
            case R.id.queueLaunch:
                // Opens the queue as a separate activity.
                Intent nowPlayingQueueIntent = new Intent(getActivity(), NowPlayingQueueActivity.class);
                startActivity(nowPlayingQueueIntent);
                break;
        }
    }

    /**
     * Crossfades the two headers as the panel moves. At slideOffset 0.3 the expanded header has
     * alpha 0.3 and the collapsed one 0.7. Both are made visible because the end-state callbacks
     * hide one of them.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        mHeaderExpanded.setVisibility(View.VISIBLE);
        mHeaderExpanded.setAlpha(slideOffset);
        mHeaderCollapsed.setVisibility(View.VISIBLE);
        mHeaderCollapsed.setAlpha(1 - slideOffset);
    }

    @Override
    public void onPanelHidden(View view) {
        //No additional needs are required
    }

    /**
     * Once the panel settles collapsed, only the compact header remains and slide-down is switched
     * on. toggleNowPlayingPanel also calls this directly to sync the headers without waiting for
     * the callback.
     */
    @Override
    public void onPanelCollapsed(View panel) {
        mHeaderExpanded.setVisibility(View.GONE);
        mHeaderCollapsed.setVisibility(View.VISIBLE);

        // Slide-down is on only while the panel is collapsed; onPanelExpanded switches it off.
        setSlideDownEnabled(true);
    }

    /**
     * Once the panel is expanded, only the full toolbar header remains and slide-down is switched
     * off.
     */
    @Override
    public void onPanelExpanded(View panel) {
        mHeaderCollapsed.setVisibility(View.GONE);
        mHeaderExpanded.setVisibility(View.VISIBLE);

        setSlideDownEnabled(false);
    }

    @Override
    public void onPanelAnchored(View view) {
        //No additional needs are required
    }

    /**
     * Image events refresh the artwork only when their type is LMQ, their eventType is 0 and their
     * key equals the current artwork URI, which is the same key mKeyProvider reports.
     */
    @Subscribe
    public void onSavantImageEventReceived(SavantImageEvent event) {
        if (event.imageType != SavantImageManager.ImageType.LMQ || event.eventType != 0) return;
        if (event.imageKey.equals(NowPlayingValues.getArtworkURI(getCurrentService())))
            updateAlbumArt();
    }

    /**
     * An artwork change for any service scope on the active device reloads all four artwork views.
     */
    @Subscribe
    public void onArtworkUpdate(NowPlayingArtworkEvent event) {
        SavantDevice activeDevice = Savant.context.getSavantDevice();
        if (activeDevice != null && activeDevice.containsServiceScope(event.serviceScope)) {
            updateAlbumArt();
        }
    }

    /**
     * Progress events are dropped entirely while the activity's slide-down layout is being
     * dragged. Position, elapsed and remaining updates (types 0–2) are also held back while the
     * progress-bar lock is set.
     */
    @Subscribe
    public void onProgressUpdated(NowPlayingProgressEvent event) {
        SimpleSlideDownLayout slideLayout = getActivitySlideDownLayout();
        if (slideLayout != null && slideLayout.getPanelState() == SimpleSlideDownLayout.SlideState.DRAGGING) {
            return;
        }

        SavantDevice activeDevice = Savant.context.getSavantDevice();
        if (activeDevice != null && activeDevice.containsServiceScope(event.serviceScope)) {
            switch (event.type) {
                case 0: // progress percent
                    if (!mProgressSeekBarLock) {
                        setProgress(event.progress);
                    }
                    break;
                case 1: // elapsed time
                    if (!mProgressSeekBarLock) {
                        updateElapsedTime(event.time);
                    }
                    break;
                case 2: // remaining time
                    if (!mProgressSeekBarLock) {
                        updateRemainingTime(event.time);
                    }
                    break;
                case 3: // paused
                    // The pause status changes both play buttons together, so the header and the
                    // full player always agree.
                    updatePlayStateForButton(mPlayPauseButton, event.status);
                    updatePlayStateForButton(mHeaderPlayPause, event.status);
                    break;
                case 4: // seekable
                    // The seek bar accepts user drags only while the service reports the track as
                    // seekable.
                    mSongProgressSeekBar.setEnabled(event.status);
                    break;
            }
        }
    }

    /**
     * Metadata events update the song name, artist name or track source for the active device;
     * other types are ignored.
     */
    @Subscribe
    public void onNowPlayingMetadataUpdate(NowPlayingMetadataEvent event) {
        SavantDevice activeDevice = Savant.context.getSavantDevice();
        if (activeDevice != null && activeDevice.containsServiceScope(event.serviceScope)) {
            switch (event.type) {
                case 0: // song name
                    // A new song name may show the collapsed panel. preserveHidden is true, so a
                    // song that is empty here never hides a panel that is already showing.
                    toggleNowPlayingPanel(false, true);
                    updateSongLabels(event.metadata);
                    break;
                case 2: // artist name
                    updateArtistLabels(event.metadata);
                    break;
                case 6: // track source
                    updateMusicSourceAndTitle(event.metadata, null);
                    break;
            }
        }
    }

    /**
     * A new transport set rebuilds the visible controls and reapplies cached button states.
     */
    @Subscribe
    public void onPlayTypeUpdate(NowPlayingTransportSetEvent event) {
        SavantDevice activeDevice = Savant.context.getSavantDevice();
        if (activeDevice != null && activeDevice.containsServiceScope(event.serviceScope)) {
            setUpTransportCommands(event.transportSet);
        }
    }

    /**
     * Status 2 and 3 set the shuffle highlight; 0 and 1 show or hide the button. In thumbs mode
     * the button means thumbs-up, so visibility is left alone and updateShuffleButton returns
     * early.
     */
    @Subscribe
    public void onShuffleUpdate(NowPlayingShuffleStatusEvent event) {
        SavantDevice activeDevice = Savant.context.getSavantDevice();
        if (activeDevice != null && activeDevice.containsServiceScope(event.serviceScope)) {
            switch (event.status) {
                case 2: // on
                    updateShuffleButton(true);
                    break;
                case 3: // off
                    updateShuffleButton(false);
                    break;
                case 1: // not available
                    // INVISIBLE rather than GONE keeps the neighbouring transport buttons in
                    // place.
                    if (!mHasThumbsControl) {
                        mShuffleThumbsUp.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 0: // available
                    if (!mHasThumbsControl) {
                        mShuffleThumbsUp.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Same scheme as shuffle, applied to the repeat/thumbs-down button.
     */
    @Subscribe
    public void onRepeatUpdate(NowPlayingRepeatStatusEvent event) {
        SavantDevice activeDevice = Savant.context.getSavantDevice();
        if (activeDevice != null && activeDevice.containsServiceScope(event.serviceScope)) {
            switch (event.status) {
                case 2: // on
                    updateRepeatButton(true);
                    break;
                case 3: // off
                    updateRepeatButton(false);
                    break;
                case 1: // not available
                    // INVISIBLE keeps the layout slot, as it does for shuffle.
                    if (!mHasThumbsControl) {
                        mRepeatThumbsDown.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 0: // available
                    if (!mHasThumbsControl) {
                        mRepeatThumbsDown.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Liked status changes the shuffle/thumbs-up button only in thumbs mode; updateThumbsUp
     * ignores it otherwise.
     */
    @Subscribe
    public void onSongLikedUpdate(NowPlayingSongLikedEvent event) {
        SavantDevice activeDevice = Savant.context.getSavantDevice();
        if (activeDevice != null && activeDevice.containsServiceScope(event.serviceScope)) {
            updateThumbsUp(event.liked);
        }
    }

    /**
     * A title-only update passes null as the source, so the stored source is kept and combined
     * with the new title.
     */
    @Subscribe
    public void onNowPlayingSourceTitleUpdate(NowPlayingSourceTitleEvent event) {
        SavantDevice activeDevice = Savant.context.getSavantDevice();
        if (activeDevice != null && activeDevice.containsServiceScope(event.serviceScope)) {
            updateMusicSourceAndTitle(null, event.getNowPlayingSourceTitle());
        }
    }

    /**
     * The toolbar is rebound on device changes only for services ServiceTypes.isSONOS rejects,
     * only inside the sliding panel, and only while the distribution list is hidden. While the
     * list is shown the toolbar carries the distribution binding.
     */
    @Subscribe
    public void onActiveDeviceUpdate(SavantDeviceUpdateEvent event) {
        if(mSlidingUpContainer != null && !ServiceTypes.isSONOS(getCurrentService()) && !isDistributionOpen()) {
            ToolBarUtils.bindWithService(getActivity(), mHeaderExpanded, true);
        }
    }

    /**
     * For services ServiceTypes.isSONOS matches, group changes rebind the toolbar under the same
     * two conditions, passing false as the binding flag.
     */
    @Subscribe
    public void onSonosGroupUpdate(SonosGroupUpdateEvent event) {
        if(mSlidingUpContainer != null && ServiceTypes.isSONOS(getCurrentService()) && !isDistributionOpen()) {
            ToolBarUtils.bindWithService(getActivity(), mHeaderExpanded, false);
        }
    }

    /**
     * The timer icon changes only when the event's room name equals the current service's zone.
     */
    @Subscribe
    public void onSleepTimerEvent(SleepTimerIsActiveEvent event) {
        if (event.room.name.equals(getCurrentService().zone)) {
            ToolBarUtils.setTimerEnabled(mHeaderExpanded, event.status);
        }
    }

    /**
     * Rebuilds every view from the cached NowPlayingValues for the current service, so the screen
     * is correct even for events missed while paused. Transport commands are set before the play
     * buttons are updated because updatePlayStateForButton reads mCurrentTransportSet.
     */
    private void refreshAllViewsFromCache() {
        // With openPanel false the panel is collapsed if there is a song or artist and hidden if
        // not; it is never expanded from here.
        toggleNowPlayingPanel(false, false);
        setUpTransportCommands(NowPlayingValues.getCurrentPlayType(getCurrentService()));

        boolean isPaused = NowPlayingValues.getCurrentPauseStatus(getCurrentService());
        updatePlayStateForButton(mPlayPauseButton, isPaused);
        updatePlayStateForButton(mHeaderPlayPause, isPaused);

        setProgress(NowPlayingValues.getCurrentProgress(getCurrentService()));
        updateElapsedTime(NowPlayingValues.getCurrentElapsedTime(getCurrentService()));
        updateRemainingTime(NowPlayingValues.getCurrentRemainingTime(getCurrentService()));
        updateSongLabels(NowPlayingValues.getCurrentSongName(getCurrentService()));
        updateArtistLabels(NowPlayingValues.getCurrentArtistName(getCurrentService()));

        // Clear the cached source values before refreshing them.
        mNowPlayingSource = null;
        // updateMusicSourceAndTitle keeps old values when given null. Clearing both first lets a
        // null cached value remove stale text from an earlier service.
        mNowPlayingSourceTitle = null;
        updateMusicSourceAndTitle(
                NowPlayingValues.getCurrentTrackSource(getCurrentService()),
                NowPlayingValues.getNowPlayingSourceTitle(getCurrentService())
        );

        updateAlbumArt();

        // Volume icons and the choice of master row are rebuilt from the controller's current
        // state rather than waiting for its next callback.
        if ( mVolumeController != null ) {
            onMasterMuteUpdate(mVolumeController.isMuteOnInAllRooms());
            onDiscreteAvailableUpdate(mVolumeController.areAllDiscreteVolume());
        }
    }

    /***
     * UI Helper Controls
     */

    private void openVolumeSlider() {
        // Opens only when the view exists, the controller lists more than one entry, and the
        // slider is not already open. The header switches to a back arrow with no right icon. The
        // fades and the layer change wait until any running header animation has ended.
        if(getView() != null && mVolumeController != null && mVolumeController.getCount() > 1 && !isVolumeSliderOpen()) {
            mHeaderExpanded.clearRightIcon();
            mHeaderExpanded.withLeftIcon(R.drawable.ic_left_48, true);

            // If the header is still animating, the icons change but the layer stays put.
            Animation animation = mHeaderExpanded.getAnimation();
            if ( animation == null || animation.hasEnded() ) {

                // Artwork, metadata and progress fade to alpha 0 over VOLUME_OPEN_DURATION. The
                // master volume container is set to alpha 0 before being made visible so it fades
                // in from nothing.
                getView().findViewById(R.id.artworkContainer).animate().alpha(0).setDuration(VOLUME_OPEN_DURATION);
                getView().findViewById(R.id.metaContainer).animate().alpha(0).setDuration(VOLUME_OPEN_DURATION);
                mSongProgressSeekBar.animate().alpha(0).setDuration(VOLUME_OPEN_DURATION);
                mMasterVolumeContainer.setAlpha(0);
                mMasterVolumeContainer.setVisibility(View.VISIBLE);
                mMasterVolumeContainer.animate().alpha(1).setDuration(VOLUME_OPEN_DURATION);

                if ( mVolumeSlidingLayer != null ) {
                    mVolumeSlidingLayer.openLayer(true);
                }

                // Panel touch is turned off while the slider is open so vertical drags move the
                // slider content and not the outer panel.
                if ( mSlidingUpContainer != null ) {
                    mSlidingUpContainer.setTouchEnabled(false);
                }
            }
        }
    }

    /**
     * Reverses openVolumeSlider. The left icon is removed and the toolbar rebound with false
     * before the view fades, and panel touch is turned back on once the layer closes.
     */
    private void closeVolumeSlider() {
        if (getView() != null && isVolumeSliderOpen()) {
            mHeaderExpanded.clearLeftIcon();
            ToolBarUtils.bindWithService(getActivity(), mHeaderExpanded, false);

            Animation animation = mHeaderExpanded.getAnimation();
            // As in openVolumeSlider, fades and the layer change are skipped while a header
            // animation is still running.
            if (animation == null || animation.hasEnded()) {

                mHeaderExpanded.animate().alpha(1).setDuration(VOLUME_CLOSE_DURATION);
                getView().findViewById(R.id.artworkContainer).animate().alpha(1).setDuration(VOLUME_CLOSE_DURATION);
                getView().findViewById(R.id.metaContainer).animate().alpha(1).setDuration(VOLUME_CLOSE_DURATION);
                mSongProgressSeekBar.animate().alpha(1).setDuration(VOLUME_CLOSE_DURATION);
                mMasterVolumeContainer.animate().alpha(0).setDuration(VOLUME_OPEN_DURATION);

                if (mVolumeSlidingLayer != null) {
                    mVolumeSlidingLayer.closeLayer(true);
                }

                if (mSlidingUpContainer != null) {
                    mSlidingUpContainer.setTouchEnabled(true);
                }
            }
        }
    }

    /**
     * The slider counts as open only when the layer exists and reports isOpened.
     */
    private boolean isVolumeSliderOpen() {
        return mVolumeSlidingLayer != null && mVolumeSlidingLayer.isOpened();
    }

    /**
     * Shows the distribution list by closing its layer, showing the layout below and turning panel
     * touch off. Repeated taps blocked by ScreenUtils.clickAllowed return early, and an already
     * shown list is left alone.
     */
    private void openDistribution() {
        if ( !ScreenUtils.clickAllowed() ) {
            return;
        }

        if ( getView() != null && !isDistributionOpen() ) {
            // The analytics event is recorded only on a real transition to shown.
            AppAnalytics.getSavantAnalytics().recordServiceEvent("Distribution Navigation", getCurrentService());
            if (mDistributionLayer != null) {
                mDistributionLayer.closeLayer(true);
            }
            if (mLayoutBelow != null) {
                mLayoutBelow.setVisibility(View.VISIBLE);
            }
            if (mSlidingUpContainer != null) {
                mSlidingUpContainer.setTouchEnabled(false);
            }
            // The toolbar switches to the distribution binding. Device and group updates leave it
            // alone until closeDistribution rebinds it to the service.
            ToolBarUtils.bindAVDistribution(mHeaderExpanded);
        }
    }

    /**
     * Hides the distribution list by opening its layer, with or without animation. It is subject
     * to the same click gate as openDistribution, and it restores panel touch and the service
     * toolbar.
     */
    private void closeDistribution(boolean animate) {
        if ( !ScreenUtils.clickAllowed() ) {
            return;
        }

        if ( getView() != null && isDistributionOpen() ) {
            if (mDistributionLayer != null) {
                mDistributionLayer.openLayer(animate);
            }
            if (mLayoutBelow != null) {
                mLayoutBelow.setVisibility(View.GONE);
            }
            if (mSlidingUpContainer != null) {
                mSlidingUpContainer.setTouchEnabled(true);
            }
            ToolBarUtils.bindWithService(getActivity(), mHeaderExpanded, true);
        }
    }

    /**
     * Shown means the layer is closed. A missing layer counts as not shown.
     */
    private boolean isDistributionOpen() {
        return mDistributionLayer != null && mDistributionLayer.isClosed();
    }

    /**
     * Brings the panel in line with whether the current service has a song or artist. openPanel
     * expands instead of collapsing. preserveHidden stops an empty service from hiding the panel.
     * Nothing happens without the outer panel or while mSlidingPanelLock is set.
     */
    private void toggleNowPlayingPanel(boolean openPanel, boolean preserveHidden) {
        if (mSlidingUpContainer == null) return;
        if (mSlidingPanelLock) return;
        // The check reads the service state, not the labels, so callers may update the labels
        // after this call.
        if (NowPlayingUtils.containsSongOrArtist(getCurrentService())) {
            if (mSlidingUpContainer.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                // An already expanded panel is never collapsed here; its headers are only
                // resynced.
                if (openPanel) {
                    mSlidingUpContainer.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else {
                    mSlidingUpContainer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    // The header callback is called directly so the headers are correct at once
                    // rather than after the panel's own listener fires.
                    onPanelCollapsed(getView());
                }
            } else {
                onPanelExpanded(getView());
            }
        } else if (mSlidingUpContainer.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN && !preserveHidden) {
            // With no song or artist the panel is hidden, unless it is already hidden or the
            // caller asked to preserve that.
            mSlidingUpContainer.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * Lets the host freeze automatic panel changes: while locked, toggleNowPlayingPanel returns at
     * once.
     */
    public void setSlidingPanelLock(boolean lock) {
        mSlidingPanelLock = lock;
    }

    /**
     * Swaps a play button between PLAY and PAUSE by reading its current tag. A swap happens only
     * when the tag does not already match the new state, so repeated identical pause statuses do
     * nothing.
     */
    private void updatePlayStateForButton(ImageButton playButton, boolean isPaused) {
        // The tag is assumed to hold a Request; onCreateView sets PAUSE on both buttons before any
        // call here.
        Request tagRequest = (Request) playButton.getTag();
        boolean isHeaderButton = playButton.getId() == R.id.headerPlayPause;

        // Transport set 3: play / pause / stop
        if (mCurrentTransportSet == 3) {
            // In set 3 the button shows the stop icon, while its tag is the pause request,
            // whatever the pause status.
            Request pauseRequest = AVRequests.PAUSE.getRequest(getCurrentService());
            Request stopRequest = AVRequests.STOP.getRequest(getCurrentService());

            playButton.setTag(pauseRequest);
            playButton.setImageResource(stopRequest.getIconRes());
        } else {
            if (isPaused) {
                // Paused and still tagged PAUSE: the button turns into play. If it is already
                // tagged PLAY, nothing changes.
                if (tagRequest.request.equals(AVRequests.PAUSE.request)) {
                    Request playRequest = AVRequests.PLAY.getRequest(getCurrentService());
                    int newIconRes = playRequest.getIconRes();
                    if (isHeaderButton) {
                        // Header button uses its own play icon
                        newIconRes = R.drawable.ic_sonos_nowplayingbar_play_48;
                    }
                    playButton.setImageResource(newIconRes);
                    // The new tag is what the next click sends through onClick.
                    playButton.setTag(playRequest);
                }
            } else {
                // Playing while tagged PLAY: the button turns into pause, with the header again
                // using its own icon.
                if (tagRequest.request.equals(AVRequests.PLAY.request)) {
                    Request pauseRequest = AVRequests.PAUSE.getRequest(getCurrentService());

                    int newIconRes = pauseRequest.getIconRes();
                    if (isHeaderButton) {
                        // Header button uses its own pause icon
                        newIconRes = R.drawable.ic_sonos_nowplayingbar_pause_48;
                    }

                    playButton.setImageResource(newIconRes);
                    playButton.setTag(pauseRequest);
                }
            }
        }
    }

    /**
     * Parses the elapsed time string into seconds and refreshes both labels. A negative result
     * hides them.
     */
    private void updateElapsedTime(String time) {
        mElapsedTimeSec = NowPlayingUtils.getProgressInSeconds(time);
        synchronizeTime();
    }

    /**
     * Parses the remaining time string into seconds and refreshes both labels in the same way.
     */
    private void updateRemainingTime(String time) {
        mRemainingTimeSec = NowPlayingUtils.getProgressInSeconds(time);
        synchronizeTime();
    }

    /**
     * Shows the time labels only when both values are known. The remaining label is used only on
     * tablets and stays GONE on phones.
     */
    private void synchronizeTime() {
        int visibility;

        if ( mElapsedTimeSec >= 0 && mRemainingTimeSec >= 0 ) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        mElapsedTime.setVisibility(visibility);
        if ( Control.isTablet() || Control.isLargeTablet() ) {
            mRemainingTime.setVisibility(visibility);
        } else {
            mRemainingTime.setVisibility(View.GONE);
        }

        if ( visibility == View.VISIBLE ) {
            // DateUtils.formatElapsedTime turns 75 seconds into 01:15.
            mElapsedTime.setText(DateUtils.formatElapsedTime(mElapsedTimeSec));
            // Remaining time gets a minus sign (U+2212) when above zero, so 125 seconds reads
            // −02:05; zero reads 00:00 with no sign.
            String remainingFormat = mRemainingTimeSec > 0 ? "\u2212" + DateUtils.formatElapsedTime(mRemainingTimeSec) : "00:00";
            mRemainingTime.setText(remainingFormat);
        }
    }

    /**
     * An empty or null song name hides both song labels. Otherwise the same text goes to the full
     * player and the header.
     */
    private void updateSongLabels(String songName) {
        if (TextUtils.isEmpty(songName)) {
            mSongLabel.setVisibility(View.GONE);
            mHeaderSongLabel.setVisibility(View.GONE);
        } else {
            mSongLabel.setText(songName);
            mSongLabel.setVisibility(View.VISIBLE);
            mHeaderSongLabel.setText(songName);
            mHeaderSongLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The artist text is dimmed to color01shade03 when the header song label has text, and uses
     * the stronger color01shade01 when it is empty. Because it reads that label, the song name
     * should be updated first, as refreshAllViewsFromCache does.
     */
    private void updateArtistLabels(String artistName) {
        if (TextUtils.isEmpty(artistName)) {
            mArtistLabel.setVisibility(View.GONE);
            mHeaderArtistLabel.setVisibility(View.GONE);
        } else {
            int textColor;
            if(mHeaderSongLabel.getText().toString().isEmpty()) {
                textColor = R.color.color01shade01;
            } else {
                textColor = R.color.color01shade03;
            }
            mArtistLabel.setText(artistName);
            mArtistLabel.setTextColor(ContextCompat.getColor(getContext(), textColor));
            mArtistLabel.setVisibility(View.VISIBLE);
            mHeaderArtistLabel.setText(artistName);
            mHeaderArtistLabel.setTextColor(ContextCompat.getColor(getContext(), textColor));
            mHeaderArtistLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Merges a partial update into the stored source and title; a null argument keeps the old
     * value. The label is hidden only when both stored values are empty.
     */
    private void updateMusicSourceAndTitle(String source, String title) {
        // Store latest source / title values if available.
        if (source != null) {
            mNowPlayingSource = source;
        }
        if (title != null) {
            mNowPlayingSourceTitle = title;
        }

        // Empty strings count as missing here, so a cleared source leaves only the title.
        if (TextUtils.isEmpty(mNowPlayingSource) && TextUtils.isEmpty(mNowPlayingSourceTitle)) {
            musicSourceLabel.setVisibility(View.GONE);
        } else {
            // Combine source and title where available and display the result.
            String sourceText;
            if (!TextUtils.isEmpty(mNowPlayingSource)) {
                // Only the text before the first colon is used, in proper case. For example,
                // source LIBRARY:xyz with title Jazz shows Library: Jazz, and a title alone is
                // shown as given.
                sourceText = convertToProperCase(mNowPlayingSource.split(":")[0]);
                if (!TextUtils.isEmpty(mNowPlayingSourceTitle)) {
                    sourceText = sourceText + ": " + mNowPlayingSourceTitle;
                }
            } else {
                sourceText = mNowPlayingSourceTitle;
            }

            musicSourceLabel.setText(sourceText);
            musicSourceLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so hELLO becomes Hello. It
     * requires at least one character.
     */
    private String convertToProperCase(String input) {
        return input.substring(0,1).toUpperCase() + input.substring(1).toLowerCase();
    }

    /**
     * Thumbs mode returns at once, because the button then shows liked state instead of shuffle.
     * Otherwise the activated flag is set for onClick, and the icon is tinted color04shade01 when
     * on and color01shade03 when off.
     */
    private void updateShuffleButton(boolean shuffled) {
        if ( mHasThumbsControl ) {
            return;
        }

        // onClick reads this flag to choose ShuffleOn or ShuffleOff.
        mShuffleThumbsUp.setActivated(shuffled);
        if (shuffled) {
            mShuffleThumbsUp.getDrawable().setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.color04shade01),
                    PorterDuff.Mode.MULTIPLY
            );
        } else {
            mShuffleThumbsUp.getDrawable().mutate().setColorFilter(
                    ResourcesCompat.getColor(getResources(), R.color.color01shade03, null),
                    PorterDuff.Mode.MULTIPLY
            );
        }
    }

    /**
     * In thumbs mode the thumbs-down button carries no state, so its tint and activated flag are
     * cleared. Otherwise it follows the same on/off colouring as shuffle.
     */
    private void updateRepeatButton(boolean repeating) {
        if ( mHasThumbsControl ) {
            mRepeatThumbsDown.getDrawable().clearColorFilter();
            mRepeatThumbsDown.setActivated(false);
            return;
        }

        mRepeatThumbsDown.setActivated(repeating);
        if (repeating) {
            mRepeatThumbsDown.getDrawable().setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.color04shade01),
                    PorterDuff.Mode.MULTIPLY
            );
        } else {
            mRepeatThumbsDown.getDrawable().mutate().setColorFilter(
                    ResourcesCompat.getColor(getResources(), R.color.color01shade03, null),
                    PorterDuff.Mode.MULTIPLY
            );
        }
    }

    /**
     * Shares the same ui control as shuffle
     */
    private void updateThumbsUp(boolean liked) {
        // Only in thumbs mode does the shared button reflect liked state: tinted color04shade01
        // when liked, untinted when not.
        if ( mHasThumbsControl ) {
            mShuffleThumbsUp.setActivated(liked);
            if (liked) {
                mShuffleThumbsUp.getDrawable().mutate().setColorFilter(
                        ContextCompat.getColor(getContext(), R.color.color04shade01),
                        PorterDuff.Mode.MULTIPLY
                );
            } else {
                mShuffleThumbsUp.getDrawable().clearColorFilter();
            }
        }
    }

    /**
     * Loads the current artwork into the two sharp views through NowPlayingUtils, and a blurred
     * copy into the two background views through Picasso. Each view is skipped when it is null.
     */
    private void updateAlbumArt() {
        if (mArtWork != null) {
            NowPlayingUtils.setArtworkImage(mKeyProvider, mArtWork, SavantImageManager.ImageSize.LMQ_NOWPLAYING);

        }

        if (mArtworkBackground != null) {
            //Get smaller lmq image to use as blur background
            RequestCreator rc = Picasso.get().load(NowPlayingUtils.getArtworkFile(mKeyProvider, SavantImageManager.ImageSize.LMQ_NOWPLAYING));
            // Decoding at 128×128 with centre crop keeps the blur work small, since the background
            // is blurred and shows no detail.
            rc.resize(128,128);
            rc.centerCrop();
            rc.transform(new BlurTransformation(getActivity(), 10));
            rc.into(mArtworkBackground);
        }

        // The bar background uses the same blurred image as the full-player background.
        if(barArtworkBackground != null) {
            RequestCreator rc = Picasso.get().load(NowPlayingUtils.getArtworkFile(mKeyProvider, SavantImageManager.ImageSize.LMQ_NOWPLAYING));
            rc.resize(128,128);
            rc.centerCrop();
            rc.transform(new BlurTransformation(getActivity(), 10));
            rc.into(barArtworkBackground);
        }

        // The collapsed header thumbnail uses the same key and size as the main artwork.
        if (mHeaderArtwork != null) {
            NowPlayingUtils.setArtworkImage(mKeyProvider, mHeaderArtwork, SavantImageManager.ImageSize.LMQ_NOWPLAYING);
        }
    }

    /**
     * Method responsible for setting up Now Playing controls according to source transport set
     */
    private void setUpTransportCommands(int transportSet) {
        // Each branch fills these six values, and a single block applies them afterwards.
        int repeatVisibility;
        int shuffleVisibility;
        int skipUpVisibility;
        int skipDownVisibility;
        int shuffleDrawable;
        int repeatDrawable;

        // Stored before anything else because updatePlayStateForButton, called at the end, checks
        // it for set 3.
        mCurrentTransportSet = transportSet;

        // Set 0 shows every control. Set 1 swaps shuffle and repeat for thumbs up and down. Set 3
        // hides all but play/pause. Any other value shows only the skip buttons.
        switch (transportSet) {
            case 0:
                mHasThumbsControl = false;
                repeatVisibility = View.VISIBLE;
                shuffleVisibility = View.VISIBLE;
                skipUpVisibility = View.VISIBLE;
                skipDownVisibility = View.VISIBLE;

                shuffleDrawable = R.drawable.ic_av_transport_shuffle_48;
                repeatDrawable = R.drawable.ic_av_transport_repeat_48;
                break;

            // Thumbs up / down take the place of shuffle / repeat
            case 1:
                mHasThumbsControl = true;
                repeatVisibility = View.VISIBLE;
                shuffleVisibility = View.VISIBLE;
                skipUpVisibility = View.VISIBLE;
                skipDownVisibility = View.VISIBLE;

                shuffleDrawable = R.drawable.ic_av_transport_thumbsup_48;
                repeatDrawable = R.drawable.ic_av_transport_thumbsdown_48;
                break;

            // Play / pause / stop only
            case 3:
                mHasThumbsControl = false;
                shuffleVisibility = View.INVISIBLE;
                repeatVisibility = View.INVISIBLE;
                skipUpVisibility = View.INVISIBLE;
                skipDownVisibility = View.INVISIBLE;

                shuffleDrawable = R.drawable.ic_av_transport_shuffle_48;
                repeatDrawable = R.drawable.ic_av_transport_repeat_48;
                break;

            // Unlisted values, 2 among them, fall here: no shuffle or repeat, skip buttons
            // visible.
            default:
                // Only skip controls are shown
                mHasThumbsControl = false;
                shuffleVisibility = View.INVISIBLE;
                repeatVisibility = View.INVISIBLE;
                skipUpVisibility = View.VISIBLE;
                skipDownVisibility = View.VISIBLE;

                shuffleDrawable = R.drawable.ic_av_transport_shuffle_48;
                repeatDrawable = R.drawable.ic_av_transport_repeat_48;
                break;
        }

        // Set Visibility based on what transport set we have
        mShuffleThumbsUp.setVisibility(shuffleVisibility);
        // Fresh drawables are set on each call, so tints applied for a previous transport set do
        // not carry over; the update calls that follow reapply the cached state.
        mShuffleThumbsUp.setImageDrawable(ResourcesCompat.getDrawable(getResources(), shuffleDrawable, null));
        mRepeatThumbsDown.setVisibility(repeatVisibility);
        mRepeatThumbsDown.setImageDrawable(ResourcesCompat.getDrawable(getResources(), repeatDrawable, null));
        skipUp.setVisibility(skipUpVisibility);
        skipDown.setVisibility(skipDownVisibility);

        // Cached shuffle, repeat and liked states are reapplied now that mHasThumbsControl is
        // final for this transport set. Each helper ignores the states that do not apply to the
        // current mode.
        updateShuffleButton(NowPlayingValues.getCurrentShuffleStatus(getCurrentService()));
        updateRepeatButton(NowPlayingValues.getCurrentRepeatStatus(getCurrentService()));
        updateThumbsUp(NowPlayingValues.isSongLiked(getCurrentService()));

        // Both play buttons are resynced because set 3 forces the stop icon and other sets restore
        // play or pause.
        updatePlayStateForButton(mPlayPauseButton, NowPlayingValues.getCurrentPauseStatus(getCurrentService()));
        updatePlayStateForButton(mHeaderPlayPause, NowPlayingValues.getCurrentPauseStatus(getCurrentService()));
    }

    /**
     * Values outside 0–100 are clamped before reaching the bar: 130 becomes 100 and −5 becomes 0.
     */
    private void setProgress(int progress) {
        // Keep progress within 0..100
        progress = MathUtils.clamp(progress, 0, 100);

        mSongProgressSeekBar.setProgress(progress);
    }

    /**
     * Any focus change on a view using this listener closes an open volume slider, whatever the
     * focus direction.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Close volume slider on any focus change
        if (isVolumeSliderOpen()) {
            closeVolumeSlider();
        }
    }

    /**
     * Left empty; volume interactions need no extra handling on this screen.
     */
    @Override
    public void onVolumeInteraction() {

    }
}
