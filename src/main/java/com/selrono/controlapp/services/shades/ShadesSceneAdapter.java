/*
 * RecyclerView adapter that shows each ShadeEntityItem as a button, labelled with its entity's
 * label and selected while the item is on. Button press, release and hold events are forwarded to
 * one listener, with the item at the holder's current adapter position. add appends without
 * notifying, and clear notifies at once.
 */
package com.selrono.controlapp.services.shades;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.services.shades.data.ShadeEntityItem;
import com.selrono.style.text.SavantFont;
import com.selrono.uielements.views.controls.SavantButton;
import com.selrono.uielements.views.controls.SavantEventListener;

import java.util.ArrayList;
import java.util.List;

public class ShadesSceneAdapter extends RecyclerView.Adapter<ShadesSceneAdapter.ViewHolder>{
    /**
     * getItems returns this list itself, so callers read and change the adapter's live data.
     */
    private List<ShadeEntityItem> mItems = new ArrayList<>();
    private ShadesScenesButtonListener mListener;

    public interface ShadesScenesButtonListener {
        void onEntityButtonPressed(View view, ShadeEntityItem item);
        void onEntityButtonReleased(View view, ShadeEntityItem item);
        void onEntityButtonHold(View view, ShadeEntityItem item);
    }

    public List<ShadeEntityItem> getItems() {
        return mItems;
    }

    public void setListener(ShadesScenesButtonListener listener) {
        mListener = listener;
    }

    /**
     * Does not notify. ShadesSceneFragment calls notifyDataSetChanged once after adding every
     * item.
     */
    public void add(ShadeEntityItem item) {mItems.add(item);}

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Uses equals. It returns -1 when the item is absent, which equals RecyclerView.NO_POSITION.
     */
    public int indexOf(ShadeEntityItem item) {
        return mItems.indexOf(item);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_lighting_scenes_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() { return mItems.size(); }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SavantButton mButton;

        public ViewHolder(View view) {
            super(view);

            mButton = view.findViewById(com.selrono.controlapp.pro.R.id.button);
            // Set once per holder. The item is looked up when each event fires, so a recycled
            // holder reports the row it currently shows.
            mButton.setEventListener(new SavantEventListener() {
                @Override
                public void onPress(View v) {
                    ShadeEntityItem item = itemAtPosition();
                    if (mListener != null && item != null) {
                        mListener.onEntityButtonPressed(v,  item);
                    }
                }

                @Override
                public void onRelease(View v) {
                    ShadeEntityItem item = itemAtPosition();
                    if (mListener != null && item != null) {
                        mListener.onEntityButtonReleased(v,  item);
                    }
                }

                @Override
                public void onHold(View v) {
                    ShadeEntityItem item = itemAtPosition();
                    if (mListener != null && item != null) {
                        mListener.onEntityButtonHold(v,  item);
                    }
                }
            });

            SavantFont.setTypeFaceFromType(mButton, 6);
            mButton.setPressTime(150);
            mButton.setRepeatInterval(200);
            mButton.setSendReleaseAfterHold(true);
        }

        /**
         * getAdapterPosition can be NO_POSITION (-1), for example after the row was removed, or
         * the list can have shrunk. Either way null is returned, and the callbacks above skip the
         * listener.
         */
        private ShadeEntityItem itemAtPosition() {
            int position = getAdapterPosition();
            return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
        }

        /**
         * The selected state mirrors item.isOn() each time the row is bound, so a
         * notifyItemChanged replaces any look set on the view directly.
         */
        public void bind(ShadeEntityItem item) {
            mButton.setText(item.entity.label);
            mButton.setSelected(item.isOn());
        }
    }
}
