/*
 * Binds CustomCommandItem objects to rows that each hold one button labeled with the item's title.
 * A press on a button looks up the item at the holder's current adapter position and passes it to
 * the registered CustomCommandPressListener. Items are kept in mItemsList in the order they were
 * added. addAll appends and clear empties the list, so callers that reload must clear first.
 */
package com.selrono.controlapp.services.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrono.controlapp.R;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;
import com.selrono.style.text.SavantFontButton;

import java.util.ArrayList;
import java.util.List;

public class CustomCommandsAdapter extends SavantRecyclerAdapter<CustomCommandsAdapter.CustomHolder> {

    /**
     * Implemented by CustomCommandControlActivity to send the pressed command.
     */
    public interface CustomCommandPressListener {
        void onCustomCommandPressed(CustomCommandItem item);
    }

    private CustomCommandPressListener mListener;
    private List<CustomCommandItem> mItemsList = new ArrayList<>();

    public void setListener(CustomCommandPressListener listener) {
        mListener = listener;
    }

    @Override
    public CustomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lighting_custom_commands_row_item, parent, false);
        return new CustomCommandsAdapter.CustomHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomHolder holder, int position) {
        holder.applyItem(mItemsList.get(position));
    }

    @Override
    public int getItemCount() {
        return mItemsList.size();
    }

    public void addAll(List<CustomCommandItem> items) {
        // Appends to the existing items and redraws the whole list; a caller replacing the
        // contents must call clear first.
        mItemsList.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        mItemsList.clear();
        notifyDataSetChanged();
    }

    public class CustomHolder extends ClickHolder implements View.OnClickListener {
        SavantFontButton mCommand;

        public CustomHolder(View itemView) {
            super(itemView);
            mCommand = itemView.findViewById(R.id.command);
            // The click listener is on the button itself, not the row, so only a press on the
            // button sends a command.
            mCommand.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();

            // getAdapterPosition returns NO_POSITION, which is -1, while the holder is being
            // rebound or removed. This check skips such presses.
            if (pos >= 0) {
                CustomCommandItem item = mItemsList.get(pos);

                // With no listener set, presses are ignored.
                if (mListener != null) {
                    mListener.onCustomCommandPressed(item);
                }
            }
        }

        public void applyItem(CustomCommandItem item) {
            mCommand.setText(item.title);
        }
    }
}
