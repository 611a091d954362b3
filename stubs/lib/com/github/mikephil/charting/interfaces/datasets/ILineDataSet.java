// Stand-in for MPAndroidChart (charting.interfaces.datasets.ILineDataSet), written from the app's
// calls: what the line chart reads from each of its data sets.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    String getLabel();
    int getEntryCount();
    Entry getEntryForIndex(int index);
    int getColor();
    float getLineWidth();
    boolean isDrawCirclesEnabled();
    boolean isDrawCircleHoleEnabled();
    boolean isDrawValuesEnabled();
    boolean isDrawFilledEnabled();
    Drawable getFillDrawable();
    boolean isHighlightEnabled();
    int getHighLightColor();
    float getHighlightLineWidth();
    boolean isHorizontalHighlightIndicatorEnabled();
    float getYMin();
    float getYMax();
    float getXMin();
    float getXMax();
}
