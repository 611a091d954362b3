/*
 * Shows room-group names as tappable text rows, marks the row whose name equals the current
 * selection as selected, and reports taps through a callback. Callers replace the whole list with
 * addAll or empty it with clear, set the highlighted name with setCurrentSelection and register
 * the callback, and every data or selection change rebinds all rows.
 */
package com.selrono.controlapp.home;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RoomGroupSelectorAdapter extends RecyclerView.Adapter<RoomGroupSelectorAdapter.ViewHolder> {

    /**
     * Name of the highlighted row, compared with TextUtils.equals on each bind; a name that
     * matches no item highlights nothing.
     */
    private String currentSelection;
    private List<String> items = new ArrayList<>();
    private GroupSelectionCallback selectionCallback;

    interface GroupSelectionCallback {
        void onGroupSelected(String group);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = (TextView) LayoutInflater.from(parent.getContext())
               .inflate(R.layout.room_group_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.applyHeader(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces rather than appends: old names are dropped first, so calling it twice with the same
     * three names leaves three rows, not six.
     */
    public void addAll(Collection<String> names) {
        items.clear();
        items.addAll(names);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row because the old highlighted row must be cleared as well as the new one
     * marked.
     */
    public void setCurrentSelection(String current) {
        currentSelection = current;
        notifyDataSetChanged();
    }

    public void setSelectionCallback(GroupSelectionCallback cb) {
        selectionCallback = cb;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(TextView view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind, so a recycled row
                    // reports the name it now shows; NO_POSITION, seen while a row is detached or
                    // awaiting layout, is ignored.
                    int position = getAdapterPosition();
                    if (selectionCallback != null && position != RecyclerView.NO_POSITION) {
                        selectionCallback.onGroupSelected(items.get(position));
                    }
                }
            });
        }

        public void applyHeader(String title) {
            // The selected state is set on every bind, so a recycled row that was highlighted is
            // cleared when its new title differs.
            itemView.setSelected(TextUtils.equals(title, currentSelection));
            ((TextView) itemView).setText(title);
        }
    }
}
