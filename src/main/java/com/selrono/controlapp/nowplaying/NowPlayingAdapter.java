/*
 * Shows one row per playing device in a RecyclerView, kept in a SortedList that is ordered by
 * NowPlayingLoader.compareNowPlayingItems. The SortedListAdapterCallback turns each insert,
 * removal, move or change in that list into the matching adapter notification, so callers only
 * add, remove or clear items. Each ViewHolder wires its row's taps, transport buttons and volume
 * controls once, when it is created. At event time it finds the row's current item through
 * getAdapterPosition and forwards the event to the one OnPlayingItemClickListener. bind fills a
 * recycled row with the rooms, name, volume state, transport buttons and artwork of its item.
 */
package com.selrono.controlapp.nowplaying;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.selrono.control.utility.AliasUtils;
import com.selrono.controlapp.R;
import com.selrono.controlapp.nowplaying.volume.VolumeControlsListener;
import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.controlapp.utilities.NowPlayingUtils;
import com.selrono.controlapp.utilities.SavantUtils;
import com.selrono.controlapp.view.listitems.nowplaying.DiscreteControlListItemView;
import com.selrono.controlapp.view.listitems.nowplaying.NowPlayingListItemView;
import com.selrono.controlapp.view.listitems.nowplaying.RelativeControlListItemView;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.images.KeyProviderItem;
import com.selrono.core.images.SavantImageManager;
import com.selrono.elements.data.DiscreteValueLatcher;

import java.util.ArrayList;
import java.util.List;

public class NowPlayingAdapter extends RecyclerView.Adapter<NowPlayingAdapter.ViewHolder> {

    /**
     * Row callbacks for the adapter. It extends VolumeControlsListener, so the mute and volume
     * events raised by the row's seek bar and relative buttons reach the same listener object as
     * the taps.
     */
    public interface OnPlayingItemClickListener extends VolumeControlsListener {
        void onPlayingItemClicked(NowPlayingItem item);
        void onPlayingItemPowerClicked(NowPlayingItem item);
        void onPlayingItemTransportClicked(NowPlayingItem item, NowPlayingTransportItem transportItem);
        void onPlayingItemDistributionClicked(NowPlayingItem item);
    }

    /**
     * Bound to this adapter through its SortedListAdapterCallback, so every change made here
     * already notifies the RecyclerView and no manual notify call is needed.
     */
    private SortedList<NowPlayingItem> mItems;
    private OnPlayingItemClickListener mListener;
    /**
     * The application context is stored instead of the caller's context, because the comparator
     * uses it for as long as the list exists and should not keep an Activity alive.
     */
    private Context mContext;

    public NowPlayingAdapter(Context context) {
        mContext = context.getApplicationContext();
        // compare fixes the order. When an added item compares equal to an existing one and has
        // the same device identifier (areItemsTheSame), it replaces that row instead of adding a
        // second one. If areContentsTheSame is then false, the row is rebound through onChanged.
        mItems = new SortedList<>(NowPlayingItem.class, new SortedListAdapterCallback<NowPlayingItem>(this) {
            @Override public int compare(NowPlayingItem o1, NowPlayingItem o2) {
                return NowPlayingLoader.compareNowPlayingItems(mContext, o1, o2);
            }

            @Override public boolean areContentsTheSame(NowPlayingItem a, NowPlayingItem b) {
                return a.equals(b);
            }

            @Override public boolean areItemsTheSame(NowPlayingItem a, NowPlayingItem b) {
                // Identity is the device identifier alone, so two items for the same device count
                // as one row even when their other fields differ.
                return a.device.identifier.equals(b.device.identifier);
            }
        });
    }

    public void clear() {
        // Removing from the end inside a batch lets SortedList merge the removals into one range
        // notification. For example, removals at 4, 3, 2, 1 and 0 become a single removal of five
        // rows, and no index shifts while the loop runs.
        mItems.beginBatchedUpdates();
        while(mItems.size() > 0) {
            mItems.removeItemAt(mItems.size() - 1);
        }
        mItems.endBatchedUpdates();
    }

    public void addAll(List<NowPlayingItem> items) {
        // Each item is placed by compare. An item whose device identifier matches an existing row,
        // at an equal sort position, replaces that row.
        mItems.addAll(items);
    }

    public void add(NowPlayingItem item) {
        mItems.add(item);
    }

