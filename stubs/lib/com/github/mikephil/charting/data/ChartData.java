// Stand-in for MPAndroidChart (charting.data.ChartData), written from the app's calls: what every
// chart's data offers.
package com.github.mikephil.charting.data;

public abstract class ChartData {
    public abstract float getYMin();
    public abstract float getYMax();
    public abstract int getEntryCount();
}
