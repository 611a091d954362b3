// Stand-in for MPAndroidChart (charting.data.DataSet), written from the app's calls: the entries,
// label, colours and value bounds shared by line and pie data sets.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E extends Entry> {
    private final List<E> values = new ArrayList<>();
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    private boolean highlightEnabled = true;

    protected DataSet(List<E> values, String label) {
        if (values != null) this.values.addAll(values);
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<E> getValues() {
        return values;
    }

    public void setValues(List<E> values) {
        this.values.clear();
        if (values != null) this.values.addAll(values);
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return values.size();
    }

    public E getEntryForIndex(int index) {
        return values.get(index);
    }

    /** The first colour of the set. */
    public int getColor() {
        return colors.get(0);
    }

    /** The colour for entry {@code index}; the colours repeat when there are fewer than entries. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    /** Sets the colours from colour resource ids. */
    public void setColors(int[] colorResIds, Context context) {
        // A null or empty array leaves the colours unchanged in this stub, whereas MPAndroidChart
        // clears the list first, so an empty array leaves no colours and a null one throws.
        if (colorResIds == null || colorResIds.length == 0) return;
        colors.clear();
        for (int id : colorResIds) colors.add(ContextCompat.getColor(context, id));
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (E e : values) min = Math.min(min, e.getY());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (E e : values) max = Math.max(max, e.getY());
        return max;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (E e : values) min = Math.min(min, e.getX());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (E e : values) max = Math.max(max, e.getX());
        return max;
    }
}
