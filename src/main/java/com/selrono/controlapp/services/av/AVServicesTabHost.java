/*
 * Shared base of the AV source screens: a subclass describes its layout and command lists through
 * the abstract methods, and onViewCreated wires the toolbar, volume and distribution layer from
 * them, then builds the command grid. Seek bar and button events from the volume rows go to the
 * VolumeViewController, which calls back here to update icons, progress and which row is visible,
 * and the first touch opens the per-room slider when more than one room plays the source. The
 * gridCommands and overflowCommands lists are shared with GridFragment and the hidden commands
 * sheet, and are written to the user settings when editing ends or the grid reports new lists. Bus
 * subscribers live only between onResume and onPause, and a back press closes the volume slider,
 * then grid edit mode, then the distribution layer, one per press.
 */
package com.selrono.controlapp.services.av;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.selrono.Savant;
import com.selrono.control.events.states.env.SleepTimerIsActiveEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.Constants;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.interfaces.OnBackPressedListener;
import com.selrono.controlapp.nowplaying.DistributionViewController;
import com.selrono.controlapp.nowplaying.volume.BaseVolumeViewController;
import com.selrono.controlapp.nowplaying.volume.VolumeViewController;
import com.selrono.controlapp.services.av.grid.GridFragment;
import com.selrono.controlapp.services.requests.AVRequests;
import com.selrono.controlapp.services.requests.Request;
import com.selrono.controlapp.services.requests.RequestFilters;
import com.selrono.controlapp.services.requests.RequestOption;
import com.selrono.controlapp.utilities.ServicesUtils;
import com.selrono.controlapp.utilities.SleepTimerUtils;
import com.selrono.controlapp.utilities.ToolBarUtils;
import com.selrono.controlapp.view.listitems.nowplaying.DiscreteControlListItemView;
import com.selrono.controlapp.view.listitems.nowplaying.RelativeControlListItemView;
import com.selrono.controlapp.view.slidinglayer.SlidingLayoutWrapper;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;
import com.selrono.elements.fragments.SavantTabHostFragment;
import com.selrono.uielements.SavantToolbar;
import com.squareup.otto.Subscribe;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import savant.savantmvp.presenters.SavantPresenter;

/**
 * Base for the AV source screens (TV, DVD, VCR, CD, radio, Apple TV, static inputs...). Around the
 * tabs it adds the service toolbar (power, sleep timer, distribution), the master volume with its
 * per-room sliding layer, the distribution layer and, when getGridFragmentId() names a container,
 * the editable grid of the service's remaining commands. The grid's shown and hidden commands are
 * kept per service in the user settings under "dynamicObjects".
 */
