/*
 * Shows a list of command requests as plain title rows and moves a command out of this list when
 * its row is tapped. The adapter keeps its own internal list, filled by the constructor or
 * setCommands, so removals here do not change the caller's list. A click removes the command at
 * the tapped position, passes it to the registered callback and animates the row's removal.
 */
package com.selrono.controlapp.services.av;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.services.requests.Request;
import com.selrono.controlapp.view.listitems.MultiIconListItemView;
import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.msgpack.annotation.NotNullable;

public class AVAddOverflowCommandsAdapter extends SavantRecyclerAdapter<AVAddOverflowCommandsAdapter.ViewHolder> {

    /**
     * Adapter-owned list whose order is the display order; it only shrinks through clicks or is
     * replaced through setCommands.
     */
    private List<Request> commandList = new ArrayList<>();
    /**
     * onHolderClicked calls this without a null check, so it must be set before any row can be
     * clicked.
     */
    private CommandAddedCallback commandAddedCallback;

    public interface CommandAddedCallback {
        void commandAddedFromAddRecycler(Request commandRequest);
    }

    public AVAddOverflowCommandsAdapter(Context context, List<Request> commandList) {
        setContext(context);
        if (commandList != null) {
            this.commandList.clear();
            this.commandList.addAll(commandList);
        }
    }

    public void setCommandCallbackAddedListener(CommandAddedCallback listener) {
        commandAddedCallback = listener;
    }

    /**
     * A null list leaves the adapter empty instead of failing, and the full refresh always runs.
     */
    public void setCommands(@NotNullable List<Request> commandList) {
        this.commandList.clear();
        if (commandList != null) {
            this.commandList.addAll(commandList);
        }
        notifyDataSetChanged();
    }

    @Override
    public AVAddOverflowCommandsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        MultiIconListItemView listItem = (MultiIconListItemView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_overflow_add_buttons, viewGroup, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(AVAddOverflowCommandsAdapter.ViewHolder holder, int position) {
        holder.bind(commandList.get(position));
    }

    @Override
    public int getItemCount() {
        return commandList.size();
    }

    @Override
    public void onHolderClicked(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // getAdapterPosition gives -1 when the holder is no longer bound, for example a second tap
        // during the removal animation, so this guard stops one click from removing a different
        // row.
        if (position >= 0) {
            // The item is removed before notifyItemRemoved so the count RecyclerView sees matches
            // the list; tapping row 2 of 5 leaves 4 items, and rows 3 and 4 move up to 2 and 3.
            Request request = commandList.remove(position);
            commandAddedCallback.commandAddedFromAddRecycler(request);
            notifyItemRemoved(position);
        }
    }

    public class ViewHolder extends ClickHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(Request request) {
            MultiIconListItemView iconListItem = (MultiIconListItemView) itemView;
            iconListItem.getTitleView().setText(request.getLabel(getContext()));
            iconListItem.getTitleView().setAllCaps(false);
            iconListItem.getTitleView().setGravity(Gravity.START);
            iconListItem.setRightImageEnabled(false);
        }
    }

    /**
     * Returns the live internal list, not a copy, so changes made through it need a notify call
     * from the caller.
     */
    public List<Request> getData() {
        return commandList;
    }
}
