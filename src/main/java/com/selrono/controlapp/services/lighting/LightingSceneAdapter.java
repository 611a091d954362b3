/*
 * RecyclerView adapter of scene buttons, one per LightEntityItem, each showing the entity label
 * and a selected state taken from isOn. Each holder sets its button listener and timing once, then
 * finds the item at event time through getAdapterPosition and passes press, release and hold to
 * the single optional listener. Every row uses one layout. Unlike the control adapter, it does not
 * declare stable ids.
 */
package com.selrono.controlapp.services.lighting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.services.lighting.data.LightEntityItem;
import com.selrono.style.text.SavantFont;
import com.selrono.uielements.views.controls.SavantButton;
import com.selrono.uielements.views.controls.SavantEventListener;

import java.util.ArrayList;
import java.util.List;

public class LightingSceneAdapter extends RecyclerView.Adapter<LightingSceneAdapter.ViewHolder> {

    /**
     * getItems returns this same list, so outside changes need a notify call by the caller.
     */
    private List<LightEntityItem> mItems;
    /**
     * Null until setListener is called; each button callback checks it first.
     */
    private LightingScenesButtonListener mListener;

    public LightingSceneAdapter() {
        mItems = new ArrayList<>();
    }

    public List<LightEntityItem> getItems() {
        return mItems;
    }

    public void setListener(LightingScenesButtonListener listener) {
        mListener = listener;
    }

    public void add(@NonNull LightEntityItem item) {
        mItems.add(item);
        // Each add refreshes the whole list, so adding n items triggers n full refreshes.
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public int indexOf(LightEntityItem lightEntityItem) {
        // Returns -1 when the item is not in the list, for example after the list has been
        // reloaded.
        return mItems.indexOf(lightEntityItem);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lighting_scenes_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private SavantButton mButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mButton = itemView.findViewById(com.selrono.controlapp.pro.R.id.button);
            mButton.setEventListener(new SavantEventListener() {
                @Override
                public void onPress(View view) {
                    // NO_POSITION means the holder is not bound to a position right now, so the
                    // event is dropped rather than indexing mItems.
                    if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onEntityButtonPressed(view, mItems.get(getAdapterPosition()));
                    }
                }

                @Override
                public void onRelease(View view) {
                    if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onEntityButtonReleased(view, mItems.get(getAdapterPosition()));
                    }
                }

                @Override
                public void onHold(View view) {
                    if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onEntityButtonHold(view, mItems.get(getAdapterPosition()));
                    }
                }
            });
            SavantFont.setTypeFaceFromType(mButton, 6);
            // Timing is set once per holder, so all rows share the same press and repeat settings.
            mButton.setPressTime(150);
            mButton.setRepeatInterval(200);
            mButton.setSendReleaseAfterHold(true);
        }

        public void bind(@NonNull LightEntityItem lightEntityItem) {
            mButton.setText(lightEntityItem.entity.label);
            // Selected mirrors isOn; the scene fragment sets it directly after a release and later
            // rebinds it from the item.
            mButton.setSelected(lightEntityItem.isOn());
        }
    }

    /**
     * Each callback receives the button view and the item, which lets the receiver change the view
     * before the next rebind.
     */
    public interface LightingScenesButtonListener {

        void onEntityButtonPressed(@NonNull View view, @NonNull LightEntityItem entityItem);

        void onEntityButtonReleased(@NonNull View view, @NonNull LightEntityItem entityItem);

        void onEntityButtonHold(@NonNull View view, @NonNull LightEntityItem entityItem);
    }
}
