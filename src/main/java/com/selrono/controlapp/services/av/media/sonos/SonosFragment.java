/*
 * Hosts the browsing screen for one media service: a library browser, a slide-up now playing panel
 * and a distribution layer that opens over both. On a fresh start it points the shared image and
 * media managers at the current service and places the library and now playing child fragments; on
 * recreation it looks up the existing now playing fragment by its tag. While resumed it listens on
 * the app bus for device, group, sleep timer and artwork events, and keeps the toolbar, the
 * blurred background and the current service in step. Opening distribution from a collapsed panel
 * first hides the panel, and a panel listener finishes the opening once it is hidden.
 */
package com.selrono.controlapp.services.av.media.sonos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrono.Savant;
import com.selrono.control.events.devices.SavantDeviceUpdateEvent;
import com.selrono.control.events.settings.SavantImageEvent;
import com.selrono.control.events.states.env.SleepTimerIsActiveEvent;
import com.selrono.control.events.states.global.SonosGroupUpdateEvent;
import com.selrono.control.events.states.media.NowPlayingArtworkEvent;
import com.selrono.control.media.MediaItem;
import com.selrono.control.media.MediaUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.interfaces.OnBackPressedListener;
import com.selrono.controlapp.interfaces.SimpleSlidingLayerInteractListener;
import com.selrono.controlapp.nowplaying.DistributionViewController;
import com.selrono.controlapp.nowplaying.NowPlayingFragment;
import com.selrono.controlapp.services.av.media.MediaLibraryFragment;
import com.selrono.controlapp.services.requests.AVRequests;
import com.selrono.controlapp.utilities.NowPlayingUtils;
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.controlapp.utilities.SleepTimerUtils;
import com.selrono.controlapp.utilities.ToolBarUtils;
import com.selrono.controlapp.view.slidinglayer.SlidingLayoutWrapper;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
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
import java.util.HashMap;

public class SonosFragment extends SavantServiceFragment implements SavantToolbar.OnToolbarItemClickedListener, OnBackPressedListener
{
    /**
     * 35 * 1000 = 35000, handed to the media manager's request timeout only on a fresh start in
     * onCreateView.
     */
    private static final int REQUEST_TIMEOUT = 35 * 1000;

    private SavantToolbar savantToolbar;

    private ImageView mArtworkBackground;
    private SlidingUpPanelLayout nowPlayingLayout;
    private NowPlayingFragment nowPlayingFragment;
    private SlidingLayer distributionLayer;
    private DistSlidingLayerListener slidingLayerListener;
    private PanelListener panelListener;

    /**
     * Set by openDistributionLayer when the panel must be hidden first;
     * PanelListener.onPanelHidden reads it, clears it and opens the layer, so the layer opens once
     * per request.
     */
    private boolean openDistribution;
    /**
     * Cached by getRoomScope on first use and never reset, so later calls return the same room.
     */
    private Room room;
    private HomeImageHelper homeImageHelper;

