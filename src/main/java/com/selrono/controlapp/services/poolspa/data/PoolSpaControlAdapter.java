/*
 * Shows a list of pool/spa controls, choosing one of four row layouts from each item's entity
 * type, and turns taps and slider drags into requests through a RequestGenerationInterface. addAll
 * stores the items and gives switch-type items a discrete status latch and dimmer items a
 * continuous level latch. Rows read their shown state from those latches, and each latch's update
 * listener refreshes that item's row. The constructor must run the injection before addAll,
 * because the latches are built from the injected timers and schedulers. setRequestGenerator must
 * be called before any tap or latch send, or those paths dereference a null generator.
 */
package com.selrono.controlapp.services.poolspa.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.services.poolspa.RequestGenerationInterface;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;
import com.selrono.elements.data.ContinuousValueLatcher;
import com.selrono.elements.data.DiscreteValueLatcher;

import java.util.ArrayList;
import java.util.List;

import savant.savantmvp.SavantMVP;
import savant.savantmvp.model.injectables.UtilsModel;

public class PoolSpaControlAdapter extends SavantRecyclerAdapter<PoolSpaControlAdapter.BaseViewHolder> {

    /**
     * Adapter view types; getItemViewType maps item entity types onto these, so they are unrelated
     * to the entity type numbers.
     */
    private static final int TYPE_AUX = 0;
    private static final int TYPE_TOUCH = 1;
    private static final int TYPE_DIMMER = 2;
    private static final int TYPE_COLOR = 3;

    /**
     * A state name containing this marker is sent as an auxiliary load request by aux number
     * instead of a service request by state name.
     */
    private static final String ISAUX = ".IsAuxiliary";

    /**
     * Both values are passed only to the dimmer items' level latches, as backoff delay and
     * continuous send interval.
     */
    private static final int BACKOFF_DELAY = 4000;
    private static final int SEND_INTERVAL = 2000;

    /**
     * Holds the list passed to addAll itself, not a copy, and stays null until addAll runs.
     */
    private ArrayList<PoolSpaItem> mItems;
    private RequestGenerationInterface mRequestGenerator;

    /**
     * Its timers and schedulers are filled by the injection in the constructor and used to build
     * the latches.
     */
    private UtilsModel utils = new UtilsModel();

    public PoolSpaControlAdapter(Context context) {
        setContext(context);
        SavantMVP.getMVPComponent().inject(utils);
    }

    public List<PoolSpaItem> getItems() {
        return mItems;
    }
    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        super.onHolderClicked(holder);

