/*
 * Shows sleep timer choices as a sheet list, with a header row first and a pinned Cancel row
 * below. The labels come from R.array.times and the values sent out from R.array.time_values at
 * the same index, so the two arrays must stay aligned. Clicks go from the DelaysAdapter holders
 * back to this controller, which turns the row position into a value and passes it to
 * OnTimeSelectedListener. The controller registers with Savant.bus on start, show and resume and
 * unregisters on the matching call; stop and dismiss also drop the adapter.
 */
package com.selrono.controlapp.services;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.controlapp.view.slidinglayer.SlidingLayerController;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;
import com.selrono.uielements.dialog.SheetViewController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SleepTimerViewController implements SheetViewController, SlidingLayerController, ClickHolder.ClickListener {

    private DelaysAdapter adapter;
    private OnTimeSelectedListener listener;
    private OnCancelListener cancelListener;

    /**
     * Runs parallel to R.array.times: values[i] is sent for list row i + 1.
     */
    private String[] values;

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }

    public SleepTimerViewController(Context context) {
        values = context.getResources().getStringArray(R.array.time_values);

        String[] times = context.getResources().getStringArray(R.array.times);
        List<String> data = new ArrayList<>();
        // The header at position 0 moves every time label down by one row, and onHolderClicked
        // subtracts one to match; clicking row 3 sends values[2].
        data.add(context.getString(R.string.sleep_timer));
        Collections.addAll(data, times);
        // The controller passes itself as the adapter's click listener, so row clicks come back to
        // onHolderClicked here.
        adapter = new DelaysAdapter(data, this);
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * start/stop, onShow/onDismiss and onResume/onPause all register or unregister this same
     * object on the bus.
     */
    @Override
    public void start() {
        Savant.bus.register(this);
    }

    @Override
    public void stop() {
        Savant.bus.unregister(this);
        // After stop or dismiss, onCreateAdapter and getAdapter return null from then on.
        onDestroy();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Savant.bus.register(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Savant.bus.unregister(this);
        onDestroy();
    }

    public void onResume() {
        Savant.bus.register(this);
    }

    public void onPause() {
        Savant.bus.unregister(this);
    }

    public void onDestroy() {
        adapter = null;
    }

    @Override
    public RecyclerView.Adapter onCreateAdapter() {
        return adapter;
    }

    @Nullable
    @Override
    public View onCreatePinnedView(LayoutInflater inflater, ViewGroup container) {
        Context context = container.getContext();
        // Uses the same row layout as the time items, centred and without a divider;
        // cancelListener must be set before this row is clicked.
        MultiTextListItemView cancelRow = (MultiTextListItemView) inflater.inflate(R.layout.sleep_timer_item, container, false);
        cancelRow.setGravity(Gravity.CENTER_HORIZONTAL);
        cancelRow.setDividerEnabled(false);
        cancelRow.setTitle(context.getString(R.string.cancel));
        cancelRow.setOnClickListener(v -> cancelListener.onCancel());
        return cancelRow;
    }

    @Nullable
    @Override
    public View setupWithSlidingLayer(LayoutInflater inflater, ViewGroup container) {
        // No view is supplied for the sliding layer.
        return null;
    }

    public DelaysAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position != 0) {
            //First entry is the header row which is not selectable
            listener.onTimeSelected(values[position - 1]);
        }
    }

    @Override
    public boolean onHolderLongClicked(RecyclerView.ViewHolder holder) {
        return false;
    }

    private static class DelaysAdapter extends SavantRecyclerAdapter<DelaysAdapter.DelayHolder> {

        private List<String> data;
        private ClickHolder.ClickListener listener;

        DelaysAdapter(List<String> data, ClickHolder.ClickListener holderListener) {
            this.data = data;
            this.listener = holderListener;
        }

        /**
         * Runs the superclass handling first, then forwards the click to the controller; with a
         * null listener the forwarding is skipped.
         */
        @Override
        public void onHolderClicked(RecyclerView.ViewHolder holder) {
            super.onHolderClicked(holder);
            if (listener != null) {
                listener.onHolderClicked(holder);
            }
        }

        @NonNull
        @Override
        public DelayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View item = inflater.inflate(R.layout.sleep_timer_item, parent, false);
            return new DelayHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull DelayHolder holder, int position) {
            holder.setTitle(data.get(position));
            // Only the header row at position 0 shows a divider.
            holder.showDivider(position == 0);
            // The header loses its background so it shows no press selector; the other rows get
            // the saved original background back.
            holder.enableSelector(position != 0);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        static class DelayHolder extends ClickHolder {
            MultiTextListItemView menuRow;
            /**
             * Captured once at construction so enableSelector can restore it on a recycled view
             * that was last bound as the header.
             */
            Drawable background;

            public DelayHolder(View itemView) {
                super(itemView);
                menuRow = (MultiTextListItemView) itemView;
                menuRow.setGravity(Gravity.CENTER_HORIZONTAL);
                background = menuRow.getBackground();
            }

            public void setTitle(String title) {
                menuRow.setTitle(title);
            }

            public void showDivider(boolean isDividerEnabled) {
                menuRow.setDividerEnabled(isDividerEnabled);
            }

            public void enableSelector(boolean enable) {
                if (enable) {
                    menuRow.setBackground(background);
                }
                else {
                    // Resource id 0 removes the background.
                    menuRow.setBackgroundResource(0);
                }
            }
        }


    }

    public interface OnCancelListener {
        void onCancel();
    }
}
