/*
 * Base RecyclerView adapter that keeps no selection state of its own and passes every selection
 * query and change to a ChoiceMode. On construction it turns the items chosen by the
 * getPreSelectedItems hook into positions by matching ids, and hands those positions to the
 * ChoiceMode. Subclasses override getPreSelectedItems and highlightPrevSelections; both default to
 * no effect.
 */
package com.selrono.controlapp.view.selection;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.core.data.selection.Selectable;

import java.util.ArrayList;
import java.util.Set;

public abstract class ChoiceCapableAdapter<T extends RecyclerView.ViewHolder, S extends Selectable> extends RecyclerView.Adapter<T> {

    private final RecyclerView recyclerView;
    private final ChoiceMode choiceMode;

    public ChoiceCapableAdapter(RecyclerView recyclerView, ChoiceMode choiceMode) {
        // With an empty list no position can match, so the ChoiceMode receives an empty
        // pre-selection.
        this(new ArrayList<S>(), recyclerView, choiceMode);
    }

    public ChoiceCapableAdapter(ArrayList<S> items, RecyclerView recyclerView, ChoiceMode choiceMode) {
        this.recyclerView = recyclerView;
        this.choiceMode = choiceMode;
        // Called from the constructor, so a subclass's getPreSelectedItems override runs before
        // that subclass's own fields are initialized.
        applyPreSelectedItems(items);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public boolean isSingleChoice() {
        // True only when the mode is a SingleChoiceMode or a subclass of it.
        return choiceMode instanceof SingleChoiceMode;
    }

    public boolean highlightPrevSelections() {
        return false;
    }

    public void onChecked(int position, boolean value) {
        choiceMode.setChecked(position, value);
    }

    public boolean isChecked(int position) {
        return choiceMode.isChecked(position);
    }

    public int getLastSelectedPosition() {
        return choiceMode.getLastSelectedPosition();
    }

    public Set<Integer> getLastSelectedPositions() {
        return choiceMode.getLastSelectedPositions();
    }

    public ParcelableSparseBooleanArray getSelectedItems() {
        return choiceMode.getSelectedItems();
    }

    public void clearSelection() {
        choiceMode.clearSelection();
    }

    public ArrayList<S> getPreSelectedItems(ArrayList<S> items) {
        // Null means nothing is pre-selected.
        return null;
    }

    public void applyPreSelectedItems(ArrayList<S> items) {
        ArrayList<S> preSelectedItems = getPreSelectedItems(items);
        ParcelableSparseBooleanArray selectedPositions = new ParcelableSparseBooleanArray();

        // Each pre-selected item marks only the first position whose id matches ignoring case,
        // e.g. id "A1" against items "b", "a1", "A1" marks position 1 only; items with a null id
        // never match.
        if (preSelectedItems != null && items != null) {
            for (S selectedItem : preSelectedItems) {
                for (int i = 0; i < items.size(); i++) {
                    S zoneGroup = items.get(i);
                    String id1 = zoneGroup.id();
                    String id2 = selectedItem.id();
                    if (zoneGroup.id() != null && id1.equalsIgnoreCase(id2)) {
                        selectedPositions.put(i, true);
                        break;
                    }
                }
            }
        }

        // Always called, even with an empty array, so the ChoiceMode's pre-selection is replaced
        // each time.
        choiceMode.setPreSelectedItems(selectedPositions);
    }

    public void onSaveInstanceState(Bundle outState) {
        choiceMode.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle inState) {
        choiceMode.onRestoreInstanceState(inState);
    }
}
