/*
 * Hosts a media library browser for the current service, together with a now-playing slide-up
 * panel and an audio/video distribution layer. On a fresh start it pushes the service and request
 * settings into the Savant media and image singletons, then adds a library root fragment and a
 * NowPlayingFragment. To open distribution, a collapsed now-playing panel is hidden first, and
 * PanelListener opens the layer once the hide finishes, signalled through mOpenDistribution. When
 * the layer closes, DistSlidingLayerListener brings the collapsed panel back. Bus events, received
 * from onResume to onPause, switch the service, toggle the sleep-timer icon and refresh the
 * blurred artwork background.
 */
package com.selrono.controlapp.services.av.media.sms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrono.Savant;
import com.selrono.control.events.devices.SavantDeviceUpdateEvent;
import com.selrono.control.events.settings.SavantImageEvent;
import com.selrono.control.events.states.env.SleepTimerIsActiveEvent;
import com.selrono.control.events.states.media.NowPlayingArtworkEvent;
import com.selrono.control.media.MediaItem;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.interfaces.OnBackPressedListener;
import com.selrono.controlapp.interfaces.SimpleSlidingLayerInteractListener;
import com.selrono.controlapp.nowplaying.DistributionViewController;
import com.selrono.controlapp.nowplaying.NowPlayingFragment;
import com.selrono.controlapp.services.av.media.MediaLibraryFragment;
import com.selrono.controlapp.utilities.NowPlayingUtils;
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.controlapp.utilities.SleepTimerUtils;
import com.selrono.controlapp.utilities.ToolBarUtils;
import com.selrono.controlapp.view.slidinglayer.SlidingLayoutWrapper;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.images.ImageKeyProvider;
import com.selrono.core.images.SavantImageManager;
import com.selrono.core.state.NowPlayingValues;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.fragments.SavantServiceFragment;
import com.selrono.elements.media.MediaLibraryPath;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.slidelayouts.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.io.File;

public class SMSFragment extends SavantServiceFragment implements SavantToolbar.OnToolbarItemClickedListener, OnBackPressedListener {
    /**
     * Passed to Savant.media.setRequestTimeout, but only when the view is built without saved
     * state.
     */
    private static final int REQUEST_TIMEOUT = 35000;
    private PanelListener mPanelListener;
    private NowPlayingFragment mNowPlayingFragment;
    private SlidingUpPanelLayout mNowPlayingLayout;
    private HomeImageHelper homeImageHelper;
    private SavantToolbar mToolbar;
    private DistSlidingLayerListener mSlidingLayerListener;
    private SlidingLayer mDistributionLayer;
    private ImageView mArtworkBackground;
    /**
     * Set to true when opening distribution first has to hide a collapsed panel. PanelListener
     * reads it on hide and resets it, so a later hide does not reopen the layer.
     */
    private boolean mOpenDistribution;

