/*
 * Keeps one checked position for a list, with -1 meaning none, plus a set of every position
 * checked since the last clearSelection. Checking a position replaces the previous one, while
 * unchecking clears it only when it is the current one. Only checkedPosition is saved to and
 * restored from a Bundle; the history set is neither saved nor filled by setPreSelectedItems.
 */
package com.selrono.controlapp.view.selection;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class SingleChoiceMode implements ChoiceMode {

    private static final String STATE_CHECKED = "checkedPosition";

    private int checkedPosition = -1;
    private Set<Integer> lastSelectedPositions;

    public SingleChoiceMode() {
        lastSelectedPositions = new HashSet<>();
    }

    @Override
    public void setChecked(final int position, final boolean isChecked) {
        if (isChecked) {
            checkedPosition = position;
            lastSelectedPositions.add(position);
        } else {
            // Unchecking any other position does nothing, e.g. with 3 checked, setChecked(5,
            // false) leaves 3.
            if (isChecked(position)) {
                checkedPosition = -1;
            }
        }
    }

    @Override
    public boolean isChecked(final int position) {
        return this.checkedPosition == position;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putInt(STATE_CHECKED, checkedPosition);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        checkedPosition = bundle.getInt(STATE_CHECKED, -1);
    }

    @Override
    public int getLastSelectedPosition() {
        return checkedPosition;
    }

    @Override
    public Set<Integer> getLastSelectedPositions() {
        return lastSelectedPositions;
    }

    @Override
    public void setPreSelectedItems(ParcelableSparseBooleanArray array) {
        // Only an array with exactly one entry is used, taking its key whatever its value; empty
        // or multi-entry input leaves the selection as it was.
        if (array != null && array.size() == 1) {
            checkedPosition = array.keyAt(0);
        }
    }

    @Override
    public ParcelableSparseBooleanArray getSelectedItems() {
        ParcelableSparseBooleanArray array = new ParcelableSparseBooleanArray();
        // With -1 (nothing checked) the returned array is empty.
        if (checkedPosition >= 0) {
            array.put(checkedPosition, true);
        }
        return array;
    }

    @Override
    public void clearSelection() {
        lastSelectedPositions.clear();
        checkedPosition = -1;
    }
}
