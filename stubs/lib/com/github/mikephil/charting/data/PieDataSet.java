// Stand-in for MPAndroidChart (charting.data.PieDataSet), written from the app's calls: the slices
// of the pie chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }
}
