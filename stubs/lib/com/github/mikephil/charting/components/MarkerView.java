// Stand-in for MPAndroidChart (charting.components.MarkerView), written from the app's calls: a
// layout drawn next to the highlighted value. Subclasses fill it in refreshContent and place it
// with getOffsetForDrawingAtPoint.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {
    private Chart<?> chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    public Chart<?> getChartView() {
        return chartView;
    }

    public void setChartView(Chart<?> chart) {
        chartView = chart;
    }

    /** Called before each draw with the highlighted entry; measures the marker for its content. */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    /** Where the marker's top left goes relative to the value point; the default centres it above. */
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        return MPPointF.getInstance(-getWidth() / 2f, -getHeight());
    }

    /** Draws the marker for the value at ({@code posX}, {@code posY}) onto the chart's canvas. */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        measureAndLayout();
        int save = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(save);
    }

    private void measureAndLayout() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
