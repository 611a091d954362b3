/*
 * Redirects the hardware volume-up and volume-down keys to the home system's volume instead of the
 * phone's, and shows the change in one centered toast. onKeyDown picks a target: the current room
 * if it has active services, stepped discretely or relatively, or, when there is no room, a device
 * chosen by getSavantDevice whose services are stepped relatively. onKeyUp stops the repeating
 * requests the presses started. A discrete press sets mDiscreteHeld and schedules mBackoff one
 * second later; until it runs, key-ups and bus volume events leave the discrete view alone.
 * onCreate and onDestroy must bracket use so the event bus registration is undone.
 */
package com.selrono.controlapp.nowplaying.volume;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.selrono.Savant;
import com.selrono.control.events.states.volume.VolumeValueStateEvent;
import com.selrono.control.media.MediaUtils;
import com.selrono.control.messaging.volume.VolumeRequests;
import com.selrono.control.utility.ListUtils;
import com.selrono.controlapp.nowplaying.volume.view.DiscreteVolumeToastView;
import com.selrono.controlapp.nowplaying.volume.view.RelativeVolumeToastView;
import com.selrono.controlapp.utilities.NowPlayingUtils;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.state.StateManager;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

public class SavantVolumeRocker {

    /**
     * Milliseconds after the last discrete press before mBackoff runs; each press reposts it, so
     * the window restarts with every press.
     */
    private static final int BACKOFF_DELAY = 1000;

    /**
     * isMusicActive treats a cleared reference the same as no music playing.
     */
    private WeakReference<AudioManager> mAudioManagerRef;

    private DiscreteVolumeToastView        mDiscreteView;
    private RelativeVolumeToastView        mRelativeView;
    /**
     * One toast is reused for every press, and its view is swapped between the discrete and
     * relative views before each show.
     */
    private Toast                          mToast;

    /**
     * True from a discrete key press until mBackoff runs. While set, onKeyUp returns false and
     * onVolumeValueStateEvent skips its update, so reported volumes arriving mid-burst do not pull
     * the bar back under the locally stepped value.
     */
    private boolean   mDiscreteHeld;
    private Handler   mHandler  = new Handler();
    /**
     * Fires once presses have paused for BACKOFF_DELAY and resyncs the discrete view with the
     * reported room volume, then ends the hold.
     */
    private Runnable  mBackoff  = new Runnable() {
        @Override
        public void run() {
            if(mDiscreteHeld) {
                Room room = Savant.context.getRoom();
                if(room != null) {
                    StateManager.VolumeValues states = Savant.states.getVolumeValues();
                    // The resync is skipped if the room no longer supports discrete volume.
                    // Doubling maps the 50-step value to the view's 100 steps; for example, 20
                    // becomes 40.
                    if(states.getDiscreteAvailable(room)) {
                        mToast.setView(mDiscreteView);

                        // In the event the toast was canceled before we got around to showing it
                        // it will be hidden
                        if(mToast.getView().getWindowVisibility() == View.VISIBLE) {
                            mDiscreteView.setProgress(states.getVolume(room) * 2);
                            mDiscreteView.setRoom(room);
                        }
                    }
                }

                // Cleared even when the room is null or the room is not discrete, so later key-ups
                // and bus events are never blocked for good.
                mDiscreteHeld = false;
            }
        }
    };


    /**
     * The caller must still call onCreate before bus volume events reach this object.
     */
    public SavantVolumeRocker(Activity activity) {
        mDiscreteView = new DiscreteVolumeToastView(activity);
        mRelativeView = new RelativeVolumeToastView(activity);
        mToast = new Toast(activity);
        mToast.setGravity(Gravity.CENTER, 0, 0);

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        mAudioManagerRef = new WeakReference<>(audioManager);
    }

    public void onCreate() {
        Savant.bus.register(this);
    }

    public void onDestroy() {
        // Removing the pending backoff first stops it from running against this object after it is
        // torn down.
        mHandler.removeCallbacks(mBackoff);
        Savant.bus.unregister(this);
    }