    /**
     * Looks up the artwork key from the current service each time it is called, so after
     * onActiveDeviceUpdate switches service, updateAlbumArt finds the new service's artwork.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Use an encompassing panel listener that deals with all panel states.
        mPanelListener = new PanelListener();
        mSlidingLayerListener = new DistSlidingLayerListener();
        // Created once per fragment instance and kept while the view is recreated; it is cleared
        // only in onDestroy.
        homeImageHelper = new HomeImageHelper(1, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_library_control, container, false);
        mToolbar = view.findViewById(R.id.tool_bar);

        ToolBarUtils.bindWithService(getActivity(), mToolbar);
        mToolbar.setListener(this);

        mArtworkBackground = view.findViewById(com.selrono.controlapp.pro.R.id.background_image);
        // Starts with the helper's image as the background; updateAlbumArt replaces it with
        // blurred artwork when a cached file exists.
        homeImageHelper.setImageTarget(mArtworkBackground);

        // Setup Fragments
        if (savedInstanceState == null) {
            // Singletons and child fragments are set up only on a fresh start. On recreation the
            // fragment manager restores the children, and only the NowPlayingFragment is looked up
            // again, by the same tag used in its replace call.
            Savant.images.setCurrentLMQService(getCurrentService());
            Savant.media.setCurrentService(getCurrentService());

            Savant.media.setIsScenesContext(false);
            Savant.media.setRequestPolicy(0);
            Savant.media.setRequestTimeout(REQUEST_TIMEOUT);

            MediaItem mediaItem = new MediaItem();
            // The library always opens at its root, reached through the "getRoot" query.
            mediaItem.setQuery("getRoot");
            MediaLibraryPath mediaLibraryPath = new MediaLibraryPath(mediaItem);
            getFragmentManager()
                .beginTransaction()
                .replace(R.id.media_anchor, MediaLibraryFragment.newInstance(mediaLibraryPath, getCurrentService()),
                    "content_fragment_tag")
                .commit();

            mNowPlayingFragment = new NowPlayingFragment();
            // The now-playing child receives this fragment's own arguments unchanged.
            mNowPlayingFragment.setArguments(getArguments());
            getFragmentManager()
                .beginTransaction()
                .replace(R.id.now_playing_anchor, mNowPlayingFragment, NowPlayingFragment.class.getSimpleName())
                .commit();
        } else {
            mNowPlayingFragment = (NowPlayingFragment) getFragmentManager().
                findFragmentByTag(NowPlayingFragment.class.getSimpleName());
        }

        // Setup SlidingUpPanel and SlidingLayers
        mNowPlayingLayout = view.findViewById(com.selrono.controlapp.pro.R.id.sliding_container);
        mNowPlayingLayout.addPanelSlideListener(mPanelListener);

        mDistributionLayer = view.findViewById(R.id.av_distribution_layer);
        // With dragging disabled, the layer moves only through code: the toolbar center button,
        // back handling, or the distribution controller's callback.
        mDistributionLayer.setSlidingEnabled(false);
        mDistributionLayer.setOnInteractListener(mSlidingLayerListener);

        if (ServicesUtils.shouldShowDistribution(getActivity())) {
            // Runs before the wrapper below is built; which path openDistributionLayer takes
            // depends on the panel's state at this moment.
            openDistributionLayer();
        }

        SavantDevice device = ServicesUtils.getIntentCompleteDevice(getActivity());
        new SlidingLayoutWrapper(mDistributionLayer, new DistributionViewController(getActivity(), device, v -> {
            // When the distribution controller calls back, the layer closes if the device still
            // has active services; otherwise the hosting activity finishes, if it is still
            // attached.
            if (ServicesUtils.containsActiveServices(Savant.context.getSavantDevice())) {
                closeDistributionLayer();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the now-playing panel from sliding whenever the distribution layer is already open
        // when the fragment becomes visible.
        mNowPlayingFragment.setSlidingPanelLock(mDistributionLayer.isOpened());
    }

    @Override
    public void onResume() {
        super.onResume();
        Savant.bus.register(this);
        // The timer icon and artwork are refreshed here because bus events sent while paused were
        // not received.
        ToolBarUtils.setTimerEnabled(mToolbar, SleepTimerUtils.isTimerActive(getCurrentService().zone));
        updateAlbumArt();
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mNowPlayingLayout != null) {
            // Listeners are detached so that the old views do not call back into this fragment
            // after its view is gone.
            mNowPlayingLayout.removePanelSlideListener(mPanelListener);
        }

        if (mDistributionLayer != null) {
            mDistributionLayer.setOnInteractListener(null);
        }
        // Cleared here; onBackPressed, onActiveDeviceUpdate and the open/close helpers all check
        // it for null.
        mNowPlayingFragment = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mPanelListener = null;
        mSlidingLayerListener = null;
        homeImageHelper = null;
    }

    /**
     * Back is handled in order: first the now-playing child, then collapsing an expanded panel,
     * then closing the distribution layer. Returning false lets the host deal with it.
     */
    @Override
    public boolean onBackPressed() {
        // Pass it on to the NowPlayingFragment. If it exists and it accepts the back cue, we're done.
        if (mNowPlayingFragment != null && mNowPlayingFragment.onBackPressed()) {
            return true;
        }

        // Next, collapse the sliding panel layout if it's expanded.
        if (mNowPlayingLayout != null && mNowPlayingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mNowPlayingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }

        // With no active services the layer is not closed, so back falls through to the host.
        if  (mDistributionLayer != null && mDistributionLayer.isOpened() && ServicesUtils.containsActiveServices(Savant.context.getSavantDevice())){
            closeDistributionLayer();
            return true;
        }

        return false;
    }

