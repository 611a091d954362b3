/*
 * RecyclerView adapter that lists HVAC scene items as rows with a check mark and a "more" icon.
 * Callers fill the list through clear, add and addAll, none of which notify the RecyclerView, so
 * they must call notifyDataSetChanged themselves. A tap on the row goes through
 * ThermostatViewHolder.onClick to onThermostatSelected. The base adapter's holder-click path goes
 * to onThermostatButtonSelected instead. Both callbacks do nothing until a listener is set.
 */
package com.selrono.controlapp.scenes.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.models.HVACEntitySceneItem;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SceneThermostatPickerAdapter extends SavantRecyclerAdapter<SceneThermostatPickerAdapter.ThermostatViewHolder> {

  /**
   * Backing list for the rows; its order is the display order.
   */
  private List<HVACEntitySceneItem> mItems = new ArrayList<>();
  private SceneThermostatPickerAdapter.ThermostatSelectionListener mThermostatSelectionListener;

  public void clear() {
    mItems.clear();
  }

  public void add(HVACEntitySceneItem item){
    mItems.add(item);
  }

  public void addAll(List<HVACEntitySceneItem> items){
    mItems.addAll(items);
  }

  /**
   * Returns the internal list itself, so changes made by the caller change the adapter's rows.
   */
  public List<HVACEntitySceneItem> getItems(){
    return mItems;
  }

  @Override public SceneThermostatPickerAdapter.ThermostatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    SelectableTextListItemView selectableTextListItemView = (SelectableTextListItemView)
        LayoutInflater.from(parent.getContext()).inflate(
            R.layout.multi_choice_item,
            parent,
            false);
    return new SceneThermostatPickerAdapter.ThermostatViewHolder(selectableTextListItemView, selectableTextListItemView.getCompoundButton());
  }

  @Override public void onBindViewHolder(SceneThermostatPickerAdapter.ThermostatViewHolder holder, int position) {
    HVACEntitySceneItem item = mItems.get(position);
    // The switch is display only; the check mark follows isSelected and is hidden on rows that are
    // not selected.
    holder.row.setSwitchClickable(false);
    holder.row.setTitle(item.mEntity.label);
    holder.row.setChecked(item.isSelected);
    holder.row.getCompoundButton().setVisibility(!item.isSelected ? View.GONE : View.VISIBLE);
    holder.row.setRightIcon(R.drawable.ic_list_item_more_40);
    holder.row.setRightIconVisible(true);
  }

  @Override public void onHolderClicked(RecyclerView.ViewHolder holder) {
    super.onHolderClicked(holder);
    // Reports the secondary callback for the clicked holder's current position.
    HVACEntitySceneItem item = mItems.get(holder.getAdapterPosition());
    if (mThermostatSelectionListener != null) {
      mThermostatSelectionListener.onThermostatButtonSelected(item);
    }
  }

  @Override
  public int getItemCount() {
    return mItems.size();
  }

  public void setThermostatSelectionListener(
      SceneThermostatPickerAdapter.ThermostatSelectionListener thermostatSelectionListener) {
    mThermostatSelectionListener = thermostatSelectionListener;
  }

  /**
   * Binds one row and sends taps on the whole row to onClick.
   */
  public class ThermostatViewHolder extends ClickHolder implements View.OnClickListener {
    public SelectableTextListItemView row;

    public ThermostatViewHolder(SelectableTextListItemView itemView, View passThroughView) {
      super(itemView, passThroughView);
     row = itemView;
     // The holder is the row's own click listener, which is how row taps reach
     // onThermostatSelected.
     row.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      int position = getAdapterPosition();
      // NO_POSITION means the holder is no longer bound to an item, so the tap is dropped instead
      // of indexing mItems with -1.
      if(mThermostatSelectionListener != null && position != RecyclerView.NO_POSITION)
        mThermostatSelectionListener.onThermostatSelected(mItems.get(position));
    }
  }

  /**
   * onThermostatSelected is for row taps and onThermostatButtonSelected for the base adapter's
   * holder clicks.
   */
  public interface ThermostatSelectionListener {
    void onThermostatSelected(HVACEntitySceneItem item);
    void onThermostatButtonSelected(HVACEntitySceneItem item);
  }
}
