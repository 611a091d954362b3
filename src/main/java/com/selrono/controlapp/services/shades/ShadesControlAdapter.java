/*
 * RecyclerView adapter for a room's shade entities, with two row styles. Variable shades get a
 * slider row (RelativeShadeViewHolder, view type TYPE_DISCRETE), and all others get a three-button
 * Close/Stop/Open row (DiscreteShadeViewHolder, view type TYPE_THREEBUTTON). Slider drags and
 * button-state changes are reported through ShadeControlListener. Button presses and taps on a
 * slider row send shade commands directly. Stable ids come from each entity's identifier, and add
 * does not notify, so callers must refresh the list after adding.
 */
package com.selrono.controlapp.services.shades;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.control.messaging.shades.ShadeRequests;
import com.selrono.controlapp.R;
import com.selrono.controlapp.services.shades.data.ShadeEntityItem;
import com.selrono.controlapp.view.listitems.ExpandableRadioGroupListItem;
import com.selrono.controlapp.view.listitems.SliderListItemView;
import com.selrono.core.connection.SavantMessages;

import java.util.ArrayList;
import java.util.List;

public class ShadesControlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TYPE_DISCRETE is what getItemViewType returns for variable items, and onCreateViewHolder
     * pairs it with the slider holder.
     */
    public static final int TYPE_DISCRETE = 0;
    public static final int TYPE_THREEBUTTON = 1;

    /**
     * Optional, since each callback checks it for null before use.
     */
    private ShadeControlListener mListener;
    private List<ShadeEntityItem> mItems;

    public ShadesControlAdapter() {
        // Stable ids depend on getItemId, which uses the entity identifier, so each item's
        // identifier must be unique in the list.
        setHasStableIds(true);
        mItems = new ArrayList<>();
    }

    public List<ShadeEntityItem> getItems() {
        return mItems;
    }

    /**
     * Does not call notify, so a caller adding several items must call notifyDataSetChanged once
     * afterwards.
     */
    public void add(ShadeEntityItem item) {
        mItems.add(item);
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Uses the item's equals, and returns -1 when the item is absent.
     */
    public int indexOf(ShadeEntityItem roomItem) {
        return mItems.indexOf(roomItem);
    }

    public void setListener(ShadeControlListener listener) {
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case TYPE_DISCRETE: {
                final SliderListItemView view = (SliderListItemView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_slider_row_item, parent, false);
                holder = new RelativeShadeViewHolder(view);
                break;
            }
            // Any unrecognised view type falls through to the three-button row.
            default:
            case TYPE_THREEBUTTON: {
                final ExpandableRadioGroupListItem view = (ExpandableRadioGroupListItem) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_shades_control_row_item, parent, false);
                holder = new DiscreteShadeViewHolder(view);
                break;
            }
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        final ShadeEntityItem item = mItems.get(position);

        // Variable shades get the slider row, and everything else gets the buttons.
        if (item.isVariable()) {
            return TYPE_DISCRETE;
        }

        return TYPE_THREEBUTTON;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_DISCRETE:
                ((RelativeShadeViewHolder)holder).bind(mItems.get(position), position == mItems.size() -1);
                break;
            case TYPE_THREEBUTTON:
                ((DiscreteShadeViewHolder)holder).bind(mItems.get(position), position == mItems.size() -1);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The identifier doubles as the stable id, so rows keep their identity across
        // notifyDataSetChanged.
        return mItems.get(position).entity.identifier;
    }

    public class DiscreteShadeViewHolder extends RecyclerView.ViewHolder {
        public DiscreteShadeViewHolder(ExpandableRadioGroupListItem itemView) {
            super(itemView);
            // Setup the view with buttons, etc.
            itemView.setRightIcon(R.drawable.ic_list_item_more_40);
            itemView.setIconColorRes(R.color.color03shade03);
            itemView.setThreeButtonView();
            itemView.setToggleable(false);
            // Buttons 0, 1 and 3 are labelled Close, Stop and Open, and button 2 gets no text
            // here. The on and off texts match, so a checked state does not change the label.
            itemView.getButton(0).setText(itemView.getResources().getString(R.string.close));
            itemView.getButton(0).setTextOn(itemView.getResources().getString(R.string.close));
            itemView.getButton(0).setTextOff(itemView.getResources().getString(R.string.close));
            itemView.getButton(1).setText(itemView.getResources().getString(R.string.stop));
            itemView.getButton(1).setTextOff(itemView.getResources().getString(R.string.stop));
            itemView.getButton(1).setTextOn(itemView.getResources().getString(R.string.stop));
            itemView.getButton(3).setText(itemView.getResources().getString(R.string.open));
            itemView.getButton(3).setTextOn(itemView.getResources().getString(R.string.open));
            itemView.getButton(3).setTextOff(itemView.getResources().getString(R.string.open));
            itemView.setListener(new ExpandableRadioGroupListItem.EventListener() {
                @Override
                public void onButtonPressed(ExpandableRadioGroupListItem source, int buttonIndex) {
                    // NO_POSITION means the holder no longer maps to an item, so mItems cannot be
                    // indexed.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    SavantMessages.ServiceRequest request = null;
                    // The event numbers passed to requestForEvent are tied to Close (0), Stop (1)
                    // and Open (3) in turn.
                    switch (buttonIndex) {
                        case 0:
                            request = mItems.get(getAdapterPosition()).entity.requestForEvent(7, null);
                            break;
                        case 1:
                            request = mItems.get(getAdapterPosition()).entity.requestForEvent(10, null);
                            break;
                        case 3:
                            request = mItems.get(getAdapterPosition()).entity.requestForEvent(8, null);
                            break;
                    }

                    Savant.control.sendMessage(request);
                }

                @Override
                public void onButtonStateChanged(CompoundButton button, boolean on) {
                    if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onEntityStatusChanged(mItems.get(getAdapterPosition()), button.isChecked());
                    }
                }
            });
        }

        public void bind(ShadeEntityItem shadeEntityItem, boolean last) {
            final ExpandableRadioGroupListItem itemView = (ExpandableRadioGroupListItem) this.itemView;
            itemView.setItemTitle(shadeEntityItem.entity.label);
            // showSlider chooses the row's layout mode for this item.
            itemView.setLayoutMode(shadeEntityItem.showSlider, false);
            itemView.setDividerEnabled(!last);
        }
    }


    public class RelativeShadeViewHolder extends RecyclerView.ViewHolder {
        public RelativeShadeViewHolder(SliderListItemView itemView) {
            super(itemView);
            itemView.setLeftText(R.string.closed);
            itemView.setRightText(R.string.open);
            itemView.setSeekBarListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser filters out the setProgress calls from bind and from the row tap,
                    // so only real drags reach the listener.
                    if (null != mListener && fromUser && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onEntityProgressChanged(mItems.get(getAdapterPosition()), progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (null != mListener && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onEntityProgressStarted(mItems.get(getAdapterPosition()), seekBar.getProgress());
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (null != mListener && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onEntityProgressStopped(mItems.get(getAdapterPosition()), seekBar.getProgress());
                    }
                }
            });

            itemView.setRowLayoutClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Tapping the row toggles the level. Any non-zero level goes to 0 (closed), and 0
                // goes to 100 (open); for example, 40 becomes 0 and 0 becomes 100. The request is
                // sent directly because setProgress here does not count as user input.
                if (itemView.getProgress() != 0) {
                    itemView.setProgress(0);
                    ShadeRequests.setVariableLevel(mItems.get(getAdapterPosition()).entity, 0);
                } else {
                    itemView.setProgress(100);
                    ShadeRequests.setVariableLevel(mItems.get(getAdapterPosition()).entity, 100);
                }
            });
        }

        public void bind(ShadeEntityItem shadeEntityItem, boolean last) {
            final SliderListItemView itemView = (SliderListItemView) this.itemView;
            itemView.setItemTitle(shadeEntityItem.entity.label);
            // The slider shows the item's stored percentage. This call is not reported to the
            // listener because it is not user input.
            itemView.setProgress(shadeEntityItem.percentage);
            itemView.setDividerEnabled(!last);
        }
    }

    /**
     * Implemented by the screen that owns the adapter. The three progress callbacks come from the
     * slider rows, and onEntityStatusChanged comes from the button rows.
     */
    public interface ShadeControlListener {
        void onEntityProgressChanged(ShadeEntityItem entity, int progress);
        void onEntityProgressStarted(ShadeEntityItem entity, int progress);
        void onEntityProgressStopped(ShadeEntityItem entity, int progress);
        void onEntityStatusChanged(ShadeEntityItem entity, boolean onOff);
    }
}
