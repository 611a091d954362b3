// Stand-in for MPAndroidChart (charting.data.PieData), written from the app's calls: the data of a
// pie chart (one set).
package com.github.mikephil.charting.data;

public class PieData extends ChartData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    @Override
    public int getEntryCount() {
        return dataSet.getEntryCount();
    }

    /** The sum of the absolute slice values. */
    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry e : dataSet.getValues()) sum += Math.abs(e.getValue());
        return sum;
    }

    @Override
    public float getYMin() {
        return dataSet.getEntryCount() == 0 ? 0f : dataSet.getYMin();
    }

    @Override
    public float getYMax() {
        return dataSet.getEntryCount() == 0 ? 0f : dataSet.getYMax();
    }
}
