/*
 * ArrayAdapter for the security service spinner that keeps items in its own list and renders each
 * as text, using one layout for the closed spinner and another for its dropdown. The count, item
 * lookup and mutators all work on that list, so the base class's storage is bypassed for these
 * operations.
 */
package com.selrono.controlapp.services.security;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SecurityGothamSpinnerAdapter<E> extends ArrayAdapter<E> {
    private final Activity activity;
    /**
     * Backing list for every override below; with the list constructor it is the caller's list
     * itself, also handed to the base class.
     */
    private List<E> items;

    public SecurityGothamSpinnerAdapter(Activity activity, List items) {
        // appearance of spinner view
        super(activity, R.layout.security_spinner_dropdown_item, items);
        this.activity = activity;
        this.items = items;
    }

    public SecurityGothamSpinnerAdapter(Activity activity) {
        // appearance of spinner view
        super(activity, R.layout.security_spinner_dropdown_item);
        this.activity = activity;
        items = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // appearance of the spinner when the item has been selected
        if (convertView == null) {
            // Inflated only when no recycled view is offered; either layout must contain
            // R.id.spinner_text.
            convertView = activity.getLayoutInflater().inflate(R.layout.security_spinner_view_item, parent, false);
        }

        SavantFontTextView spinner = convertView.findViewById(R.id.spinner_text);
        E thisItem = items.get(position);
        if (thisItem instanceof String) {
            spinner.setText((String) thisItem);
        } else {
            // Non-String items show their toString, so for Service entries the spinner text is
            // whatever Service.toString returns.
            spinner.setText(thisItem.toString());
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // appearance of the spinner when it is opened to display the items
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.security_spinner_dropdown_item, parent, false);
        }

        SavantFontTextView spinner = convertView.findViewById(R.id.spinner_text);
        E thisItem = items.get(position);
        if (thisItem instanceof String) {
            spinner.setText((String) thisItem);
        } else {
            spinner.setText(thisItem.toString());
        }

        return convertView;
    }

    @Override
    public void add(E object) {
        // Unlike the base ArrayAdapter, these mutators never call notifyDataSetChanged, so callers
        // must do so after changing the list.
        items.add(object);
    }


    @Override
    public void addAll(Collection collection) {
        items.addAll(collection);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void clear() {
        items.clear();
    }


    @Override
    public E getItem(int position) {
        return items.get(position);
    }
}
