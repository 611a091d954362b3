/*
 * Lists rooms for a scene, each row with an on/off toggle and a volume slider backed by a
 * NowPlayingItem. Slider moves write the volume straight into the backing items, so getRooms
 * returns the edited values. Toggle changes and row clicks both go to
 * OnSceneRoomActivatedListener, which receives the holder and the item. The caller can then change
 * item.status and call toggleView. set, add and clear change the list without notifying, while
 * setRooms also refreshes the view.
 */
package com.selrono.controlapp.scenes;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.controlapp.view.listitems.SliderSelectableListItemView;
import com.selrono.controlapp.view.listitems.scenes.SceneRoomVolumeSelectableListItemView;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SceneRoomsVolumeAdapter extends SavantRecyclerAdapter<SceneRoomsVolumeAdapter.ViewHolder> {

    /**
     * Row styling and listeners are set once per holder. Each listener looks up its item through
     * getAdapterPosition when the event fires, so it follows whatever item the holder is currently
     * bound to.
     */
    public class ViewHolder extends ClickHolder {

        public SceneRoomVolumeSelectableListItemView row;

        public ViewHolder(@NonNull SceneRoomVolumeSelectableListItemView row) {
            super(row);
            this.row = row;
            row.setIconColorRes(R.color.color03shade03);
            row.setIconSize(R.dimen.row04);
            row.setListeners(new SliderSelectableListItemView.EventListener() {
                @Override
                public void onButtonStateChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mListener != null) {
                        mListener.onSceneRoomActivatedListener(ViewHolder.this, mRoomVolumeItems.get(getAdapterPosition()));
                    }
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The slider runs at twice the volume scale, and odd progress rounds up. For
                    // example, progress 7 gives 3 + 1 = 4, and progress 8 gives 4 + 0 = 4.
                    mRoomVolumeItems.get(getAdapterPosition()).volume = (progress / 2) + (progress % 2);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        public void bind(NowPlayingItem item) {
            row.setItemTitle(item.room.name);
            // The volume is doubled to match the slider scale used in onProgressChanged.
            row.setProgress(item.volume * 2);
            row.setChecked(item.status);
            row.setRightIcon(item.activeServiceIcon);
            updateSlider(item, false);
            // The right icon is enabled only while the room is switched off.
            row.setRightIconEnabled(!item.status);
            row.setDividerEnabled(false);
        }


        /**
         * Refreshes only the parts that depend on item.status, animating the slider mode change,
         * without a full rebind.
         */
        public void toggleView(NowPlayingItem item){
            row.setChecked(item.status);
            row.setRightIconEnabled(!item.status);
            updateSlider(item, true);

        }

        public void updateSlider(NowPlayingItem item, boolean animate){
            // The slider mode changes only for items with discreteAvailable. Other rows keep their
            // current mode.
            if(item.discreteAvailable){
                row.setSliderMode(item.status, animate, false);
            }
        }
    }

    private List<NowPlayingItem> mRoomVolumeItems = new ArrayList<>();
    private OnSceneRoomActivatedListener mListener;

    public void setListener(OnSceneRoomActivatedListener listener){
        mListener = listener;
    }

    public void add(NowPlayingItem item){
        mRoomVolumeItems.add(item);
    }

    public void set(List<NowPlayingItem> items){
        // Stores the caller's list itself, without notifying, so the caller must refresh the view.
        // Later edits appear in the caller's list.
        mRoomVolumeItems = items;
    }

    public void clear(){
        mRoomVolumeItems.clear();
    }

    public void setRooms(List<NowPlayingItem> items){
        mRoomVolumeItems = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SceneRoomVolumeSelectableListItemView view = (SceneRoomVolumeSelectableListItemView)LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_scene_room_volume, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(mRoomVolumeItems.get(position));
    }

    /**
     * Returns the live backing list, including the volumes written by the sliders.
     */
    public List<NowPlayingItem> getRooms(){
        return mRoomVolumeItems;

    }

    @Override
    public int getItemCount() {
        return mRoomVolumeItems.size();
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        // A tap on a row reports to the same listener callback as the toggle.
        if (mListener != null) {
            mListener.onSceneRoomActivatedListener((ViewHolder) holder, mRoomVolumeItems.get(holder.getAdapterPosition()));

        }
    }

    public interface OnSceneRoomActivatedListener{
        void onSceneRoomActivatedListener(ViewHolder holder, NowPlayingItem roomToUpdate);
    }
}