    /**
     * Looks up the artwork key at call time from the current service, so after
     * onActiveDeviceUpdate switches services the next updateAlbumArt uses the new service's
     * artwork.
     */
    private ImageKeyProvider mKeyProvider = new ImageKeyProvider()
    {
        public String getImageKey()
        {
            return NowPlayingValues.getArtworkURI(getCurrentService());
        }

        public SavantImageManager.ImageType getImageType()
        {
            return SavantImageManager.ImageType.LMQ;
        }

        public boolean isGlobalImage()
        {
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        panelListener = new PanelListener();
        slidingLayerListener = new DistSlidingLayerListener();
        homeImageHelper = new HomeImageHelper(1, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_media_library_control, container, false);
        savantToolbar = view.findViewById(R.id.tool_bar);
        ToolBarUtils.bindWithService(getActivity(), savantToolbar);
        savantToolbar.setListener(this);

        // get background image
        mArtworkBackground = view.findViewById(com.selrono.controlapp.pro.R.id.background_image);
        // onCreateView can run again after onDestroyView, which nulls this helper, without
        // onCreate running in between, so the helper is rebuilt here.
        if (homeImageHelper == null) homeImageHelper = new HomeImageHelper(1, true);
        homeImageHelper.setImageTarget(mArtworkBackground);
        // We are setting up a fresh state, not coming back from a configuration change or anything.
        if(savedInstanceState == null) {
            // The shared managers are set only on a fresh start; on recreation they keep the
            // values set earlier or by onActiveDeviceUpdate.
            Savant.images.setCurrentLMQService(getCurrentService());
            Savant.media.setCurrentService(getCurrentService());
            Savant.media.setIsScenesContext(false);
            Savant.media.setRequestPolicy(1);
            Savant.media.setRequestTimeout(REQUEST_TIMEOUT);

            MediaItem item = new MediaItem();
            item.setQuery("getRoot");

            // Place the media library anchor
            getFragmentManager().beginTransaction()
                    .replace(R.id.media_anchor, MediaLibraryFragment.newInstance(new MediaLibraryPath(item), getCurrentService()), "content_fragment_tag")
                    .commit();

            // Set up Media Player anchor
            nowPlayingFragment = new NowPlayingFragment();
            // The now playing fragment gets this fragment's own arguments, so both read the same
            // service data.
            nowPlayingFragment.setArguments(getArguments());
            getFragmentManager().beginTransaction()
                    .replace(R.id.now_playing_anchor, nowPlayingFragment, NowPlayingFragment.class.getSimpleName())
                    .commit();
        } else {
            // The tag must match the one used when the fragment was added above; otherwise this is
            // null and onStart would fail on it.
            nowPlayingFragment = (NowPlayingFragment) getFragmentManager().findFragmentByTag(NowPlayingFragment.class.getSimpleName());
        }

        nowPlayingLayout = view.findViewById(com.selrono.controlapp.pro.R.id.sliding_container);
        nowPlayingLayout.addPanelSlideListener(panelListener);

        // Setup Distribution Layer
        distributionLayer = view.findViewById(R.id.av_distribution_layer);
        distributionLayer.setSlidingEnabled(false);
        distributionLayer.setOnInteractListener(slidingLayerListener);

        // When the distribution controller reports it is done, the layer closes if the device
        // still has active services; if none are active, there is nothing left to control and the
        // activity finishes.
        new SlidingLayoutWrapper(distributionLayer, new DistributionViewController(getActivity(), ServicesUtils.getIntentCompleteDevice(getActivity()), view1 -> {
            if (ServicesUtils.containsActiveServices(Savant.context.getSavantDevice())) {
                closeDistributionLayer();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }));

        return view;
    }

    @Override public void onStart() {
        super.onStart();
        // Keeps the now playing panel locked while distribution is open, including after the view
        // is recreated with the layer already open.
        nowPlayingFragment.setSlidingPanelLock(distributionLayer.isOpened());
    }

    @Override public void onResume() {
        super.onResume();
        // Bus events reach this fragment only between onResume and onPause.
        Savant.bus.register(this);

        // Make sure toolbar matches sleep timer state
        ToolBarUtils.setTimerEnabled(savantToolbar, SleepTimerUtils.isTimerActive(getCurrentService().zone));
        // Catches up on artwork that changed while this fragment was paused and not receiving
        // events.
        updateAlbumArt();
    }

    @Override public void onPause() {
        super.onPause();
        Savant.bus.unregister(this);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Detaches listeners and drops view-bound references so the old views and child fragment
        // are not held after the view is gone.
        if (nowPlayingLayout != null) nowPlayingLayout.removePanelSlideListener(panelListener);

        if (distributionLayer != null) distributionLayer.setOnInteractListener(null);
        nowPlayingFragment = null;
        homeImageHelper = null;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        panelListener = null;
        slidingLayerListener = null;
    }

    @Override public boolean onBackPressed() {
        // First attempt to give it the Now Playing Fragment
        if (nowPlayingFragment != null && nowPlayingFragment.onBackPressed()) return true;

        // If that is unable to handle it, try to close the now playing screen
        if (nowPlayingLayout != null && nowPlayingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            nowPlayingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }

        // if that doesn't work, close the distribution layer
        if (distributionLayer != null && distributionLayer.isOpened()) {
            closeDistributionLayer();
            return true;
        }

        // If we couldn't close an open panel, then fall back to default functionality.
        return false;
    }

    @Subscribe public void onSonosGroupEvent(SonosGroupUpdateEvent event) {
        // If sonos no longer belongs to the current room group, close the distribution screen
        if (MediaUtils.isSonosDistributionCapable(event.groups, getRoomScope())) {
            // Rebinding is skipped while distribution is open, so the distribution toolbar from
            // openDistributionLayer stays in place.
            if (distributionLayer.isClosed()) ToolBarUtils.bindWithService(getActivity(), savantToolbar);
        } else {
            if (distributionLayer.isOpened()) {
                closeDistributionLayer();
            }
        }
    }

    @Override public void onToolbarItemClicked(final View view, SavantToolbar.ButtonType whichButton) {
        switch (whichButton) {
            case LEFT:
                if (getActivity() != null) getActivity().finish();
                break;
            case CENTER:
                if (distributionLayer != null) {
                    if (distributionLayer.isClosed()) {
                        openDistributionLayer();
                    } else {
                        closeDistributionLayer();
                    }
                }
                break;
            case RIGHT:
                if (SleepTimerUtils.isTimerActive(getCurrentService().zone)) {
                    SleepTimerUtils.handleSleepTimerLogic(Savant.context.getSavantDevice(), getActivity());
                } else {
                    // getPowerOffRequest may return null when createRequest does; it is sent as
                    // returned.
                    sendRequest(getPowerOffRequest());
                }
                // Both branches finish the activity after the sleep timer handling or power-off
                // request.
                if (getActivity() != null) getActivity().finish();
                break;
        }
    }

    @Subscribe public void onActiveDeviceUpdate(SavantDeviceUpdateEvent event) {
        // Only the device's first service becomes current; the image manager, media manager and
        // now playing fragment are then pointed at it in that order.
        setCurrentService(event.device.getFirstService());

        Savant.images.setCurrentLMQService(getCurrentService());
        Savant.media.setCurrentService(getCurrentService());
        // Save the new state on the  now playing fragment as well. Only if it exists.
        if (nowPlayingFragment != null) nowPlayingFragment.setCurrentService(getCurrentService());

        // Rebind the toolbar to the new device unless distribution is showing
        if (distributionLayer.isClosed()) {
            // Unlike the plain bindWithService calls elsewhere, this one binds to the device from
            // the event.
            ToolBarUtils.bindWithService(getActivity(), savantToolbar, event.device, false);
        }
    }

    @Subscribe
    public void onSleepTimerEvent(SleepTimerIsActiveEvent event) {
        // If this is our zone, change the toolbar state to match
        if (event.room.name.equals(getCurrentService().zone)) {
            ToolBarUtils.setTimerEnabled(savantToolbar, event.status);
        }
    }

    @Subscribe public void onSavantImageEventReceived(SavantImageEvent event) {
        // Only LMQ image events with an eventType of 0 are considered; all others return at once.
        if (event.imageType != SavantImageManager.ImageType.LMQ || event.eventType != 0) return;

        // Now Playing constantly fires off image events from the Zone, check if it matches the current group
        if (event.imageKey.equals(NowPlayingValues.getArtworkURI(getCurrentService()))) {
            updateAlbumArt();
        }
    }

    @Subscribe public void onArtworkUpdate(NowPlayingArtworkEvent event) {
        SavantDevice savantDevice = Savant.context.getSavantDevice();
        // A null device, or one without the event's service scope, skips the refresh.
        if (savantDevice != null && savantDevice.containsServiceScope(event.serviceScope)) {
            updateAlbumArt();
        }
    }

    private void updateAlbumArt() {
        if (mArtworkBackground != null) {
            // The file is looked up through mKeyProvider, so it follows whichever service is
            // current.
            File artwork = NowPlayingUtils.getArtworkFile(mKeyProvider, SavantImageManager.ImageSize.LMQ_NOWPLAYING);
            if (artwork != null) {
                RequestCreator requestCreator = Picasso.get().load(artwork);
                // The image is scaled to 128x128 and center-cropped before BlurTransformation
                // runs, so the blur works on the small bitmap rather than the full file.
                requestCreator.resize(128, 128);
                requestCreator.centerCrop();
                requestCreator.transform(new BlurTransformation(getActivity(), 10));
                requestCreator.into(mArtworkBackground);
            } else {
                // With no artwork file on hand, the background falls back to the home image.
                homeImageHelper.setImageTarget(mArtworkBackground);
            }
        }
    }

    private void openDistributionLayer() {
        // From a collapsed panel the layer is not opened here: the panel is hidden and
        // PanelListener opens the layer once the hide completes. From any other panel state the
        // layer opens at once.
        if (nowPlayingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            openDistribution = true;
            nowPlayingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else {
            openDistribution = false;
            distributionLayer.openLayer(true);
            AppAnalytics.getSavantAnalytics().recordServiceEvent("Distribution Navigation", getCurrentService());
        }

        // Both branches lock the now playing panel and switch the toolbar to distribution mode
        // before the layer is fully shown.
        if (nowPlayingFragment != null) nowPlayingFragment.setSlidingPanelLock(true);
        ToolBarUtils.bindAVDistribution(savantToolbar);
    }

    private void closeDistributionLayer() {
        // Safe to call when already closed; the panel unlock and toolbar rebind still run, so
        // callers can use it to reset state.
        if (distributionLayer.isOpened()) distributionLayer.closeLayer(true);
        if (nowPlayingFragment != null) nowPlayingFragment.setSlidingPanelLock(false);
        ToolBarUtils.bindWithService(getActivity(), savantToolbar);
    }

    private Room getRoomScope() {
        if (room == null) {
            // Uses the context room when there is one; otherwise builds a room named after the
            // current service's zone.
            room = Savant.context.getRoom() == null? new Room(getCurrentService().zone) : Savant.context.getRoom();
        }
        return room;
    }

    private class PanelListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
        @Override public void onPanelHidden(View panel) {
            // Ignores hides while not resumed; a pending request stays flagged until the next hide
            // while resumed.
            if (isResumed() && openDistribution) {
                openDistribution = false;
                distributionLayer.openLayer(true);
            }
        }
    }

    private class DistSlidingLayerListener extends SimpleSlidingLayerInteractListener {
        @Override public void onClosed() {
            // After the layer closes, the panel is brought back to collapsed only if it is not
            // already collapsed and the service has a song or artist; with nothing playing the
            // panel stays hidden.
            if (!isResumed()) return;

            if (nowPlayingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED && NowPlayingUtils.containsSongOrArtist(getCurrentService())) {
                nowPlayingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    private SavantMessages.ServiceRequest getPowerOffRequest() {
        SavantMessages.ServiceRequest request = createRequest();
        if (request != null) {
            // The request keeps whatever target createRequest set; only the command is replaced
            // with power off.
            request.request = AVRequests.POWER_OFF.request;
            // If we don't have any rooms to subtract from, set the powerOffGroup to true
            if (Savant.context.getRoom() == null) {
                if (request.requestArguments == null) request.requestArguments = new HashMap<>();
                request.requestArguments.put("PowerOffGroup", true);
            }
        }
        return request;
    }
}
