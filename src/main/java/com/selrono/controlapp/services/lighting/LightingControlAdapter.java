/*
 * RecyclerView adapter that shows light items as slider rows when the item is a dimmer and as
 * toggle rows otherwise, and passes user changes to one optional listener. getItemViewType picks
 * the row kind from isDimmer, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder pushes the label, state and divider into the row. Each view holder sets its
 * widget listener once, when it is built, and looks up the item at event time through
 * getAdapterPosition, so a recycled row reports the item it currently shows. Stable ids come from
 * the entity identifier.
 */
package com.selrono.controlapp.services.lighting;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.services.lighting.data.LightEntityItem;
import com.selrono.controlapp.view.listitems.SliderListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;

import java.util.ArrayList;
import java.util.List;

public class LightingControlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItems returns this same list object, so a caller that changes it must call a notify
     * method itself.
     */
    private List<LightEntityItem> mItems;
    /**
     * Each callback checks this for null, so events are dropped until setListener is called.
     */
    private LightingControlListener mListener;

    /**
     * The view type codes that getItemViewType returns and that both onCreateViewHolder and
     * onBindViewHolder switch on.
     */
    public static final int TYPE_DIMMABLE = 0;
    public static final int TYPE_DISCRETE = 1;

    public LightingControlAdapter() {
        // Stable ids require getItemId to give each item a distinct id that stays with it; here
        // that id is the entity identifier.
        setHasStableIds(true);
        mItems = new ArrayList<>();
    }

    public List<LightEntityItem> getItems() {
        return mItems;
    }

    public void add(@NonNull LightEntityItem item) {
        mItems.add(item);
        // notifyDataSetChanged rebinds every visible row, not only the new one, which also moves
        // the divider off the previous last row.
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public int indexOf(LightEntityItem lightEntityItem) {
        // Matches with LightEntityItem.equals and returns -1 when the item is absent.
        return mItems.indexOf(lightEntityItem);
    }

    public void setListener(LightingControlListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_DIMMABLE:
                // The cast needs the root of this layout to be a SliderListItemView, or it throws
                // ClassCastException.
                SliderListItemView sliderListItem = (SliderListItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_slider_row_item, parent, false);
                return new DimmableLightViewHolder(sliderListItem);
            case TYPE_DISCRETE:
            // Any unknown view type falls through to a toggle row.
            default:
                SelectableTextListItemView selectableTextListItem = (SelectableTextListItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_selectable_text_row_item, parent, false);
                return new DiscreteLightViewHolder(selectableTextListItem);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mItems.get(position).isDimmer()) {
            return TYPE_DIMMABLE;
        }

        return TYPE_DISCRETE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case TYPE_DISCRETE:
                DiscreteLightViewHolder discreteLightViewHolder = (DiscreteLightViewHolder) viewHolder;
                // Only the last row hides its divider, so which row has one depends on the list
                // size at bind time.
                discreteLightViewHolder.bind(mItems.get(position), (position == mItems.size() - 1));
                break;
            case TYPE_DIMMABLE:
                DimmableLightViewHolder dimmableLightViewHolder = (DimmableLightViewHolder) viewHolder;
                dimmableLightViewHolder.bind(mItems.get(position), (position == mItems.size() - 1));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Needs a non-null entity; the identifier is the stable id of the row.
        return mItems.get(position).entity.identifier;
    }

    /**
     * Slider row whose end labels are fixed once in the constructor; bind sets only the title,
     * divider and progress.
     */
    public class DimmableLightViewHolder extends RecyclerView.ViewHolder {

        public DimmableLightViewHolder(@NonNull SliderListItemView itemView) {
            super(itemView);
            itemView.setLeftText(R.string.off);
            itemView.setRightText(R.string.high);
            itemView.setSeekBarListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user are forwarded, and NO_POSITION means the holder is
                    // not bound to a list position at the moment, so mItems cannot be indexed.
                    if (mListener != null && fromUser && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onEntityProgressChanged(mItems.get(getAdapterPosition()), progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Start and stop carry the bar's current progress, which gives the listener
                    // the value at the moment touch begins and ends.
                    if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onEntityProgressStarted(mItems.get(getAdapterPosition()), seekBar.getProgress());
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onEntityProgressStopped(mItems.get(getAdapterPosition()), seekBar.getProgress());
                    }

                }
            });
        }

        public void bind(@NonNull LightEntityItem lightEntityItem, boolean isLast) {
            SliderListItemView sliderListItemView = (SliderListItemView) itemView;
            sliderListItemView.setItemTitle(lightEntityItem.entity.label);
            sliderListItemView.setDividerEnabled(!isLast);
            sliderListItemView.setProgress(lightEntityItem.percentage);
        }
    }

    public class DiscreteLightViewHolder extends RecyclerView.ViewHolder {

        public DiscreteLightViewHolder(@NonNull SelectableTextListItemView itemView) {
            super(itemView);
            itemView.setOnButtonChangedListener(new SelectableListItemView.OnStateChangedListener() {
                @Override
                public void onButtonStateChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // Passes the button's checked state at callback time along with the item
                        // resolved from the current position.
                        mListener.onEntityStatusChanged(mItems.get(getAdapterPosition()), buttonView.isChecked());
                    }
                }
            });
        }

        public void bind(@NonNull LightEntityItem lightEntityItem, boolean isLast) {
            SelectableTextListItemView selectableTextListItemView = (SelectableTextListItemView) itemView;
            selectableTextListItemView.setTitle(lightEntityItem.entity.label);
            // The toggle mirrors isOn.
            selectableTextListItemView.setChecked(lightEntityItem.isOn());
            selectableTextListItemView.setDividerEnabled(!isLast);
        }
    }

    /**
     * Every callback receives the item itself rather than its position.
     */
    public interface LightingControlListener {

        void onEntityStatusChanged(@NonNull LightEntityItem item, boolean isActive);

        void onEntityProgressChanged(@NonNull LightEntityItem item, int newValue);

        void onEntityProgressStarted(@NonNull LightEntityItem item, int progress);

        void onEntityProgressStopped(@NonNull LightEntityItem item, int progress);
    }
}
