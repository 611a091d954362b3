/*
 * A sliding-layer panel that lists thermostat distribution zones as single-choice rows and reports
 * the chosen one. setupWithSlidingLayer builds the view and the adapter, so it must run before
 * setItems, start, stop or onBackPressed, which all use the adapter. Items arrive through
 * setItems, each row shows its item's zone, and a row tap or a back press hands the item at the
 * adapter's last selected position to the registered listener.
 */
package com.selrono.controlapp.services.hvac.climate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.controlapp.view.selection.ChoiceCapableAdapter;
import com.selrono.controlapp.view.selection.ChoiceMode;
import com.selrono.controlapp.view.selection.RowController;
import com.selrono.controlapp.view.selection.SingleChoiceMode;
import com.selrono.controlapp.view.slidinglayer.SlidingLayerController;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;

public class ClimateDistributionViewController implements SlidingLayerController, RowController.ClickListener
{
    private ListAdapter mAdapter;
    /**
     * The adapter reads this field from the outer class rather than the list given to its
     * constructor, so replacing it in setItems changes what the rows show.
     */
    private ArrayList<DistributionItem> mItems = new ArrayList<>();
    private OnThermostatDistributionSelected mListener;

    class ListAdapter extends ChoiceCapableAdapter<RowController, DistributionItem>
    {
        public ListAdapter(ArrayList<DistributionItem> list, RecyclerView recyclerView, ChoiceMode choiceMode)
        {
            super(list, recyclerView, choiceMode);
        }

        @Override
        public ArrayList<DistributionItem> getPreSelectedItems(ArrayList<DistributionItem> items)
        {
            ArrayList<DistributionItem> preSelectedItems = new ArrayList<>();
            for (DistributionItem item : mItems)
            {
                if (item.isSelected)
                    preSelectedItems.add(item);
            }
            return preSelectedItems;
        }

        @Override
        public int getItemViewType(int position)
        {
            return super.getItemViewType(position);
        }

        @Override
        public RowController onCreateViewHolder(ViewGroup parent, int viewType)
        {
            SelectableTextListItemView view = (SelectableTextListItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.single_choice_item, null, false);
            RowController viewHolder = new RowController(this, view);
            viewHolder.setListMode(0);
            // Row clicks go to the outer controller, not to the adapter.
            viewHolder.setOnClickListener(ClimateDistributionViewController.this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RowController holder, int position)
        {
            DistributionItem item = mItems.get(position);
            holder.bindModel(item.zone);
        }

        @Override
        public int getItemCount()
        {
            return mItems.size();
        }
    }

    @Override
    public void onItemClicked(int position, boolean expandable)
    {
        onBackPressed();
    }

    public void onBackPressed()
    {
        // Without a listener, nothing is reported.
        if(mListener != null)
        {
            mListener.onThermostatDistributionSelected(mItems.get(mAdapter.getLastSelectedPosition()));
        }
    }

    @Override
    public void start()
    {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void stop()
    {
        // Clears the adapter's selection when the layer stops.
        mAdapter.clearSelection();
    }

    public void setItems(ArrayList<DistributionItem> items)
    {
        mItems = items;
        // mItems must be replaced before pre-selection is applied, because getPreSelectedItems
        // scans mItems.
        mAdapter.applyPreSelectedItems(mItems);
    }

    @Override
    public View setupWithSlidingLayer(LayoutInflater inflater, ViewGroup parent)
    {
        View relativeLayout = inflater.inflate(R.layout.layout_climate_distribution, parent, false);
        SavantToolbar savantToolbar = relativeLayout.findViewById(R.id.tool_bar_sliding);
        savantToolbar.withTitle(R.string.distribution, R.drawable.ic_av_arrow_up_48);

        // The list's id comes from a different R class than the layout and toolbar.
        RecyclerView recyclerView = relativeLayout.findViewById(com.selrono.controlapp.pro.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations stops rows from cross-fading when a selection change
        // rebinds them.
        if (itemAnimator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);

        mAdapter = new ListAdapter(mItems, recyclerView, new SingleChoiceMode());
        recyclerView.setAdapter(mAdapter);
        return relativeLayout;
    }

    public void setOnThermostatDistributionSelectedListener(OnThermostatDistributionSelected listener)
    {
        mListener = listener;
    }

    public interface OnThermostatDistributionSelected
    {
        void onThermostatDistributionSelected(DistributionItem distributionItem);
    }
}