    /**
     * Returns true only when the key was consumed; every false return lets the platform change the
     * phone's own volume. A room with no active services returns false and does not fall back to
     * the device path, which runs only when there is no room.
     */
    public boolean onKeyDown(int keyCode, boolean proxyToActiveServiceGroup) {
        if(!(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return false;
        }

        if(isMusicActive()) {
            return false;
        }

        if(!Savant.control.isReady()) {
            return false;
        }

        Room room = Savant.context.getRoom();
        if(room != null) {
            List<Service> services = Savant.states.getServiceValues().getActiveServiceList(room);
            if(!ListUtils.isEmpty(services)) {
                handleRoomVolume(keyCode, room);
                return true;
            }
        } else {
            SavantDevice savantDevice = getSavantDevice(proxyToActiveServiceGroup);
            if(savantDevice != null) {
                handleServiceGroupVolume(keyCode, savantDevice);
                return true;
            }
        }

        return false;
    }

    /**
     * Ends the repeat that key presses started: for a room, a single repeatStop call; for a
     * device, one call per service. It uses the same checks as onKeyDown so both sides agree on
     * which presses belong to the home system.
     */
    public boolean onKeyUp(int keyCode, boolean proxyToActiveServiceGroup) {
        if(!(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return false;
        }

        // If a Discrete Zone volume change is in process leave the existing logic to run its course
        if(mDiscreteHeld) {
            return false;
        }

        if(isMusicActive()) {
            return false;
        }

        if(!Savant.control.isReady()) {
            return false;
        }

        Room room = Savant.context.getRoom();
        if(room != null) {
            VolumeRequests.repeatStop(room, true);
            return true;
        } else {
            SavantDevice savantDevice = getSavantDevice(proxyToActiveServiceGroup);
            if(savantDevice != null) {
                for(Service service : savantDevice.services) {
                    VolumeRequests.repeatStop(service);
                }
                return true;
            }
        }

        return false;
    }

    @Subscribe
    public void onVolumeValueStateEvent(VolumeValueStateEvent event) {
        // Runs only outside a discrete hold and while a room is selected. It uses the event's room
        // rather than the current one, and it only prepares the view; the toast is not shown here.
        if(!mDiscreteHeld && Savant.context.getRoom() != null) {
            mDiscreteView.setProgress(event.volume * 2);
            mDiscreteView.setRoom(event.room);
            mToast.setView(mDiscreteView);
        }
    }

    /**
     * Sends one relative step to every service of the device and labels the toast with the
     * device's rooms. onKeyDown only calls this with the up or down key, so the toast is always
     * shown with one of the two relative updates.
     */
    private void handleServiceGroupVolume(int keyCode, SavantDevice savantDevice) {
        switch(keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            for(Service service : savantDevice.services) {
                VolumeRequests.setRelativeVolume(service, true);
            }
            mToast.setView(mRelativeView);
            mRelativeView.volumeUp();
            mRelativeView.setRooms(savantDevice.rooms);
            break;

        case KeyEvent.KEYCODE_VOLUME_DOWN:
            for(Service service : savantDevice.services) {
                VolumeRequests.setRelativeVolume(service, false);
            }
            mToast.setView(mRelativeView);
            mRelativeView.volumeDown();
            mRelativeView.setRooms(savantDevice.rooms);
            break;
        }

        mToast.show();
    }

    /**
     * Chooses between an absolute level, when the room supports discrete volume, and a relative
     * step request for the room.
     */
    private void handleRoomVolume(int keyCode, Room room) {
        StateManager.VolumeValues states = Savant.states.getVolumeValues();

        boolean isDiscrete = states.getDiscreteAvailable(room);
        switch(keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            if(isDiscrete) {
                mDiscreteHeld = true;
                mToast.setView(mDiscreteView);

                // In the event the toast was canceled before we got around to showing it, or this
                // is the first volume change, we need to set the progress value to our current
                // level first
                if(mToast.getView().getWindowVisibility() == View.VISIBLE) {
                    // While the toast is still showing, the view's own progress is advanced
                    // instead of re-reading state, so rapid presses build on each other before the
                    // reported volume catches up.
                    mDiscreteView.setProgressUp();
                } else {
                    // Our volume is based in 50 steps, we use 100 steps here so we need to
                    // map our volume value from a 50 step value to a 100 step value
                    int  volume = states.getVolume(room) * 2;
                    // Clamped at 100; for example, a reported 49 maps to 98 and becomes 100, and a
                    // reported 50 maps to 100 and stays 100.
                    mDiscreteView.setProgress(Math.min((volume + 2), 100));
                }
                // The request carries the view's 0–100 progress, so whatever the view holds after
                // stepping or clamping is what is sent.
                VolumeRequests.setDiscreteVolume(room, mDiscreteView.getProgress(), false);
                mDiscreteView.setRoom(room);
                // Reposting restarts the one-second window, so mBackoff runs only after the last
                // press in a burst.
                mHandler.removeCallbacks(mBackoff);
                mHandler.postDelayed(mBackoff, BACKOFF_DELAY);
            } else {
                mToast.setView(mRelativeView);
                mRelativeView.volumeUp();
                mRelativeView.setRoom(room);
                VolumeRequests.setRelativeVolume(room, true, false);
            }
            break;

        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if(isDiscrete) {
                mDiscreteHeld = true;
                mToast.setView(mDiscreteView);

                // In the event the toast was canceled before we got around to showing it, or this
                // is the first volume change, we need to set the progress value to our current
                // level first
                if(mToast.getView().getWindowVisibility() == View.VISIBLE) {
                    mDiscreteView.setProgressDown();
                } else {
                    // Our volume is based in 50 steps, we use 100 steps here so we need to
                    // map our volume value from a 50 step value to a 100 step value
                    int  volume = states.getVolume(room) * 2;
                    // Clamped at 0; for example, a reported 10 maps to 20 and becomes 18, and a
                    // reported 0 stays 0.
                    mDiscreteView.setProgress(Math.max((volume - 2), 0));
                }
                VolumeRequests.setDiscreteVolume(room, mDiscreteView.getProgress(), false);
                mDiscreteView.setRoom(room);
                mHandler.removeCallbacks(mBackoff);
                mHandler.postDelayed(mBackoff, BACKOFF_DELAY);
            } else {
                mToast.setView(mRelativeView);
                mRelativeView.volumeDown();
                mRelativeView.setRoom(room);
                VolumeRequests.setRelativeVolume(room, false, false);
            }
            break;
        }

        mToast.show();
    }

    /**
     * Starts from the context's device. With proxying, that device is replaced by the only active
     * device when exactly one device is active and it is either not Sonos or Sonos playing one
     * stream; every other case gives null. The final result must be an AV device, and a Sonos
     * device is swapped for the active Sonos group device for the zone of its first service.
     */
    private SavantDevice getSavantDevice(boolean proxyToActiveServiceGroup) {
        SavantDevice savantDevice = Savant.context.getSavantDevice();
        if(proxyToActiveServiceGroup) {
            List<Service> activeServices = Savant.states.getServiceValues().getAllActiveServices();
            List<SavantDevice> activeDevices = SavantDevice.devicesForServices(activeServices);
            if(activeDevices.size() == 1) {
                if(!ServiceTypes.isSONOS(activeDevices.get(0))) {
                    savantDevice = activeDevices.get(0);
                } else if(isSonosPlayingOneStream(activeDevices.get(0))) {
                    savantDevice = activeDevices.get(0);
                } else {
                    savantDevice = null;
                }
            } else {
                savantDevice = null;
            }
        }

        if(savantDevice != null && ServiceTypes.isAV(savantDevice)) {
            if(ServiceTypes.isSONOS(savantDevice)) {
                Room room = new Room(savantDevice.getFirstService().zone);
                savantDevice = MediaUtils.getActiveSonosDeviceForRoom(Savant.states.getGlobalValues().getSonosGroups(), room);
            }

            return savantDevice;
        }

        return null;
    }

    private boolean isMusicActive() {
        // A missing or cleared reference counts as no music playing, so key handling goes on.
        AudioManager audioManager = mAudioManagerRef == null ? null : mAudioManagerRef.get();
        return audioManager != null && audioManager.isMusicActive();
    }

    /**
     * True when every non-empty now-playing string among the services is the same and at least one
     * is non-empty; empty strings are ignored. For example, "A", "", "A" gives true; "A", "B"
     * gives false; all empty gives false.
     */
    private boolean isSonosPlayingOneStream(SavantDevice device) {
        String title = null;
        String final_title = null;
        for(Service service : device.services) {
            String temp_title = NowPlayingUtils.getNowPlayingStringForService(mDiscreteView.getContext(), service);

            if(!TextUtils.isEmpty(temp_title)) {
                if(TextUtils.isEmpty(final_title)) {
                    final_title = temp_title;
                } else if(!temp_title.equals(final_title)) {
                    return false;
                }
            }
        }

        if (!TextUtils.isEmpty(final_title)) {
            title = final_title;
        }
        return !TextUtils.isEmpty(title);
    }
}
