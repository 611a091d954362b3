/*
 * Selection strategy used by ChoiceCapableAdapter, tracking checked positions, the last selected
 * position or positions, pre-selected positions, and saving and restoring that state through a
 * Bundle.
 */
package com.selrono.controlapp.view.selection;

import android.os.Bundle;

import java.util.Set;

public interface ChoiceMode {
    void clearSelection();
    void setChecked(int position, boolean value);
    int getLastSelectedPosition();
    Set<Integer> getLastSelectedPositions();
    boolean isChecked(int position);
    void onSaveInstanceState(Bundle outState);
    void onRestoreInstanceState(Bundle inState);
    void setPreSelectedItems(ParcelableSparseBooleanArray selectedPositions);
    ParcelableSparseBooleanArray getSelectedItems();
}
