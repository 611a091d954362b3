/*
 * Backs a RecyclerView of fan rows, each an ExpandableRadioGroupListItem with four mode options
 * numbered 0 to 3 for off, low, medium and high. The list is expected to hold an all-fans row at
 * position 0, followed by the individual fans. Presses on any row become onEntityModeChanged calls
 * on the registered FanAdapterCallback, carrying the item, the chosen mode and the adapter
 * position. Each bind also checks whether every individual fan shares one mode, and mirrors the
 * result on the row last bound at position 0, held in mUniversalRow.
 */
package com.selrono.controlapp.services.fans;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.services.fans.data.FanEntityItem;
import com.selrono.controlapp.view.listitems.ExpandableRadioGroupListItem;

import java.util.ArrayList;
import java.util.List;

public class FanControlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list returned by getItems; add and addAll change it without notifying, so callers
     * must notify afterwards, while clear notifies itself.
     */
    private List<FanEntityItem> mItems;
    /**
     * Row view last bound at position 0; it stays null until that position is bound, and
     * allFansMatch reports ERROR while it is null.
     */
    private ExpandableRadioGroupListItem mUniversalRow;
    public FanAdapterCallback mListener;

    public FanControlAdapter() {
        super();
        // Stable ids rely on getItemId giving each item a distinct entity.identifier, since
        // RecyclerView tracks rows by that id.
        setHasStableIds(true);
        mItems = new ArrayList<>();
    }

    public List<FanEntityItem> getItems() {
        return mItems;
    }

    public void add(FanEntityItem item) {
        mItems.add(item);
    }

    public void addAll(List<FanEntityItem> items) {
        mItems.addAll(items);
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }



    public int indexOf(FanEntityItem item) {
        return mItems.indexOf(item);
    }

    public void setListener(FanAdapterCallback listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The layout's root view must be an ExpandableRadioGroupListItem, or this cast throws
        // ClassCastException.
        ExpandableRadioGroupListItem view = (ExpandableRadioGroupListItem) inflater.inflate(R.layout.view_shades_control_row_item, parent, false);
        return new FanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FanViewHolder shadeViewHolder = (FanViewHolder) holder;
        FanEntityItem row = mItems.get(position);
        // The last row gets true so that bind turns its divider off.
        shadeViewHolder.bind(row, position == mItems.size() - 1, position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).entity.identifier;
    }

    public interface FanAdapterCallback {
        /**
         * index is the mode 0 to 3 and position is the adapter position, with 0 meaning the
         * all-fans row.
         */
        void onEntityModeChanged(FanEntityItem item, int index, int position);
    }

    public class FanViewHolder extends RecyclerView.ViewHolder {

        /**
         * Negative results of allFansMatch that sit outside the mode range 0 to 3;
         * UNIVERSAL_FAN_POS is the adapter position of the all-fans row.
         */
        public static final int FANS_DONT_MATCH = -1;
        public static final int UNIVERSAL_FAN_POS = 0;
        public static final int ERROR = -2;

        public FanViewHolder(ExpandableRadioGroupListItem itemView) {
            super(itemView);

            itemView.setRightIcon(R.drawable.ic_list_item_more_40);
            itemView.setIconColorRes(R.color.color03shade03);

            itemView.setToggleable(true);
            // Options 0 to 3 map to off, low, medium and high, the same numbering
            // onEntityModeChanged receives; each option shows the same text in both of its states.
            itemView.setOnOffText(0, itemView.getResources().getString(R.string.off), itemView.getResources().getString(R.string.off));
            itemView.setOnOffText(1, itemView.getResources().getString(R.string.low), itemView.getResources().getString(R.string.low));
            itemView.setOnOffText(2, itemView.getResources().getString(R.string.med), itemView.getResources().getString(R.string.med));
            itemView.setOnOffText(3, itemView.getResources().getString(R.string.high), itemView.getResources().getString(R.string.high));

            itemView.setListener(new ExpandableRadioGroupListItem.EventListener() {
                @Override
                public void onButtonPressed(ExpandableRadioGroupListItem group, int index) {
                    // NO_POSITION means the holder is no longer tied to a list item, for example
                    // while it is being removed, so the press is dropped; indices outside 0 to 3
                    // fall through the switch and are ignored.
                    if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        switch (index) {
                            case 0:
                                mListener.onEntityModeChanged(mItems.get(getAdapterPosition()), 0, getAdapterPosition());
                                break;
                            case 1:
                                mListener.onEntityModeChanged(mItems.get(getAdapterPosition()), 1, getAdapterPosition());
                                break;
                            case 2:
                                mListener.onEntityModeChanged(mItems.get(getAdapterPosition()), 2, getAdapterPosition());
                                break;
                            case 3:
                                mListener.onEntityModeChanged(mItems.get(getAdapterPosition()), 3, getAdapterPosition());
                                break;
                        }
                    }
                }

                @Override
                public void onButtonStateChanged(CompoundButton buttonView, boolean isChecked) {
                    // The logic here is that if this listener is being called, the toggle state has changed
                    if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The toggle maps to the two ends of the scale: on sends 3 (high) and off
                        // sends 0.
                        mListener.onEntityModeChanged(mItems.get(getAdapterPosition()), (isChecked ? 3 : 0), getAdapterPosition());
                    }
                }
            });
        }

        public void bind(FanEntityItem item, boolean isLastItem, int position) {

            if (position == UNIVERSAL_FAN_POS) {
                // Holders are recycled, so this reference is refreshed each time any holder is
                // bound at position 0.
                mUniversalRow = (ExpandableRadioGroupListItem) itemView;
            }
            final ExpandableRadioGroupListItem row = (ExpandableRadioGroupListItem) itemView;
            row.setItemTitle(item.entity.label);
            row.setLayoutMode(true, false);
            row.setDividerEnabled(!isLastItem);
            row.setOptionCheckedFromNumber(item.mode);

            // Reflect the fans' state in the global fan control:
            // if not all fans match, clear its selection;
            // if all fans match a certain mode, check that mode.

            int allFansMatch = allFansMatch();
            switch (allFansMatch) {
                // mUniversalRow is non-null in both branches below, because allFansMatch returns
                // ERROR while it is null.
                case FANS_DONT_MATCH:
                    // Currently not all of the fans match! Do not update the universal fan control!
                    mUniversalRow.clearCheck();
                    break;
                case ERROR:
                    // Don't do anything, we haven't set up the all fans control yet. Or something else went wrong.
                    break;
                default:
                    // Example: individual fans with modes 2, 2 and 2 give 2, so the all-fans row
                    // checks medium.
                    mUniversalRow.setOptionCheckedFromNumber(allFansMatch());
                    break;
            }
        }

        // Will return the int corresponding to the current mode of ALL the fans.
        private int allFansMatch() {
            if (mUniversalRow == null) {
                // Do nothing, universal fan control has not been created!
                return ERROR;
            }

            List<FanEntityItem> items = getItems();

            // Fewer than two items means there is no individual fan after the all-fans row.
            if (items.size() < 2) {
                return ERROR;
            }

            // Index 0 is the all-fans row and is skipped; the first fan at index 1 sets the mode
            // every later fan must equal. Modes [any, 1, 1] give 1, [any, 1, 3] give
            // FANS_DONT_MATCH, and a single fan [any, 2] gives 2.
            int mode = items.get(1).mode;
            for (int i = 2; i < items.size(); i++) {
                if (items.get(i).mode != mode) {
                    // Currently not all of the fans match! Do not update the universal fan control!
                    return FANS_DONT_MATCH;
                }
            }
            // Now this mode contains the states of ALL the fans
            return mode;
        }
    }
}
