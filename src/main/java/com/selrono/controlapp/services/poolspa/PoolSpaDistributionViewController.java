/*
 * Shows a single-choice list of pool/spa items inside a sliding layer and reports the chosen item
 * when the positive button is tapped. setupWithSlidingLayer must run first, because it inflates
 * the layout, builds the RecyclerView and creates the adapter that start, onClick and
 * getSelectedItem all read. Rows start selected where an item's status is true. The selected row
 * index maps straight back into the same item list passed to the constructor.
 */
package com.selrono.controlapp.services.poolspa;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.selrono.controlapp.pro.R;
import com.selrono.controlapp.services.poolspa.data.PoolSpaItem;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.controlapp.view.selection.ChoiceCapableAdapter;
import com.selrono.controlapp.view.selection.ChoiceMode;
import com.selrono.controlapp.view.selection.RowController;
import com.selrono.controlapp.view.selection.SingleChoiceMode;
import com.selrono.controlapp.view.slidinglayer.SlidingLayerController;
import com.selrono.style.text.SavantFontButton;

import java.util.ArrayList;

public class PoolSpaDistributionViewController implements SlidingLayerController, View.OnClickListener {

    /**
     * Shared with the adapter, which both displays and indexes into this list, so list positions
     * and adapter positions are the same.
     */
    private ArrayList<PoolSpaItem> mItems;
    private ListAdapter mAdapter;
    private OnDistributionSelected mListener;

    @Override
    public void onClick(View v) {
        // Only the positive button reports a choice; other clicks are ignored, and nothing is
        // reported if no listener was set.
        if (v.getId() == R.id.positive_button) {
            if (mListener != null) {
                mListener.onDistributionSelected(mItems.get(mAdapter.getLastSelectedPosition()));
            }
        }
    }

    /**
     * Reads the adapter's last selected position from the item list, so it works only after
     * setupWithSlidingLayer has created the adapter.
     */
    public PoolSpaItem getSelectedItem() {
        return mItems.get(mAdapter.getLastSelectedPosition());
    }

    public interface OnDistributionSelected {
        void onDistributionSelected(PoolSpaItem item);
    }

    public PoolSpaDistributionViewController(ArrayList<PoolSpaItem> items) {
        mItems = items;
    }

    public void setOnDistributionSelectedListener(OnDistributionSelected listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        // Rebinds every row so that changes to the shared item list appear when the layer opens.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void stop() {

    }

    @Override
    public View setupWithSlidingLayer(LayoutInflater inflater, ViewGroup slidingLayerContainer) {
        View view = inflater.inflate(com.selrono.controlapp.R.layout.layout_poolspa_distribution, slidingLayerContainer, false);
        final RecyclerView listView = view.findViewById(R.id.recycler_view);
        listView.setLayoutManager(new LinearLayoutManager(slidingLayerContainer.getContext()));
        // Turning off change animations lets a row rebind in place when the selection moves,
        // without a cross-fade.
        if (listView.getItemAnimator() instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        listView.setHasFixedSize(true);
        // The adapter is stored before setAdapter so that view holders, which pass mAdapter to
        // their superclass, receive the live adapter.
        mAdapter = new ListAdapter(mItems, listView, new SingleChoiceMode());
        listView.setAdapter(mAdapter);

        SavantFontButton positiveButton = view.findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(this);
        positiveButton.setText(slidingLayerContainer.getContext().getString(com.selrono.controlapp.R.string.done));
        return view;
    }

    class ListAdapter extends ChoiceCapableAdapter<ListAdapter.NameViewHolder, PoolSpaItem> {

        @Override
        public ArrayList<PoolSpaItem> getPreSelectedItems(ArrayList<PoolSpaItem> channels) {
            ArrayList<PoolSpaItem> selection = new ArrayList<>();
            for (PoolSpaItem item : channels) {
                if (item.status) {
                    selection.add(item);
                }
            }
            return selection;
        }

        public ListAdapter(ArrayList<PoolSpaItem> artists, RecyclerView listView,
                           ChoiceMode choiceMode) {
            super(artists, listView, choiceMode);
        }

        @Override
        public NameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SelectableListItemView listItemView = (SelectableListItemView) LayoutInflater.from(parent.getContext())
                    .inflate(com.selrono.controlapp.R.layout.single_choice_item, parent, false);
            return new NameViewHolder(listItemView);
        }

        @Override
        public void onBindViewHolder(NameViewHolder holder, int position) {
            // Reads the outer item list, which is the same list handed to the superclass
            // constructor.
            holder.bindModel(mItems.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public class NameViewHolder extends RowController {

            public NameViewHolder(SelectableListItemView itemView) {
                super(mAdapter, itemView);
            }

            /**
             * Only the item's label is shown in the row.
             */
            public void bindModel(PoolSpaItem item) {
                super.bindModel(item.label);
            }
        }
    }
}