    public void remove(NowPlayingItem item) {
        // SortedList locates the item by binary search with compare and then checks
        // areItemsTheSame. The item must therefore still sort where the stored one sits. If
        // nothing matches, the list is left unchanged.
        mItems.remove(item);
    }

    public int indexOf(NowPlayingItem item) {
        // Returns SortedList.INVALID_POSITION (-1) when no row holds an item matching this one.
        return mItems.indexOf(item);
    }

    /**
     * Builds a new list in sorted order, so later adds or removals in the adapter do not change
     * the returned list.
     */
    public List<NowPlayingItem> getItems() {
        List<NowPlayingItem> items = new ArrayList<>();
        for(int x = 0; x < mItems.size(); x++) {
            items.add(mItems.get(x));
        }
        return items;
    }

    public void setOnPlayingItemListener(OnPlayingItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout must inflate to a NowPlayingListItemView, because ViewHolder casts its
        // view to that type.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_now_playing_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public boolean isEmpty() {
        return mItems.size() == 0;
    }

    /**
     * Listeners are attached once per view, not per bind. Each handler reads getAdapterPosition
     * when the event fires, so after a re-sort or removal the event goes to whatever item the row
     * shows now. NO_POSITION, for a row being removed or not yet laid out, sends nothing.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);

            NowPlayingListItemView nview = (NowPlayingListItemView) view;
            nview.showMetadataInfo(true);

            nview.findViewById(R.id.metaContainer).setOnClickListener(view1 -> {
                if(mListener != null) {
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION) {
                        mListener.onPlayingItemClicked(mItems.get(position));
                    }
                }
            });

            nview.findViewById(R.id.roomsContainer).setOnClickListener(view1 -> {
                if(mListener != null) {
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION) {
                        mListener.onPlayingItemDistributionClicked(mItems.get(position));
                    }
                }
            });

            nview.findViewById(R.id.ivNowPlayingIcon).setOnClickListener(view1 -> {
                if(mListener != null) {
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION) {
                        mListener.onPlayingItemPowerClicked(mItems.get(position));
                    }
                }
            });

            nview.setTransportButtonListener(transportItem -> {
                if(mListener != null) {
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION) {
                        mListener.onPlayingItemTransportClicked(mItems.get(position), transportItem);
                    }
                }
            });

            nview.setDiscreteEventListener(new DiscreteControlListItemView.EventListener() {
                @Override
                public void onDiscreteLeftIconPressed() {
                    if(mListener != null) {
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION) {
                            NowPlayingItem item = mItems.get(position);
                            // Mute toggles from the item's stored isMuted flag, not from the
                            // latched value that bind may have displayed.
                            mListener.onMutePressed(item, !item.isMuted);
                        }
                    }
                }

                @Override
                public void onDiscreteRightIconPressed() {
                    // Not used!
                }

                @Override
                public void onSeekBarLongPress(SeekBar seekBar) {
                    // Not used!
                }

                @Override
                public void onSeekBarSingleTap(SeekBar seekBar, int step) {
                    if(mListener != null) {
                        int position = getAdapterPosition();
                        // The sign of step picks the direction: positive means up and negative
                        // means down. The matching release is sent at once, so a tap is a complete
                        // one-step press. A zero step sends nothing.
                        if(position != RecyclerView.NO_POSITION && step != 0) {
                            NowPlayingItem item = mItems.get(position);
                            mListener.onVolumeStepChanged(item, step > 0);
                            mListener.onVolumeStepReleased(item);
                        }
                    }
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress set by code, such as the progress bind sets, arrives with fromUser
                    // false and is not sent back as a volume command.
                    if(mListener != null && fromUser) {
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION) {
                            NowPlayingItem item = mItems.get(position);
                            mListener.onVolumeProgressChanged(item, progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if(mListener != null) {
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION) {
                            NowPlayingItem item = mItems.get(position);
                            // The start and stop callbacks both report the seek bar's progress at
                            // that moment, which brackets a drag for the listener.
                            mListener.onVolumeProgressStarted(item, seekBar.getProgress());
                        }
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if(mListener != null) {
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION) {
                            NowPlayingItem item = mItems.get(position);
                            mListener.onVolumeProgressStopped(item, seekBar.getProgress());
                        }
                    }
                }
            });

            nview.setRelativeEventListener(new RelativeControlListItemView.EventListener() {
                @Override
                public void onRelativeLeftIconPressed() {
                    if(mListener != null) {
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION) {
                            NowPlayingItem item = mItems.get(position);
                            mListener.onMutePressed(item, !item.isMuted);
                        }
                    }
                }

                @Override
                public void onRelativeRightIconPressed() {
                    // Not used!
                }

                @Override
                public void onRelativeButtonPressed(int button) {
                    if(mListener != null) {
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION) {
                            NowPlayingItem item = mItems.get(position);
                            // Button 1 steps the volume up and any other button value steps it
                            // down. A hold repeats the same step, and onRelativeButtonReleased
                            // ends it.
                            mListener.onVolumeStepChanged(item, button == 1);
                        }
                    }
                }

                @Override
                public void onRelativeButtonHold(int button) {
                    if(mListener != null) {
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION) {
                            NowPlayingItem item = mItems.get(position);
                            mListener.onVolumeStepChanged(item, button == 1);
                        }
                    }
                }

                @Override
                public void onRelativeButtonReleased(int button) {
                    if(mListener != null) {
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION) {
                            NowPlayingItem item = mItems.get(position);
                            mListener.onVolumeStepReleased(item);
                        }
                    }

                }
            });
        }

        /**
         * Every call overwrites each part of the row, because a recycled view would otherwise show
         * its previous item. The more icon is enabled only when the complete device spans more
         * than one room.
         */
        public void bind(NowPlayingItem item) {
            NowPlayingListItemView nview = (NowPlayingListItemView) itemView;
            nview.setRooms(item.device.rooms);
            nview.setMoreIconEnabled(item.completeDevice.rooms.size() > 1);

            // Setup player info
            String deviceName = AliasUtils.getDeviceOrServiceName(item.device);
            // With no alias or service name, the name falls back to a readable name built from the
            // service ID and brand.
            if(TextUtils.isEmpty(deviceName)) {
                deviceName = SavantUtils.getPrettyNameForService(nview.getContext(), item.device.serviceID, item.device.brand);
            }
            nview.setNowPlayingInfo(item.nowPlayingInfo, deviceName);

            // Setup volume controls
            if(NowPlayingUtils.supportVolume(item)) {
                // discreteAvailable chooses between the seek-bar control and the relative up/down
                // buttons.
                nview.setDiscreteVolume(item.discreteAvailable);

                final DiscreteValueLatcher<Integer> volumeLevelLatcher = item.volumeLevelLatcher;
                final DiscreteValueLatcher<Boolean> muteLatcher = item.muteLatcher;
                // Progress and mute are always set, so a recycled row never keeps the previous
                // device's display. A latcher without a value falls back to zero progress or the
                // item's stored mute flag.
                int level = (volumeLevelLatcher != null && volumeLevelLatcher.getValue() != null) ? volumeLevelLatcher.getValue() : 0;
                boolean muted = (muteLatcher != null && muteLatcher.getValue() != null) ? muteLatcher.getValue() : item.isMuted;
                nview.setDiscreteProgressImmediate(level);
                nview.setIsMuted(muted, level);
            } else {
                // Rows whose item does not support volume have their volume control turned off, so
                // a recycled row does not keep a slider from another device.
                nview.disableVolumeControl();
            }

            // Transport items
            nview.setTransportButtons(item.transportCommands);

            // Set artwork
            if(!TextUtils.isEmpty(item.artworkUrl) && (ServiceTypes.isMediaQuery(item.device) || ServiceTypes.isSONOS(item.device) || ServiceTypes.isSavantMusic(item.device))){
                // Remote artwork is loaded only when the URL is non-empty and the device is one of
                // these three service types. The image is requested for the device's first
                // service.
                nview.setArtwork(new KeyProviderItem(item.artworkUrl, SavantImageManager.ImageType.LMQ, false), item.device.getFirstService());
            } else {
                // Otherwise the row shows the service's icon and colour as a placeholder, which
                // replaces any artwork left from a previous bind.
                int placeholder = SavantUtils.getIconResourceForService(nview.getContext(), item.device.serviceID, item.device.brand);
                int color = SavantUtils.getColorResourceForService(item.device.serviceID, item.device.brand);
                nview.setArtwork(placeholder, color);
            }
        }
    }
}
