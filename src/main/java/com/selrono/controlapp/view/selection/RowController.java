/*
 * Binds one SelectableListItemView row of a RecyclerView to a ChoiceCapableAdapter and turns row
 * clicks and button toggles into selection changes. Both onClick and onButtonStateChanged feed
 * prepareRowSelection, which lets an optional ClickInterceptor choose between keeping and flipping
 * the state, then selectRow updates the adapter's stored checks and the row, clearing the previous
 * pick in single-choice mode. The ClickListener hears the outcome on every path except a tap on
 * the row that is already the single selection. The bindModel overloads fill text and, in image
 * mode, the image, then re-sync the row's checked and secondary marks from the adapter.
 */
package com.selrono.controlapp.view.selection;

import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;

import java.io.File;
import java.util.Set;

public class RowController extends RecyclerView.ViewHolder implements View.OnClickListener, SelectableListItemView.OnStateChangedListener {

    /**
     * Only LIST_MODE_IMAGE makes bindModel load an image.
     */
    public static final int LIST_MODE_NO_IMAGE = 0;
    public static final int LIST_MODE_IMAGE = 1;

    private ChoiceCapableAdapter adapter;
    private int listMode = LIST_MODE_NO_IMAGE;

    private ClickListener clickListener;
    private ClickInterceptor clickInterceptor;

    protected SelectableListItemView row;

    /**
     * When true, selectRow changes no checked state and only reports the row's current state to
     * the ClickListener.
     */
    private boolean skipCheck;
    /**
     * In single-choice mode, lets a tap on the selected row clear the selection; otherwise the row
     * is reset to the adapter's stored state.
     */
    private boolean allowDeselect;

    public interface ClickListener {
        void onItemClicked(int position, boolean isChecked);
    }

    public interface ClickInterceptor {
        /**
         * Returning true keeps the row's current state instead of toggling it.
         */
        boolean onClickIntercepted(int position, boolean isChecked);
    }

    public RowController(ChoiceCapableAdapter adapter, SelectableListItemView row) {
        super(row);
        this.row = row;
        this.adapter = adapter;
        row.setOnClickListener(this);
        row.setOnButtonChangedListener(this);
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    public void setOnClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnClickInterceptor(ClickInterceptor clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
    }

    public void setSkipCheck(boolean skipCheck) {
        this.skipCheck = skipCheck;
    }

    public void setAllowDeSelect(boolean allowDeselect) {
        this.allowDeselect = allowDeselect;
    }

    @Override
    public void onClick(View view) {
        prepareRowSelection(((SelectableListItemView)view).isChecked());
    }

    @Override
    public void onButtonStateChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only a mismatch with the adapter's stored state counts as a change; the stored value is
        // then flipped, e.g. stored false and button now true gives selectRow(true) when no
        // interceptor is set.
        boolean savedChecked = adapter.isChecked(getAdapterPosition());
        if (savedChecked != isChecked) {
            prepareRowSelection(savedChecked);
        }
    }

    private void prepareRowSelection(final boolean isChecked) {
        // Without an interceptor, or when it returns false, a checked row (true) becomes
        // selectRow(false); when it returns true, the current value is re-applied.
        if (!onInterceptedSelection(isChecked)) {
            selectRow(!isChecked);
        } else {
            selectRow(isChecked);
        }
    }

    protected void selectRow(boolean checked) {
        if (!skipCheck) {
            if (adapter.isSingleChoice()) {
                // A negative value means no earlier selection, so nothing needs unchecking.
                final int lastSelected = adapter.getLastSelectedPosition();
                if (lastSelected >= 0) {
                    // Tapping the row that is already selected either clears every selection or
                    // restores the row's stored state, and skips the ClickListener.
                    if (lastSelected == getAdapterPosition()) {
                        if (allowDeselect) {
                            adapter.clearSelection();
                            adapter.notifyDataSetChanged();
                        } else {
                            row.setChecked(adapter.isChecked(getAdapterPosition()));
                        }
                        return;
                    } else {
                        // The old row is unchecked in the adapter first; if its holder is on
                        // screen it is updated directly, otherwise notifyItemChanged makes it
                        // rebind from the adapter when shown.
                        adapter.onChecked(lastSelected, false);
                        RecyclerView.ViewHolder viewHolder = adapter.getRecyclerView().findViewHolderForAdapterPosition(lastSelected);
                        if (viewHolder != null) {
                            ((SelectableListItemView) viewHolder.itemView).setChecked(false);
                        } else {
                            adapter.notifyItemChanged(lastSelected);
                        }
                        if (adapter.highlightPrevSelections()) {
                            // Rebinds every position in the adapter's history set so bindModel
                            // refreshes their secondary marks.
                            for (int selectedPosition : (Set<Integer>) adapter.getLastSelectedPositions()) {
                                adapter.notifyItemChanged(selectedPosition);
                            }
                        }
                    }
                }
            }

            // Reached in multi-choice mode, when nothing was selected, or after the old pick was
            // cleared.
            adapter.onChecked(getAdapterPosition(), checked);
            row.setChecked(checked);
        }

        if (clickListener != null) {
            // Reads the row itself, so after skipCheck the reported state is the unchanged one.
            clickListener.onItemClicked(getAdapterPosition(), row.isChecked());
        }
    }

    public void bindModel(String title) {
        bindModel(title, null);
    }

    public void bindModel(String title, String subTitle) {
        // An empty URL and zero tint are passed; they reach setImage only in image mode.
        bindModel(title, subTitle, "", 0);
    }

    public void bindModel(String title, String subTitle, String imageUrl, int imageTint) {
        row.setTitle(title);
        row.setSubTitle(subTitle);
        if (listMode == LIST_MODE_IMAGE) {
            row.setImage(imageUrl, imageTint);
        }
        // Re-applies the stored state through onChecked, then marks the row as secondary-checked
        // when its position is in the adapter's history set.
        adapter.onChecked(getAdapterPosition(), adapter.isChecked(getAdapterPosition()));
        row.setChecked(adapter.isChecked(getAdapterPosition()));
        row.setSecondaryCheck(adapter.getLastSelectedPositions().contains(getAdapterPosition()));
    }

    public void bindModel(String title, String subTitle, File imageFile, int shadowColor) {
        row.setTitle(title);
        row.setSubTitle(subTitle);
        if (listMode == LIST_MODE_IMAGE) {
            row.setImage(imageFile, shadowColor);
        }
        adapter.onChecked(getAdapterPosition(), adapter.isChecked(getAdapterPosition()));
        row.setChecked(adapter.isChecked(getAdapterPosition()));
        row.setSecondaryCheck(adapter.getLastSelectedPositions().contains(getAdapterPosition()));
    }

    protected boolean onInterceptedSelection(final boolean checked) {
        // With no interceptor this is false, so the selection flips.
        return clickInterceptor != null && clickInterceptor.onClickIntercepted(getAdapterPosition(), checked);
    }

    public void setSwitchClickable(boolean enabled) {
        row.setSwitchClickable(enabled);
    }

}
