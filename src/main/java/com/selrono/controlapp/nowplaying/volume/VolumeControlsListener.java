package com.selrono.controlapp.nowplaying.volume;

import com.selrono.controlapp.rooms.NowPlayingItem;

/**
 * Receives the volume, mute and power actions from the rows of VolumeControlsAdapter; item is the
 * row's NowPlayingItem.
 */
public interface VolumeControlsListener {
    void onVolumeProgressChanged(NowPlayingItem item, int progress);

    /**
     * Called when the user starts touching the seekbar.
     *
     * @param item     Item associated with the volume change.
     * @param progress Progress of the seekbar at the time the user started tracking touch.
     */
    void onVolumeProgressStarted(NowPlayingItem item, int progress);

    /**
     * Called when the user stops touching the seekbar.
     *
     * @param item     Item associated with the volume change.
     * @param progress Progress of the seekbar at the time the user stopped tracking touch.
     */
    void onVolumeProgressStopped(NowPlayingItem item, int progress);

    /**
     * Each step is followed by onVolumeStepReleased, either on button release or immediately after
     * a seek bar tap.
     */
    void onVolumeStepChanged(NowPlayingItem item, boolean isIncreasing);

    void onVolumeStepReleased(NowPlayingItem item);

    /**
     * isMuted is the requested new state, which is the opposite of the item's current one.
     */
    void onMutePressed(NowPlayingItem item, boolean isMuted);
}
