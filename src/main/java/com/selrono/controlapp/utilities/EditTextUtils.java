/*
 * Appends an InputFilter to an EditText's current filters instead of replacing them.
 */
package com.selrono.controlapp.utilities;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.Arrays;

public class EditTextUtils {

    /**
     * Adds an input filter to the EditText without overwriting any other InputFilters
     */
    public static void addInputFilter(final EditText editText, final InputFilter filter) {
        InputFilter[] filters;
        int length;

        if (editText.getFilters() != null) {
            length = editText.getFilters().length;
            // The copy is one slot longer than the original, and the new slot is filled on the
            // next line; two existing filters give an array of three, with the new filter last.
            filters = Arrays.copyOf(editText.getFilters(), length + 1);
            filters[length] = filter;
        } else {
            filters = new InputFilter[]{filter};
        }

        editText.setFilters(filters);
    }
}
