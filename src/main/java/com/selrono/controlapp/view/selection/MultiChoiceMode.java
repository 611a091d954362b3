/*
 * Tracks checked positions in a ParcelableSparseBooleanArray, which is saved to and restored from
 * a Bundle under one key. Unchecking stores false instead of removing the key, so readers have to
 * filter by value. getLastSelectedPositions returns only the true keys, while getSelectedItems
 * returns the live array itself.
 */
package com.selrono.controlapp.view.selection;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Selection state where any number of positions can be checked at once.
 */
public class MultiChoiceMode implements ChoiceMode {

    private static final String STATE_CHECKED = "checkedPositions";

    private ParcelableSparseBooleanArray checkedPositions = new ParcelableSparseBooleanArray();

    /**
     * The position checked most recently, or -1 after clearSelection.
     */
    private int lastSelectedPosition = -1;

    @Override
    public void setChecked(int position, boolean isChecked) {
        if (isChecked) {
            checkedPositions.put(position, true);
            // Only ticking moves the last position; unticking does not reset it, so ticking 3 and
            // then unticking 3 still reports 3.
            lastSelectedPosition = position;
        } else {
            checkedPositions.put(position, false);
        }
    }

    @Override
    public boolean isChecked(int position) {
        return checkedPositions.get(position, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(STATE_CHECKED, checkedPositions);
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        ParcelableSparseBooleanArray restored = inState.getParcelable(STATE_CHECKED);
        // A bundle without the key starts an empty selection. lastSelectedPosition is not saved,
        // so it keeps whatever value this instance already had.
        checkedPositions = restored != null ? restored : new ParcelableSparseBooleanArray();
    }

    @Override
    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    @Override
    public Set<Integer> getLastSelectedPositions() {
        Set<Integer> positions = new HashSet<>();
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.valueAt(i)) {
                positions.add(checkedPositions.keyAt(i));
            }
        }
        return positions;
    }

    @Override
    public void setPreSelectedItems(ParcelableSparseBooleanArray selectedPositions) {
        if (selectedPositions == null) {
            return;
        }
        // The incoming selection replaces the current one rather than merging with it. Each entry
        // goes through setChecked in ascending key order, so the highest true key becomes the last
        // selected position. A null input leaves the state unchanged.
        checkedPositions.clear();
        for (int i = 0; i < selectedPositions.size(); i++) {
            setChecked(selectedPositions.keyAt(i), selectedPositions.valueAt(i));
        }
    }

    /**
     * The positions' own states, unticked ones as false; a value the caller puts in ticks or unticks
     * that position.
     */
    @Override
    public ParcelableSparseBooleanArray getSelectedItems() {
        return checkedPositions;
    }

    @Override
    public void clearSelection() {
        checkedPositions.clear();
        lastSelectedPosition = -1;
    }
}
