/*
 * Backs the relay list: each position binds the item at that index of the list set through
 * setTriggerItemMap. A tap toggles the row's check state, recolours its title and reports the new
 * state to the listener. The list is held by reference, so the fragment and the adapter see the
 * same items, and clear() also empties the caller's list.
 */
package com.selrono.controlapp.services.custom;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RelayListAdapter extends SavantRecyclerAdapter<RelayHolder> {

    private List<RelayItem> mRelayItems;
    private TriggerButtonPressListener mListener;

    public RelayListAdapter() {
        mRelayItems = new ArrayList<>();
    }

    /**
     * Toggles the clicked item and notifies the listener of its new state
     *
     * @param viewHolder ViewHolder that was clicked
     */
    @Override
    public void onHolderClicked(RecyclerView.ViewHolder viewHolder) {
        super.onHolderClicked(viewHolder);
        RelayHolder holder = (RelayHolder) viewHolder;
        SelectableTextListItemView listItemView = holder.mSelectableTextListItemView;
        // The reported value comes from the view's checked state after the toggle, not from the
        // item's latcher.
        RelayItem item = mRelayItems.get(holder.getAdapterPosition());
        listItemView.toggle();
        boolean isOn = listItemView.isChecked();
        if (isOn) {
            listItemView.getTitleTextView().setTextColor(listItemView.getResources().getColor(R.color.color01shade01));
        } else {
            listItemView.getTitleTextView().setTextColor(listItemView.getResources().getColor(R.color.color01shade03));
        }
        // With no listener set, a tap changes only how the row looks and sends nothing.
        if (mListener != null) {
            mListener.onTriggerButtonPressed(item, isOn);
        }
    }

    @Override
    public RelayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectableTextListItemView selectableTextListItemView = (SelectableTextListItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_choice_item, parent, false);
        return new RelayHolder(selectableTextListItemView);
    }

    @Override
    public void onBindViewHolder(RelayHolder viewHolder, int position) {
        RelayItem item = mRelayItems.get(position);
        // Every row, the last one included, is bound with its divider shown.
        viewHolder.applyItem(item, true);
    }

    @Override
    public int getItemCount() {
        return mRelayItems.size();
    }

    public void setTriggerListener(TriggerButtonPressListener listener) {
        mListener = listener;
    }

    public void clear(){
        mRelayItems.clear();
        notifyDataSetChanged();
    }

    public void setTriggerItemMap(List<RelayItem> triggerItems){
        // Stored without copying; the whole list is redrawn.
        mRelayItems = triggerItems;
        notifyDataSetChanged();
    }


}
