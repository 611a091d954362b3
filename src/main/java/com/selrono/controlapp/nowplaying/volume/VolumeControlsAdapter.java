/*
 * Lays out now-playing volume rows in a RecyclerView: an item with discrete volume gets a seek-bar
 * row, and any other item gets a row of step buttons. Each holder attaches its listener once at
 * creation and, on every event, looks up the item by position, then forwards to the control
 * listener supplied by the base adapter. bind only pushes item state into the view. The power
 * button visibility is one flag for the whole adapter and is read at bind time.
 */
package com.selrono.controlapp.nowplaying.volume;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.controlapp.view.listitems.nowplaying.DiscreteControlListItemView;
import com.selrono.controlapp.view.listitems.nowplaying.RelativeControlListItemView;

public class VolumeControlsAdapter extends BaseControlsAdapter<NowPlayingItem> {

    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private static final int TYPE_RELATIVE = 0;
    private static final int TYPE_DISCRETE = 1;

    /**
     * Applied to every row's right icon in bind; setting it does not refresh rows that are already
     * bound.
     */
    private boolean isPowerBtnVisible;

    VolumeControlsAdapter() {
    }

    void setPowerButtonVisibility(boolean value) {
        this.isPowerBtnVisible = value;
    }

    @Override
    public int getItemViewType(int position) {
        NowPlayingItem item = getControlItems().get(position);
        // The row type follows discreteAvailable alone, so an item that changes that flag needs a
        // different holder type.
        return item.discreteAvailable ? TYPE_DISCRETE : TYPE_RELATIVE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than discrete falls back to the relative layout.
        if (viewType != TYPE_DISCRETE) {
            View relativeControlView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_relative_control_row_item, parent, false);
            return new RelativeHolder(relativeControlView);
        }