public abstract class AVServicesTabHost<P extends SavantPresenter<?>> extends SavantTabHostFragment<P>
        implements BaseVolumeViewController.EventListener,
                   DiscreteControlListItemView.EventListener,
                   RelativeControlListItemView.EventListener,
                   SavantToolbar.OnToolbarItemClickedListener,
                   GridFragment.TabHostCallbackListener,
                   AVHiddenCommandsFragment.AVHiddenCommandsCallbackListener,
                   OnBackPressedListener {

    /**
     * Must match the tag GridFragment.getActiveGridFragment looks for.
     */
    private static final String GRID_FRAGMENT_TAG = "GRID_FRAGMENT_TAG";
    /**
     * Service ID under which the room's custom commands are looked up in loadDynamicCommands, with
     * the zone of the current service.
     */
    private static final String GENERIC_SERVICE_ID = "SVC_GEN_GENERIC";

    private SavantToolbar savantToolbar;
    private SlidingLayer avDistributionLayer;
    private SlidingLayer volumeSlidingLayer;
    private View volumeContainer;
    private View volumeDownButton;
    private DiscreteControlListItemView discreteVolume;
    private RelativeControlListItemView relativeVolume;
    private VolumeViewController volumeController;

    /**
     * Commands the grid shows, in display order.
     */
    private ArrayList<Request> gridCommands = new ArrayList<>();
    /**
     * Commands left out of the grid that the overflow sheet can add back; filled only when
     * getOverflowEnabled() is true.
     */
    private ArrayList<Request> overflowCommands = new ArrayList<>();
    /**
     * The room's custom commands from the last loadDynamicCommands call, handed to a newly built
     * grid.
     */
    private ArrayList<Request> customCommands = new ArrayList<>();

    /**
     * Settings and device updates arrive through this subscriber only while the screen is resumed.
     * Subclasses may register the fragment itself on the bus, so the base never does.
     */
    private Object settingsSubscriber;

    /**
     * Held in a field so the same object is registered in onResume and unregistered in onPause.
     */
    private final Object sleepTimerSubscriber = new Object() {
        @Subscribe
        public void onSleepTimerEvent(SleepTimerIsActiveEvent event) {
            Service service = getCurrentService();
            // Only events for the room named by the service's zone change the toolbar; events for
            // other rooms are ignored.
            if (savantToolbar != null && service != null && event.room != null && event.room.name.equals(service.zone)) {
                ToolBarUtils.setTimerEnabled(savantToolbar, event.status);
            }
        }
    };

    // region Screen description supplied by each source

    protected abstract int getVolumeContainerId();

    /**
     * The layer that lists the volume of each room playing the source.
     */
    protected abstract int getVolumeSlidingLayerId();

    protected abstract int getDiscreteVolumeId();

    protected abstract int getRelativeVolumeId();

    /**
     * The container of the custom command grid, or 0 when the screen has no grid.
     */
    protected abstract int getGridFragmentId();

    /**
     * The container whose taps end grid edit mode, or 0 when there is none.
     */
    protected abstract int getParentContainerId();

    /**
     * Whether commands left out of the grid can be added back from the overflow sheet.
     */
    protected abstract boolean getOverflowEnabled();

    /**
     * The commands the grid shows before the user has edited it; null shows every dynamic command.
     */
    protected abstract List<RequestOption> getDefaultCustomButtonCommands();

    /**
     * Commands the screen already has controls for, so the grid leaves them out; null keeps all.
     */
    protected abstract Set<RequestOption> getUnusableDynamicCommands();

    /**
     * Called once per view, from setUpVolume, with this fragment as listener; it must return a
     * controller, as setUpVolume reads it right away.
     */
    protected abstract VolumeViewController getVolumeViewController(BaseVolumeViewController.EventListener eventListener);

    /**
     * Called after the per-room volume layer has opened.
     */
    public abstract void broadcastVolumeIsShown();

    /**
     * Called after the per-room volume layer has closed.
     */
    public abstract void broadcastVolumeIsDismissed();

    /**
     * Called when the grid enters edit mode, so a screen can hide controls it would cover.
     */
    public void customCommandsGridIsFocused() {
    }

    /**
     * Called after the grid's commands have been saved on leaving edit mode.
     */
    public void customCommandsGridReleasedFocus() {
    }

    // endregion

    // region Lifecycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built here, before the first onResume, so the object registered and unregistered on the
        // bus is always the same one.
        settingsSubscriber = new AVServicesTabHostSettingsEventListener(this).invoke();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // A grid restored with the screen needs its callback again.
        if (childFragment instanceof GridFragment) {
            ((GridFragment) childFragment).setCallback(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Toolbar and volume views are found before the grid is loaded and before
        // updateVolumeButton, which shows or hides the volume container found by setUpVolume.
        setUpToolbar(view);
        setUpVolume(view);
        setUpDistribution(view);

        // A 0 ID or a missing view both leave the tap handler unset.
        View parentContainer = getParentContainerId() != 0 ? view.findViewById(getParentContainerId()) : null;
        if (parentContainer != null) {
            // A tap beside the grid ends its edit mode.
            parentContainer.setOnClickListener(v -> {
                GridFragment grid = GridFragment.getActiveGridFragment(getChildFragmentManager());
                if (grid != null && grid.isEditMode()) {
                    grid.exitEditMode();
                }
            });
        }

        // Does nothing on screens without a grid container.
        loadDynamicCommandsFromSettingsManager();
        updateVolumeButton(Savant.context.getSavantDevice());

        // Launched to send the source to more rooms: the distribution layer opens right away.
        if (savedInstanceState == null && getActivity() != null
                && getActivity().getIntent().getBooleanExtra(Constants.SERVICE_NEEDS_DISTRIBUTION, false)) {
            // Only on a fresh start; a screen restored from saved state does not reopen the layer.
            openDistributionLayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; onPause removes both subscribers again.
        Savant.bus.register(settingsSubscriber);
        Savant.bus.register(sleepTimerSubscriber);
        Service service = getCurrentService();
        // Timer events sent while paused were missed, so the timer state is read again on each
        // resume.
        if (savantToolbar != null && service != null) {
            ToolBarUtils.setTimerEnabled(savantToolbar, SleepTimerUtils.isTimerActive(service.zone));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Savant.bus.unregister(settingsSubscriber);
        Savant.bus.unregister(sleepTimerSubscriber);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (volumeController != null) {
            // The controller belongs to the view; setUpVolume makes a new one when the view is
            // created again.
            volumeController.onDestroy();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Each press closes only the topmost layer: the volume slider first, then grid edit mode,
        // then the distribution layer.
        if (isVolumeSliderOpen()) {
            closeVolumeSlider();
            return true;
        }
        GridFragment grid = GridFragment.getActiveGridFragment(getChildFragmentManager());
        if (grid != null && grid.isEditMode()) {
            grid.exitEditMode();
            return true;
        }
        if (avDistributionLayer != null && avDistributionLayer.isOpened()) {
            closeDistributionLayer();
            return true;
        }
        // Nothing was open, so the host handles the press.
        return false;
    }

    // endregion

    // region Accessors

    public SavantToolbar getSavantToolbar() {
        return savantToolbar;
    }

    public SlidingLayer getAvDistributionLayer() {
        return avDistributionLayer;
    }

    public boolean isTablet() {
        return Control.isTablet();
    }

    public boolean isLandscape() {
        return Control.isLandscape();
    }

    // endregion

    // region Toolbar and distribution

    private void setUpToolbar(View view) {
        // Layouts without a toolbar leave this null; every later toolbar call checks for that.
        savantToolbar = view.findViewById(getToolBarId());
        if (savantToolbar != null) {
            // The down arrow closes the screen; it becomes a back arrow while the volume slider is
            // open.
            savantToolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true);
            ToolBarUtils.bindWithService(getActivity(), savantToolbar);
            savantToolbar.setListener(this);
        }
    }

    private void setUpDistribution(View view) {
        // Optional; screens without the layer skip distribution.
        avDistributionLayer = view.findViewById(R.id.av_distribution_layer);
        if (avDistributionLayer != null) {
            // Only the toolbar opens and closes the layer.
            avDistributionLayer.setSlidingEnabled(false);
            // The controller gets the device from the activity's intent and a callback that
            // chooses between closing the layer and closing the screen.
            new SlidingLayoutWrapper(avDistributionLayer, new DistributionViewController(getActivity(),
                    ServicesUtils.getIntentCompleteDevice(getActivity()), v -> {
                // With nothing left playing there is nothing to control, so the screen closes.
                if (ServicesUtils.containsActiveServices(Savant.context.getSavantDevice())) {
                    closeDistributionLayer();
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
            }));
        }
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        switch (buttonType) {
            case LEFT:
                // The left button first closes the volume slider if it is open; only otherwise
                // does it close the screen.
                if (isVolumeSliderOpen()) {
                    closeVolumeSlider();
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case CENTER:
                // The center button toggles the distribution layer and does nothing on screens
                // without one.
                if (avDistributionLayer != null) {
                    if (avDistributionLayer.isClosed()) {
                        openDistributionLayer();
                    } else {
                        closeDistributionLayer();
                    }
                }
                break;
            case RIGHT:
                // With a sleep timer running its menu opens; otherwise the source is powered off.
                Service service = getCurrentService();
                if (service == null) {
                    break;
                }
                if (SleepTimerUtils.isTimerActive(service.zone)) {
                    SleepTimerUtils.handleSleepTimerLogic(Savant.context.getSavantDevice(), getActivity());
                } else {
                    // The screen closes right after the power off request, as the source will no
                    // longer play.
                    Savant.control.sendMessage(getPowerOffRequest(service));
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                break;
        }
    }

    private SavantMessages.ServiceRequest getPowerOffRequest(Service service) {
        SavantMessages.ServiceRequest request = new SavantMessages.ServiceRequest(service);
        // The request is built from the service, then its request name is replaced with power off.
        request.request = AVRequests.POWER_OFF.request;
        // Without a current room the whole group is powered off.
        if (Savant.context.getRoom() == null) {
            // The arguments map is created only when the request has none, so any existing
            // arguments are kept.
            if (request.requestArguments == null) {
                request.requestArguments = new HashMap<>();
            }
            request.requestArguments.put("PowerOffGroup", true);
        }
        return request;
    }

    private void openDistributionLayer() {
        // Opens only from the closed state, so repeated calls do not rebind the toolbar.
        if (avDistributionLayer != null && avDistributionLayer.isClosed()) {
            avDistributionLayer.openLayer(true);
            if (savantToolbar != null) {
                ToolBarUtils.bindAVDistribution(savantToolbar);
            }
        }
    }

    private void closeDistributionLayer() {
        if (avDistributionLayer != null && avDistributionLayer.isOpened()) {
            avDistributionLayer.closeLayer(true);
        }
        // The service buttons are rebound even if the layer was already closed, putting the
        // toolbar back from its distribution look.
        ToolBarUtils.bindWithService(getActivity(), savantToolbar);
    }

    // endregion

    // region Volume

    private void setUpVolume(View view) {
        // Any of these views may be absent from a subclass layout; each later use checks for null.
        volumeContainer = view.findViewById(getVolumeContainerId());
        discreteVolume = view.findViewById(getDiscreteVolumeId());
        relativeVolume = view.findViewById(getRelativeVolumeId());
        volumeDownButton = view.findViewById(R.id.volumeDownButton);
        volumeSlidingLayer = view.findViewById(getVolumeSlidingLayerId());

        if (discreteVolume != null) {
            discreteVolume.setEventListener(this);
        }
        if (relativeVolume != null) {
            relativeVolume.setEventListener(this);
        }
        if (volumeDownButton != null) {
            volumeDownButton.setOnClickListener(v -> closeVolumeSlider());
        }

        // Created before the layer wrapper and the two initial callbacks below, which all read it.
        volumeController = getVolumeViewController(this);
        if (volumeSlidingLayer != null) {
            // The room list opens only from code, never by a swipe.
            volumeSlidingLayer.setSlidingEnabled(false);
            // A touch on the open layer closes it and consumes the touch; when the layer is
            // closed, touches pass through.
            volumeSlidingLayer.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN && isVolumeSliderOpen()) {
                    closeVolumeSlider();
                    return true;
                }
                return false;
            });
            new SlidingLayoutWrapper(volumeSlidingLayer, volumeController);
        }
        // The initial icons and row visibility come from the same callbacks the controller uses
        // for later updates.
        onMasterMuteUpdate(volumeController.isMuteOnInAllRooms());
        onDiscreteAvailableUpdate(volumeController.areAllDiscreteVolume());
    }

    /**
     * The master volume is shown only when one of the device's services takes volume commands.
     */
    public void updateVolumeButton(SavantDevice device) {
        // A null device, or one whose services take no volume commands, hides the volume
        // container.
        boolean hasVolume = false;
        if (device != null) {
            for (Service service : device.services) {
                if (ServicesUtils.hasVolumeCommands(service)) {
                    hasVolume = true;
                    break;
                }
            }
        }
        onVolumeContainerVisibilityUpdate(hasVolume);
    }

    private boolean isVolumeSliderOpen() {
        return volumeSlidingLayer != null && volumeSlidingLayer.isOpened();
    }

    /**
     * The room list opens only when more than one room plays the source.
     */
    private void openVolumeSlider() {
        // With one room playing, getCount() is 1 and the slider stays closed, so the master row
        // controls that room directly; with two or more it opens on the first touch.
        if (getView() != null && volumeSlidingLayer != null && volumeController != null
                && volumeController.getCount() > 1 && !isVolumeSliderOpen()) {
            volumeSlidingLayer.openLayer(true);
            if (savantToolbar != null) {
                // While the slider is open the left toolbar button closes it, so its icon becomes
                // a back arrow.
                savantToolbar.withLeftIcon(R.drawable.ic_left_48, true);
            }
            broadcastVolumeIsShown();
        }
    }

    private void closeVolumeSlider() {
        if (getView() != null && isVolumeSliderOpen()) {
            volumeSlidingLayer.closeLayer(true);
            if (savantToolbar != null) {
                // Restores the down arrow that closes the screen.
                savantToolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true);
            }
            broadcastVolumeIsDismissed();
        }
    }

    public void setVolumeDownAlpha(float alpha) {
        if (volumeDownButton != null) {
            volumeDownButton.setAlpha(alpha);
        }
    }

    public void setVolumeDownButtonVisibility(int visibility) {
        if (volumeDownButton != null) {
            volumeDownButton.setVisibility(visibility);
        }
    }

    public void animateVolumeDownWithAlpha(float alpha, long duration) {
        if (volumeDownButton != null) {
            volumeDownButton.animate().alpha(alpha).setDuration(duration);
        }
    }

    @Override
    public void onMasterMuteUpdate(boolean isMuteOn) {
        // Muted icons use the first colour, unmuted ones the second.
        int color = isMuteOn ? R.color.color04shade01 : R.color.color01shade01;
        if (volumeController == null) {
            return;
        }
        // All rooms with discrete volume use the seek bar row, otherwise the relative row; only
        // that row is updated here.
        if (volumeController.areAllDiscreteVolume()) {
            if (discreteVolume != null) {
                if (isMuteOn) {
                    discreteVolume.setLeftIcon(R.drawable.ic_av_mute_48);
                } else {
                    // The icon follows the average volume: 35 shows the low icon, 50 or above the
                    // full one.
                    discreteVolume.setLeftIcon(volumeController.getAverageVolume() < 50 ? R.drawable.ic_volume_low_48 : R.drawable.ic_volume_48);
                }
                discreteVolume.setIconColorRes(color);
                // The progress bar is tinted only while muted; 0 clears the tint.
                discreteVolume.setProgressBarTint(isMuteOn ? R.color.color01shade04 : 0);
            }
        } else if (relativeVolume != null) {
            relativeVolume.setIconColorRes(color);
            relativeVolume.setLeftIcon(isMuteOn ? R.drawable.ic_av_mute_48 : R.drawable.ic_volume_48);
        }
    }

    @Override
    public void onMasterVolumeUpdate(int volumeValue, boolean animate) {
        if (discreteVolume != null) {
            if (animate) {
                discreteVolume.getSeekBar().setProgressImmediate(volumeValue);
            } else {
                discreteVolume.setProgress(volumeValue);
            }
        }
    }

    @Override
    public void onDiscreteAvailableUpdate(boolean discrete) {
        if (discreteVolume != null) {
            // The discrete and relative rows are never shown together.
            discreteVolume.setVisibility(discrete ? View.VISIBLE : View.GONE);
            if (discrete && volumeController != null) {
                // When the discrete row appears, its bar starts at the rooms' average volume.
                discreteVolume.setProgress(volumeController.getAverageVolume());
            }
        }
        if (relativeVolume != null) {
            relativeVolume.setVisibility(discrete ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onVolumeContainerVisibilityUpdate(boolean visible) {
        if (volumeContainer != null) {
            volumeContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onVolumeInteraction() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded; progress set from onMasterVolumeUpdate is not sent back
        // to the controller.
        if (fromUser) {
            openVolumeSlider();
            if (volumeController != null) {
                volumeController.onProgressChanged(seekBar, seekBar.getProgress(), true);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The slider opens before the controller sees the touch.
        openVolumeSlider();
        if (volumeController != null) {
            volumeController.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (volumeController != null) {
            volumeController.onStopTrackingTouch(seekBar);
        }
    }

    @Override
    public void onSeekBarSingleTap(SeekBar seekBar, int direction) {
        openVolumeSlider();
        if (volumeController != null) {
            volumeController.onSeekBarSingleTap(seekBar, direction);
        }
    }

    @Override
    public void onSeekBarLongPress(SeekBar seekBar) {
        // A long press only opens the per-room slider.
        openVolumeSlider();
    }

    @Override
    public void onDiscreteLeftIconPressed() {
        if (volumeController != null) {
            volumeController.onDiscreteLeftIconPressed();
        }
    }

    /**
     * The discrete row's right icon has no action here.
     */
    @Override
    public void onDiscreteRightIconPressed() {
    }

    @Override
    public void onRelativeLeftIconPressed() {
        if (volumeController != null) {
            volumeController.onRelativeLeftIconPressed();
        }
    }

    /**
     * The relative row's right icon has no action here.
     */
    @Override
    public void onRelativeRightIconPressed() {
    }

    @Override
    public void onRelativeButtonPressed(int buttonType) {
        if (volumeController != null) {
            // The press goes to the controller before the slider opens.
            volumeController.onRelativeButtonPressed(buttonType);
        }
        openVolumeSlider();
    }

    @Override
    public void onRelativeButtonHold(int buttonType) {
        if (volumeController != null) {
            volumeController.onRelativeButtonHold(buttonType);
        }
        openVolumeSlider();
    }

    @Override
    public void onRelativeButtonReleased(int buttonType) {
        if (volumeController != null) {
            // A release only ends the hold in the controller; it does not touch the slider.
            volumeController.onRelativeButtonReleased(buttonType);
        }
    }

    // endregion

    // region Custom command grid

    /**
     * Rebuilds the grid's shown and hidden commands from the user settings saved for this service,
     * or from the screen's defaults when nothing was saved yet.
     */
    public void loadDynamicCommandsFromSettingsManager() {
        Service service = getCurrentService();
        // Returns without touching the lists when the screen has no grid, no current service, is
        // not added, or its view lacks the grid container.
        if (getGridFragmentId() == 0 || service == null || !isAdded() || getView() == null
                || getView().findViewById(getGridFragmentId()) == null) {
            return;
        }

        List<Request> available = loadDynamicCommands(service);
        ArrayList<Request> shown = new ArrayList<>();
        ArrayList<Request> hidden = new ArrayList<>();

        // Saved settings are keyed by service; a missing or non-object value falls back to the
        // defaults below.
        Object saved = Savant.settings.getUserSettings().get(Constants.DYNAMIC_OBJECTS, service);
        JSONArray shownObjects = saved instanceof JSONObject ? ((JSONObject) saved).optJSONArray(Constants.SHOWN_OBJECTS) : null;
        if (shownObjects != null) {
            for (int i = 0; i < shownObjects.length(); i++) {
                // Each saved name is looked up among the available commands; a name with no match
                // is dropped and a repeated one is added only once, so a saved grid survives
                // commands the service no longer offers.
                int index = available.indexOf(new Request(shownObjects.optString(i)));
                if (index != -1 && !shown.contains(available.get(index))) {
                    shown.add(available.get(index));
                }
            }
        } else if (getDefaultCustomButtonCommands() != null) {
            // Defaults are used only when nothing was saved; they keep their listed order and skip
            // commands the service lacks.
            for (RequestOption option : getDefaultCustomButtonCommands()) {
                int index = available.indexOf(new Request(option.request));
                if (index != -1) {
                    shown.add(available.get(index));
                }
            }
        } else {
            shown.addAll(available);
        }
        if (getOverflowEnabled()) {
            // Every available command not shown goes to the overflow; with overflow off, left-out
            // commands are in neither list.
            for (Request request : available) {
                if (!shown.contains(request)) {
                    hidden.add(request);
                }
            }
        }
        GridFragment grid = GridFragment.getActiveGridFragment(getChildFragmentManager());
        // During an edit the grid owns the lists, so they are replaced only when no edit is in
        // progress.
        if (grid == null || !grid.isEditMode()) {
            gridCommands = shown;
            overflowCommands = hidden;
        }

        if (grid == null) {
            // The tag lets GridFragment.getActiveGridFragment find this grid on later loads, taps
            // and back presses.
            grid = GridFragment.newInstance(shown, hidden, customCommands, service);
            grid.setCallback(this);
            getChildFragmentManager().beginTransaction()
                    .replace(getGridFragmentId(), grid, GRID_FRAGMENT_TAG)
                    .commit();
        } else if (!grid.isEditMode()) {
            // An edit in progress is not overwritten; its result is saved when it ends.
            grid.updateShownCommands(shown, hidden, false);
        }
    }

    /**
     * The service's own commands that the screen has no control for, then the room's custom
     * commands (requests of the generic service in the service's zone).
     */
    private List<Request> loadDynamicCommands(Service service) {
        // Request strings of commands the screen already has its own controls for.
        Set<String> unusable = new HashSet<>();
        if (getUnusableDynamicCommands() != null) {
            for (RequestOption option : getUnusableDynamicCommands()) {
                unusable.add(option.request);
            }
        }

        List<Request> commands = new ArrayList<>();
        // Commands keep the service's order; nulls, commands with their own controls and repeats
        // are skipped.
        for (String command : service.getValidCommandString()) {
            if (command == null || unusable.contains(command)) {
                continue;
            }
            RequestOption option = RequestFilters.allAVRequests.get(command);
            // Known AV requests are built through their option for this service; any other command
            // becomes a plain request.
            Request request = option != null ? option.getRequest(service) : new Request(command);
            if (!commands.contains(request)) {
                commands.add(request);
            }
        }

        // Rebuilt on each call, so it holds only custom commands that are not already among the
        // service's own commands.
        customCommands = new ArrayList<>();
        SavantData data = Savant.control.getData();
        if (data != null) {
            Service genericService = new Service();
            genericService.serviceID = GENERIC_SERVICE_ID;
            // A generic service in the same zone is the key for the room's custom requests.
            genericService.zone = service.zone;
            // Custom commands follow the service's own commands in the returned list.
            for (SavantMessages.ServiceRequest request : data.getRequests(genericService, true)) {
                Request custom = new Request(request.request);
                if (!commands.contains(custom)) {
                    customCommands.add(custom);
                    commands.add(custom);
                }
            }
        }
        return commands;
    }

    private void saveGridCommands() {
        Service service = getCurrentService();
        if (service == null) {
            return;
        }
        // With gridCommands A, B and overflowCommands C, the saved value holds SHOWN_OBJECTS [A,
        // B] and HIDDEN_OBJECTS [C] under DYNAMIC_OBJECTS for this service.
        JSONArray shown = new JSONArray();
        for (Request request : gridCommands) {
            shown.put(request.request);
        }
        JSONArray hidden = new JSONArray();
        for (Request request : overflowCommands) {
            hidden.put(request.request);
        }
        JSONObject value = new JSONObject();
        try {
            value.put(Constants.SHOWN_OBJECTS, shown);
            value.put(Constants.HIDDEN_OBJECTS, hidden);
        } catch (JSONException e) {
            // If building the JSON fails, nothing is saved and the previous settings stay.
            return;
        }
        Savant.settings.getUserSettings().put(Constants.DYNAMIC_OBJECTS, value, service, true);
    }

    @Override
    public void onEnterEditMode() {
        customCommandsGridIsFocused();
    }

    /**
     * The grid shares its lists with this screen, so the order left by dragging is saved here.
     */
    @Override
    public void onExitEditMode() {
        saveGridCommands();
        customCommandsGridReleasedFocus();
    }

    @Override
    public void onClickGridAddItem() {
        // A sheet is shown only if none is active, so repeated taps do not stack sheets.
        if (AVHiddenCommandsFragment.Companion.getActiveDialog(getChildFragmentManager()) == null) {
            // The sheet gets a copy of the overflow list, so it never changes this screen's list
            // directly; its added list starts empty.
            AVHiddenCommandsFragment.Companion.newInstance(new ArrayList<>(overflowCommands), new ArrayList<Request>())
                    .show(getChildFragmentManager(), AVHiddenCommandsFragment.Companion.getTAG());
        }
    }

    @Override
    public void onUpdateGridCommands(ArrayList<Request> gridCommands, ArrayList<Request> overlayCommands) {
        // The grid's lists are adopted as they are, then saved.
        this.gridCommands = gridCommands;
        this.overflowCommands = overlayCommands;
        saveGridCommands();
    }

    /**
     * The commands picked in the overflow sheet join the end of the grid.
     */
    @Override
    public void finishWithResult(List<? extends Request> commandsHidden, List<? extends Request> commandsAdded) {
        // Picked commands are appended and repeats skipped: grid A, B plus picked B, C gives A, B,
        // C. The hidden list is the one the sheet returned.
        ArrayList<Request> shown = new ArrayList<>(gridCommands);
        for (Request request : commandsAdded) {
            if (!shown.contains(request)) {
                shown.add(request);
            }
        }
        ArrayList<Request> hidden = new ArrayList<>(commandsHidden);
        GridFragment grid = GridFragment.getActiveGridFragment(getChildFragmentManager());
        if (grid != null) {
            // With a grid on screen the new lists go through it; without one they are stored and
            // saved directly.
            grid.updateShownCommands(shown, hidden, true);
        } else {
            onUpdateGridCommands(shown, hidden);
        }
    }

    // endregion
}