    @Override
    public void onToolbarItemClicked(View v, SavantToolbar.ButtonType buttonType) {
        // LEFT finishes the activity, RIGHT closes the player service, and CENTER toggles
        // distribution. Closing only happens while services are active, so with none, CENTER
        // leaves an open layer as it is.
        switch (buttonType) {
            case LEFT: {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            }
            case RIGHT: {
                NowPlayingUtils.closePlayerService(getCurrentService(), getActivity());
                break;
            }
            case CENTER: {
                if (mDistributionLayer != null) {
                    if (mDistributionLayer.isClosed()) {
                        openDistributionLayer();
                    } else if (ServicesUtils.containsActiveServices(Savant.context.getSavantDevice())) {
                        closeDistributionLayer();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Subscribe
    public void onActiveDeviceUpdate(SavantDeviceUpdateEvent event) {
        // The device's first service becomes current and is pushed to the image and media
        // singletons and to the now-playing child.
        setCurrentService(event.device.getFirstService());
        Savant.images.setCurrentLMQService(getCurrentService());
        Savant.media.setCurrentService(getCurrentService());
        // Update fragments and views with the new service and populate views.
        if (mNowPlayingFragment != null) {
            mNowPlayingFragment.setCurrentService(getCurrentService());
        }

        // While the layer is open the toolbar keeps its distribution binding; it is rebound to the
        // device only when the layer is closed.
        if (mDistributionLayer.isClosed()) {
            ToolBarUtils.bindWithService(getActivity(), mToolbar, event.device);
        }
    }

    @Subscribe
    public void onSleepTimerEvent(SleepTimerIsActiveEvent event) {
        // Timer events for rooms other than the current service's zone are ignored.
        if (event.room.name.equals(getCurrentService().zone)) {
            ToolBarUtils.setTimerEnabled(mToolbar, event.status);
        }
    }

    @Subscribe
    public void onSavantImageEventReceived(SavantImageEvent event) {
        // Only LMQ image events with eventType 0 whose key matches the current artwork URI cause a
        // refresh.
        if (event.imageType == SavantImageManager.ImageType.LMQ &&
            event.eventType == 0) {

            if (event.imageKey.equals(NowPlayingValues.getArtworkURI(getCurrentService()))) {
                updateAlbumArt();
            }
        }
    }

    @Subscribe
    public void onArtworkUpdate(NowPlayingArtworkEvent event) {
        SavantDevice currentDevice = Savant.context.getSavantDevice();
        // Reacts only when the active device exists and includes the event's service scope.
        if (currentDevice != null && currentDevice.containsServiceScope(event.serviceScope)) {
            updateAlbumArt();
        }
    }

    private void updateAlbumArt() {
        if (mArtworkBackground != null) {
            // If a cached artwork file exists, Picasso loads it, resizes it to 128 by 128,
            // center-crops it, applies BlurTransformation and draws it into the background.
            // Otherwise the helper image is shown again.
            File artworkFile = NowPlayingUtils.getArtworkFile(mKeyProvider, SavantImageManager.ImageSize.LMQ_NOWPLAYING);
            if (artworkFile != null) {
                RequestCreator picassoCreator = Picasso.get()
                    .load(artworkFile);
                picassoCreator.resize(128, 128);
                picassoCreator.centerCrop();
                picassoCreator.transform(new BlurTransformation(getActivity(), 10));
                picassoCreator.into(mArtworkBackground);
            } else {
                homeImageHelper.setImageTarget(mArtworkBackground);
            }
        }
    }

    private void openDistributionLayer() {
        // For the audio/source case, we could be in the middle of playback.
        // Hide the collapsed NowPlaying panel first; the AVDist layer opens once it is hidden.
        if (mNowPlayingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mOpenDistribution = true;
            mNowPlayingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else {
            mOpenDistribution = false;
            mDistributionLayer.openLayer(true);
            AppAnalytics.getSavantAnalytics()
              .recordServiceEvent("Distribution Navigation", getCurrentService());
        }
        if (mNowPlayingFragment != null) {
            mNowPlayingFragment.setSlidingPanelLock(true);
        }

        // Set up view for distribution tasks
        ToolBarUtils.bindAVDistribution(mToolbar);
    }

    private void closeDistributionLayer() {
        // The layer is closed only if it is open, but the lock is released and the toolbar is
        // rebound every time.
        if (mDistributionLayer.isOpened()) {
            mDistributionLayer.closeLayer(true);
        }
        if (mNowPlayingFragment != null) {
            mNowPlayingFragment.setSlidingPanelLock(false);
        }

        // Back to music playback if we have to
        ToolBarUtils.bindWithService(getActivity(), mToolbar);
    }

    private class PanelListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
        @Override
        public void onPanelHidden(View panel) {
            // A hide that happens while not resumed leaves the flag true, so the next hide while
            // resumed opens the layer.
            if (isResumed()) {
                // Open the distribution layer (necessary on distribution NowPlaying)
                if (mOpenDistribution) {
                    mOpenDistribution = false;
                    mDistributionLayer.openLayer(true);
                }
            }
        }
    }

    private class DistSlidingLayerListener extends SimpleSlidingLayerInteractListener {
        @Override
        public void onClosed() {
            // After the layer closes, the collapsed panel comes back only if the service has song
            // or artist data and the panel is not already collapsed.
            if (isResumed()) {
                // On exit, show the collapsed NowPlaying panel if there's relevant data.
                if (mNowPlayingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED &&
                    NowPlayingUtils.containsSongOrArtist(getCurrentService())) {
                    mNowPlayingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }
    }

}