        View discreteControlView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_discrete_control_row_item, parent, false);
        return new DiscreteHolder(discreteControlView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only the last row is drawn without a divider.
        boolean isLast = position == getControlItems().size() - 1;

        switch (holder.getItemViewType()) {
            case TYPE_RELATIVE:
                RelativeHolder relativeHolder = (RelativeHolder) holder;
                relativeHolder.bind(getControlItems().get(position), isLast);
                break;
            case TYPE_DISCRETE:
                DiscreteHolder discreteHolder = (DiscreteHolder) holder;
                discreteHolder.bind(getControlItems().get(position), isLast);
                break;
        }
    }

    /**
     * Row for items without discrete volume: step buttons send relative volume steps, and the left
     * and right icons send mute and power actions.
     */
    private class RelativeHolder extends RecyclerView.ViewHolder {
        RelativeHolder(@NonNull View itemView) {
            super(itemView);
            RelativeControlListItemView controlListItem = ((RelativeControlListItemView) itemView);
            controlListItem.setLeftIcon(R.drawable.ic_av_mute_48);
            // Created once per holder. Each callback resolves its item by adapter position at
            // event time, so a recycled holder acts on its current item, and a null item is
            // skipped.
            controlListItem.setEventListener(new RelativeControlListItemView.EventListener() {
                @Override
                public void onRelativeLeftIconPressed() {
                    if (getControlListener() != null) {
                        NowPlayingItem item = getAdapter().getItem(getAdapterPosition());
                        // Requests the opposite of item.isMuted, and does nothing when canBeMuted
                        // is false; the icon itself is drawn from muteLatcher instead.
                        if (item != null && item.canBeMuted) {
                            getControlListener().onMutePressed(item, !item.isMuted);
                        }
                    }
                }

                @Override
                public void onRelativeRightIconPressed() {
                    if (getControlListener() != null) {
                        NowPlayingItem item = getAdapter().getItem(getAdapterPosition());
                        if (item != null) {
                            getControlListener().onPlayingItemPowerClicked(item);
                        }
                    }
                }

                @Override
                public void onRelativeButtonPressed(int buttonId) {
                    if (getControlListener() != null) {
                        NowPlayingItem item = getAdapter().getItem(getAdapterPosition());
                        if (item != null) {
                            // A button id of 1 means increase, and any other id means decrease.
                            // Press and hold send the same step call, and the release handler ends
                            // it with onVolumeStepReleased.
                            getControlListener().onVolumeStepChanged(item, buttonId == 1);
                        }
                    }
                }

                @Override
                public void onRelativeButtonHold(int buttonId) {
                    if (getControlListener() != null) {
                        NowPlayingItem item = getAdapter().getItem(getAdapterPosition());
                        if (item != null) {
                            getControlListener().onVolumeStepChanged(item, buttonId == 1);
                        }
                    }
                }

                @Override
                public void onRelativeButtonReleased(int buttonId) {
                    if (getControlListener() != null) {
                        NowPlayingItem item = getAdapter().getItem(getAdapterPosition());
                        if (item != null) {
                            getControlListener().onVolumeStepReleased(item);
                        }
                    }
                }
            });
        }

        public void bind(NowPlayingItem item, boolean lastItem) {
            RelativeControlListItemView controlListItem = (RelativeControlListItemView) itemView;

            controlListItem.setItemTitle(item.getName());
            // The icon and colour change only when the latcher holds a value; otherwise the row
            // keeps the mute icon set in the constructor or whatever an earlier item left on a
            // recycled view.
            if (item.muteLatcher.getValue() != null) {
                boolean isMuted = item.muteLatcher.getValue();
                controlListItem.setLeftIcon(isMuted ? R.drawable.ic_av_mute_48 : R.drawable.ic_volume_48);
                controlListItem.setIconColorRes(isMuted ? R.color.color04shade01 : R.color.color01shade01);
            }
            controlListItem.setDividerEnabled(!lastItem);
            controlListItem.setRightIconVisible(isPowerBtnVisible);
        }

        final VolumeControlsAdapter getAdapter() { return VolumeControlsAdapter.this; }
    }

    /**
     * Row for items with discrete volume: the seek bar sends absolute levels, and a single tap on
     * it becomes one relative step.
     */
    class DiscreteHolder extends RecyclerView.ViewHolder {
        DiscreteHolder(@NonNull View itemView) {
            super(itemView);
            DiscreteControlListItemView controlListItem = ((DiscreteControlListItemView) itemView);
            controlListItem.setLeftIcon(R.drawable.ic_av_mute_48);
            controlListItem.setEventListener(new DiscreteControlListItemView.EventListener() {
                @Override
                public void onDiscreteLeftIconPressed() {
                    if (getControlListener() != null) {
                        NowPlayingItem item = getAdapter().getItem(getAdapterPosition());
                        if (item != null && item.canBeMuted) {
                            getControlListener().onMutePressed(item, !item.isMuted);
                        }
                    }
                }

                @Override
                public void onDiscreteRightIconPressed() {
                    if (getControlListener() != null) {
                        NowPlayingItem item = getAdapter().getItem(getAdapterPosition());
                        if (item != null) {
                            getControlListener().onPlayingItemPowerClicked(item);
                        }
                    }
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are forwarded, so setProgressImmediate in bind does not come
                    // back as a volume request.
                    if (getControlListener() != null && fromUser) {
                        NowPlayingItem item = getAdapter().getItem(getAdapterPosition());
                        if (item != null) {
                            getControlListener().onVolumeProgressChanged(item, progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (getControlListener() != null) {
                        // Start and stop tracking resolve the item by layout position, while the
                        // other callbacks use adapter position.
                        NowPlayingItem item = getAdapter().getItem(getLayoutPosition());
                        if (item != null) {
                            getControlListener().onVolumeProgressStarted(item, seekBar.getProgress());
                        }
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (getControlListener() != null) {
                        NowPlayingItem item = getAdapter().getItem(getLayoutPosition());
                        if (item != null) {
                            getControlListener().onVolumeProgressStopped(item, seekBar.getProgress());
                        }
                    }
                }

                @Override
                public void onSeekBarLongPress(SeekBar seekBar) {

                }

                @Override
                public void onSeekBarSingleTap(@NonNull SeekBar seekBar, int totalOffset) {
                    if (getControlListener() != null) {
                        NowPlayingItem item = getAdapter().getItem(getAdapterPosition());
                        // A tap becomes one step plus its release: a positive offset steps up, a
                        // negative offset steps down, and a zero offset sends nothing.
                        if (item != null && totalOffset != 0) {
                            getControlListener().onVolumeStepChanged(item, totalOffset > 0);
                            getControlListener().onVolumeStepReleased(item);
                        }
                    }
                }
            });
        }

        public void bind(NowPlayingItem item, boolean lastItem) {
            DiscreteControlListItemView controlListItem = (DiscreteControlListItemView) itemView;
            controlListItem.setItemTitle(item.getName());
            // With no known level, the seek bar keeps its current progress.
            Integer volumeLevel = item.volumeLevelLatcher.getValue();
            if (volumeLevel != null) {
                controlListItem.getSeekBar().setProgressImmediate(volumeLevel);
            }
            if (item.muteLatcher.getValue() != null) {
                setMuteState(item.muteLatcher.getValue(), volumeLevel);
            }
            controlListItem.setDividerEnabled(!lastItem);
            controlListItem.setRightIconVisible(isPowerBtnVisible);

        }

        private void setMuteState(boolean isMuted, Integer volumeLevel) {
            DiscreteControlListItemView controlListItem = (DiscreteControlListItemView) itemView;
            // Muted rows get the shaded tint; unmuted rows pass 0.
            controlListItem.setProgressBarTint(isMuted ? R.color.color01shade04 : 0);
            if (isMuted) {
                controlListItem.setLeftIcon(R.drawable.ic_av_mute_48);
            } else {
                // An unmuted row shows the low-volume icon when the level is unknown or below 50;
                // for example, 49 gives the low icon and 50 the full one.
                boolean lowVolume = volumeLevel == null || volumeLevel < 50;
                controlListItem.setLeftIcon(lowVolume ? R.drawable.ic_volume_low_48 : R.drawable.ic_volume_48);
            }
            controlListItem.setIconColorRes(isMuted ? R.color.color04shade01 : R.color.color01shade01);
        }

        final VolumeControlsAdapter getAdapter() { return VolumeControlsAdapter.this; }
    }
}
