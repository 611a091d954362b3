/*
 * Shows a room's shade entities as scene rows and records which ones the scene includes. Each
 * row's showSlider flag marks it as included, and mRoomItem.status is kept true while at least one
 * row has that flag. Non-variable shades get a radio-group row, where percentage is only 0 or 1.
 * Variable shades get a slider row, where percentage follows the slider. Callers fill the list
 * through setCreateLightServiceItem or add, then read the edited items back through getItems;
 * mRoomItem must be set before any row is clicked or toggled, since every handler writes its
 * status.
 */
package com.selrono.controlapp.scenes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.scenes.models.CreateShadeServiceItem;
import com.selrono.controlapp.services.shades.data.ShadeEntityItem;
import com.selrono.controlapp.view.listitems.SliderSelectableListItemView;
import com.selrono.controlapp.view.listitems.scenes.SceneLightingSliderSelectableListItemView;
import com.selrono.controlapp.view.listitems.scenes.ScenesRadioGroupSelectableListItemView;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SceneShadeControlAdapter extends SavantRecyclerAdapter<ClickHolder> {

    /**
     * Stays null until setCreateLightServiceItem runs; click and toggle handlers dereference it.
     */
    private RoomItem mRoomItem;
    /**
     * Each position in this list matches an adapter position, so getAdapterPosition indexes
     * straight into it.
     */
    private List<ShadeEntityItem> mItems = new ArrayList<>();

    public SceneShadeControlAdapter() {
    }

    /**
     * Neither this method nor add notifies the RecyclerView, so the caller must refresh it after
     * changing items.
     */
    public void clear() {
        mItems.clear();
    }

    public void add(ShadeEntityItem item) {
        mItems.add(item);
    }

    /**
     * Appends rather than replaces, so call clear first to avoid duplicate rows. The room is found
     * with indexOf on a fresh RoomItem built from id, so the match depends on RoomItem's equals.
     * If no room matches and none was set earlier, that fresh RoomItem is used instead, so
     * mRoomItem is never left null afterwards.
     */
    public void setCreateLightServiceItem(CreateShadeServiceItem item, String id) {

        List<ShadeEntityItem> entityItems = item.mRoomToEntities.get(id);
        if(entityItems != null) {
            mItems.addAll(entityItems);
        }

        RoomItem temp = new RoomItem(id);
        int index = item.mRooms.indexOf(temp);
        if(index != -1) {
            mRoomItem = item.mRooms.get(index);
        }

        if(mRoomItem == null) {
            mRoomItem = temp;
        }


    }

    /**
     * Scans for any item with showSlider set; an empty list gives false.
     */
    private boolean atLeastOneActive() {
        for (ShadeEntityItem item : mItems) {
            if(item.showSlider) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a slider row for a variable shade and type 0 is a radio-group row;
        // onCreateViewHolder and onBindViewHolder cast holders by this value.
        ShadeEntityItem item = mItems.get(position);
        if(item.isVariable()) {
            return 1;
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public ClickHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        ClickHolder holder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType == 0) {
            view = (ScenesRadioGroupSelectableListItemView) inflater.inflate(R.layout.view_scene_radio_group_control_item, parent, false);
            holder = new SwitchViewHolder((ScenesRadioGroupSelectableListItemView) view, view);
            return holder;
        } else {
            view = (SceneLightingSliderSelectableListItemView) inflater.inflate(R.layout.listview_item_scene_lighting_control, parent, false);
            // The selectable top area is passed to ClickHolder as its view, rather than the whole
            // row.
            holder = new SliderViewHolder((SceneLightingSliderSelectableListItemView) view, ((SceneLightingSliderSelectableListItemView) view).getSelectableTop());
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ClickHolder holder, int position) {
        ShadeEntityItem item = mItems.get(position);

        int type = getItemViewType(position);
        if(type == 0) {
            SwitchViewHolder switchViewHolder = (SwitchViewHolder) holder;
            switchViewHolder.row.setItemTitle(item.entity.label);
            switchViewHolder.row.setChecked(item.showSlider);
            switchViewHolder.row.setSliderMode(item.showSlider, false);
            switchViewHolder.row.setCheckNotClickable();
            // A switch-type shade is shown as on for any percentage above 0, which matches the 0/1
            // values written by onButtonToggled.
            switchViewHolder.row.setCompoundButtonOn(item.percentage > 0);
        } else {
            SliderViewHolder sliderViewHolder = (SliderViewHolder) holder;
            sliderViewHolder.row.setProgress(item.percentage);
            sliderViewHolder.row.setItemTitle(item.entity.label);
            sliderViewHolder.row.setChecked(item.showSlider);
            sliderViewHolder.row.setCheckNotClickable();
            sliderViewHolder.row.setSliderMode(item.showSlider, false, false);
        }
    }

    /**
     * Flips inclusion, recomputes the room status from every row, then updates the clicked holder
     * in place instead of rebinding it.
     */
    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        super.onHolderClicked(holder);
        ShadeEntityItem item = mItems.get(holder.getAdapterPosition());
        item.showSlider = !item.showSlider;
        mRoomItem.status = atLeastOneActive();
        if(getItemViewType(holder.getAdapterPosition()) == 0) {
            ((SwitchViewHolder)holder).toggleSlider(item);
        } else {
            ((SliderViewHolder)holder).toggleSlider(item);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public List<ShadeEntityItem> getItems() {
        return mItems;
    }

    public class SliderViewHolder extends ClickHolder {

        public SliderViewHolder(SceneLightingSliderSelectableListItemView item, View view) {
            super(item, view);
            row = item;
            // Labels the slider's ends, so 0 reads as closed and the maximum as open.
            row.setLeftText(R.string.close);
            row.setRightText(R.string.open);
            row.setListeners(new SliderSelectableListItemView.EventListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are stored; progress set during binding is not echoed back
                    // into the item.
                    if(fromUser) {
                        int pos = getAdapterPosition();
                        // NO_POSITION means the holder has no current adapter position, so there
                        // is no item to update.
                        if(pos != RecyclerView.NO_POSITION) {
                            ShadeEntityItem item1 = mItems.get(pos);
                            item1.percentage = progress;
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onButtonStateChanged(CompoundButton buttonView, boolean isChecked) {
                    row.setSliderMode(isChecked, true, false);
                    // Status is recomputed from the items' showSlider flags; the button state
                    // itself is not written to any item.
                    mRoomItem.status = atLeastOneActive();
                }
            });
        }

        /**
         * Assigned in the constructor, before the listener can fire.
         */
        public SceneLightingSliderSelectableListItemView row;

        public void toggleSlider(ShadeEntityItem item) {
            row.setSliderMode(item.showSlider, true, false);
            row.setChecked(item.showSlider);
        }
    }

    public class SwitchViewHolder extends ClickHolder {
        public SwitchViewHolder(ScenesRadioGroupSelectableListItemView view, View itemView) {
            super(view, itemView);
            this.row = view;

            this.row.setListeners(new ScenesRadioGroupSelectableListItemView.EventListener() {
                @Override
                public void onButtonToggled(int value) {
                    int pos = getAdapterPosition();
                    if(pos != RecyclerView.NO_POSITION) {
                        ShadeEntityItem item = mItems.get(pos);
                        // Maps the chosen button to a 0/1 percentage, for example value 1 becomes
                        // 1 and any other value, such as 2, becomes 0.
                        item.percentage = (value == 1 ? 1 : 0);
                        mRoomItem.status = atLeastOneActive();
                    }
                }

                @Override
                public void onButtonStateChanged(CompoundButton buttonView, boolean isChecked) {
                    row.setSliderMode(isChecked, true);
                    mRoomItem.status = atLeastOneActive();
                }
            });
        }

        /**
         * The same row view passed to the constructor, kept typed for the calls this holder makes.
         */
        public ScenesRadioGroupSelectableListItemView row;

        /**
         * Brings the row's mode and check state in line with the item after onHolderClicked flips
         * showSlider.
         */
        public void toggleSlider(ShadeEntityItem item) {
            row.setSliderMode(item.showSlider, true);
            row.setChecked(item.showSlider);
        }
    }

}
