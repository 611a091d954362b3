// Stand-in for MPAndroidChart (charting.components.AxisBase), written from the app's calls: an
// axis's range, labels and lines. mEntries holds the label values the axis renderer computed.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public float[] mEntries = new float[0];
    public int mEntryCount;

    private int labelCount = 6;
    private boolean granularityEnabled;
    private float granularity = 1f;
    private boolean customMin;
    private boolean customMax;
    private float axisMinimum;
    private float axisMaximum;
    private boolean drawGridLines = true;
    private int gridColor = Color.GRAY;
    private boolean drawAxisLine = true;
    private int axisLineColor = Color.GRAY;
    private ValueFormatter valueFormatter = new ValueFormatter();

    public int getLabelCount() { return labelCount; }
    public void setLabelCount(int count) { labelCount = count; }

    public boolean isGranularityEnabled() { return granularityEnabled; }
    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }

    public float getGranularity() { return granularity; }
    public void setGranularity(float granularity) { this.granularity = granularity; }

    public float getAxisMinimum() { return axisMinimum; }
    /** Fixes the lower end of the axis, whatever the data. */
    public void setAxisMinimum(float min) { customMin = true; axisMinimum = min; }

    public float getAxisMaximum() { return axisMaximum; }
    /** Fixes the upper end of the axis, whatever the data. */
    public void setAxisMaximum(float max) { customMax = true; axisMaximum = max; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { gridColor = color; }

    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { axisLineColor = color; }

    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter == null ? new ValueFormatter() : formatter; }

    /** Takes the data's range for the ends that are not fixed. */
    public void calculate(float dataMin, float dataMax) {
        if (!customMin) axisMinimum = dataMin;
        if (!customMax) axisMaximum = dataMax;
    }
}