        // A holder being removed or rebound can report NO_POSITION, and using it would index
        // mItems with -1.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        final PoolSpaItem item = mItems.get(position);
        switch (getItemViewType(position)) {
            case TYPE_AUX:
                // A switch only flips the latch's UI value; the request is built by the value
                // sender registered in addAll. Without a known status the tap is ignored.
                Boolean currentStatus = item.statusLatch.getValue();
                if (currentStatus != null) {
                    item.statusLatch.setUIValue(!currentStatus);
                }
                break;
            case TYPE_TOUCH:
                mRequestGenerator.sendTouchRequest(item.auxNumber);
                break;
            case TYPE_COLOR:
                mRequestGenerator.goToColorControl(item);
                break;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case TYPE_AUX:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_pool_spa_control_text, parent, false);
                return new AuxViewHolder(v);
            case TYPE_TOUCH:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_pool_spa_control_text, parent, false);
                return new TouchViewHolder(v);
            case TYPE_DIMMER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_pool_spa_control, parent, false);
                return new DimmerViewHolder(v);
            // Any unrecognised view type also falls back to the color row.
            case TYPE_COLOR:
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_pool_spa_control_text, parent, false);
                return new ColorViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The last row hides its divider so the list does not end with a separator line.
        final boolean lastItem = position == mItems.size()-1;
        holder.bind(mItems.get(position), getItemViewType(position), lastItem);
    }

    @Override
    public int getItemCount() {
        // Reports an empty list until addAll has supplied items.
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Entity type 2 gives a touch row, 3 a dimmer, 4 to 8 a color row, and every other type,
     * including 1, an aux switch row.
     */
    @Override
    public int getItemViewType(int position) {
        // Maps the item's entity type to a view type
        switch (mItems.get(position).getType()) {
            case 2:
                return TYPE_TOUCH;
            case 3:
                return TYPE_DIMMER;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return TYPE_COLOR;
            default:
                return TYPE_AUX;
        }
    }

    public void setRequestGenerator(RequestGenerationInterface mRequestGenerator) {
        this.mRequestGenerator = mRequestGenerator;
    }

    /**
     * Relies on PoolSpaItem.equals, which compares only stateName, so the first item with a
     * matching state name is the one found.
     */
    private int indexOf(PoolSpaItem item) {
        return mItems.indexOf(item);
    }

    /**
     * Replaces the whole list, attaches latches by entity type, then refreshes every row at once.
     */
    public void addAll(ArrayList<PoolSpaItem> items) {
        mItems = items;

        for (final PoolSpaItem item: items) {
            switch (item.getType()) {
                case 1:
                    item.statusLatch = new DiscreteValueLatcher<>(utils.timers, utils.schedulers, item.status);
                    // The latch drives the UI, so any status change, local or remote, rebinds this
                    // item's row.
                    item.statusLatch.setUpdateListener((value, sent) -> notifyItemChanged(indexOf(item)));
                    item.statusLatch.setValueSender((value) -> {
                        // AUX load or service call?
                        if (item.stateName.contains(ISAUX)) {
                            mRequestGenerator.sendAuxiliaryRequest(item.auxNumber, value);
                        } else {
                            mRequestGenerator.sendServiceRequest(item.getStateName(), value);
                        }
                    });

                    break;
                case 3:
                    // Seeded with the item's level, so a dimmer row shows that level before any
                    // update arrives.
                    item.levelLatch = new ContinuousValueLatcher<>(utils.timers, utils.schedulers, item.getLevel());
                    item.levelLatch.setBackoffDelay(BACKOFF_DELAY);
                    item.levelLatch.setContinuousSendInterval(SEND_INTERVAL);
                    // The row is refreshed only when the sent flag is false, so the slider is not
                    // rebound from the latch while that flag is set.
                    item.levelLatch.setUpdateListener((value, sent) -> {
                        if (!sent)
                        notifyItemChanged(indexOf(item));
                    });

                    item.levelLatch.setValueSender((value) -> {
                        mRequestGenerator.sendDimmerRequest(item.auxNumber, value);
                    });
                    break;
                default:
                    // No value latcher necessary for the other types
                    break;
            }
        }
        // Needed because the items are swapped wholesale rather than inserted one by one.
        notifyDataSetChanged();
    }

    /**
     * Every row type implements bind, so onBindViewHolder can pass the item, its view type and
     * whether it is the last row without knowing the concrete holder.
     */
    abstract class BaseViewHolder extends ClickHolder {

        BaseViewHolder(View itemView) {
            super(itemView);

        }

        public abstract void bind(PoolSpaItem item, int type, boolean lastItem);
    }

    class AuxViewHolder extends BaseViewHolder {

        AuxViewHolder(View itemView) {
            super(itemView);
            SelectableTextListItemView view = (SelectableTextListItemView) itemView;
            view.setRightIconVisible(false);
            view.setCompoundButtonVisible(true);
            // The switch is shown but not clickable, so a tap reaches onHolderClicked and the
            // latch rather than toggling the switch directly.
            view.setSwitchClickable(false);
        }

        @Override
        public void bind(PoolSpaItem item, int type, boolean lastItem) {
            SelectableTextListItemView view = (SelectableTextListItemView) this.itemView;
            view.setDividerEnabled(!lastItem);
            view.setTitle(item.label);

            Boolean value = item.statusLatch.getValue();
            if (value != null) {
                view.setChecked(value);
            }
        }
    }

    /**
     * Touch rows are plain titled buttons; a tap sends a touch request with the item's aux number.
     */
    class TouchViewHolder extends BaseViewHolder {

        TouchViewHolder(View itemView) {
            super(itemView);
            SelectableTextListItemView view = (SelectableTextListItemView) itemView;
            view.setRightIconVisible(false);
            view.setCompoundButtonVisible(false);
        }

        @Override
        public void bind(PoolSpaItem item, int type, boolean lastItem) {
            SelectableTextListItemView view = (SelectableTextListItemView) this.itemView;
            view.setDividerEnabled(!lastItem);
            view.setTitle(item.label);
        }
    }

    /**
     * The trailing icon marks a row that opens color control instead of changing a value.
     */
    class ColorViewHolder extends BaseViewHolder {

        ColorViewHolder(View itemView) {
            super(itemView);
            SelectableTextListItemView view = (SelectableTextListItemView) itemView;
            view.setRightIconVisible(true);
            view.setRightIcon(R.drawable.ic_list_item_more_40);
            view.setCompoundButtonVisible(false);
        }

        @Override
        public void bind(PoolSpaItem item, int type, boolean lastItem) {
            SelectableTextListItemView view = (SelectableTextListItemView) this.itemView;
            view.setDividerEnabled(!lastItem);
            view.setTitle(item.label);
        }
    }

    /**
     * The title and slider sit in one layout, found by id rather than by casting the whole row as
     * the other holders do.
     */
    class DimmerViewHolder extends BaseViewHolder {

        DimmerViewHolder(View itemView) {
            super(itemView);
            SelectableTextListItemView view = itemView.findViewById(R.id.text_item);
            view.setRightIconVisible(false);
            view.setCompoundButtonVisible(false);
            // The divider is always off for dimmer rows, whatever the lastItem argument says.
            view.setDividerEnabled(false);

            SeekBar seekBar = itemView.findViewById(R.id.seek_bar);
            // The slider has five positions, 0 to 4, and each step stands for 25 level units.
            seekBar.setMax(4);
        }

        @Override
        public void bind(PoolSpaItem item, int type, boolean lastItem) {
            SelectableTextListItemView view = itemView.findViewById(R.id.text_item);
            view.setTitle(item.label);

            SeekBar seekBar = itemView.findViewById(R.id.seek_bar);
            if (item.levelLatch.getValue() != null) {
                // Integer division maps a level to a step, so 75 gives 3 and 60 gives 2;
                // setProgress here reports fromUser as false, so it sends nothing.
                seekBar.setProgress(item.levelLatch.getValue()/25);
            }

            // A new listener is set on every bind, so a recycled row acts on its current item and
            // not the one it showed before.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags count; step 2 becomes level 50 for the latch.
                    if (fromUser) {
                        item.levelLatch.setUIValue(progress*25);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Start and stop bracket the drag, so the latch can tell a user interaction
                    // from remote level updates.
                    item.levelLatch.startInteraction();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    item.levelLatch.stopInteraction();
                }
            });
        }
    }
}
