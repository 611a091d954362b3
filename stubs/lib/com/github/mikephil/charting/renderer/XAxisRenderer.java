// Stand-in for MPAndroidChart (charting.renderer.XAxisRenderer), written from the app's calls:
// works out the x labels for the visible range (computeAxisValues, which subclasses replace) and
// draws labels, grid lines and the axis line.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Turns the visible x range into evenly spaced label values, stores them on the axis and measures
 * them. It then draws the labels, grid lines and axis line from those values through the
 * transformer, skipping any that fall outside the content area. For example, a range of 0..100
 * with 6 labels gives 100/6 ≈ 16.7, which rounds to 20, so the labels are 0, 20, …, 100. Unlike
 * MPAndroidChart, computeAxis takes no inverted flag and never forces the exact label count.
 */
public class XAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mAxis;
    protected final Transformer mTrans;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int labelHeight;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mAxis = xAxis;
        mTrans = trans;
        labelPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /** Works out the labels for the visible range {@code min}..{@code max}. */
    public void computeAxis(float min, float max) {
        computeAxisValues(min, max);
    }

    /** Evenly spaced labels, at most labelCount of them, no closer than the granularity when it is on. */
    protected void computeAxisValues(float min, float max) {
        int count = mAxis.getLabelCount();
        double range = Math.abs(max - min);
        if (count <= 0 || range == 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            mAxis.mEntries = new float[0];
            mAxis.mEntryCount = 0;
            return;
        }
        double interval = Utils.roundToNextSignificant(range / count);
        if (mAxis.isGranularityEnabled() && interval < mAxis.getGranularity()) interval = mAxis.getGranularity();
        if (interval <= 0) interval = range;
        double first = Math.ceil(min / interval) * interval;
        int n = 0;
        for (double v = first; v <= max + interval * 1e-6; v += interval) n++;
        float[] entries = new float[n];
        for (int i = 0; i < n; i++) entries[i] = (float) (first + i * interval);
        mAxis.mEntries = entries;
        mAxis.mEntryCount = n;
        computeSize();
    }

    /** Measures the current labels; the chart keeps this much room under its content. */
    protected void computeSize() {
        applyTextStyle();
        Rect bounds = new Rect();
        int height = 0;
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            String label = mAxis.getValueFormatter().getFormattedValue(mAxis.mEntries[i]);
            labelPaint.getTextBounds(label, 0, label.length(), bounds);
            height = Math.max(height, bounds.height());
        }
        labelHeight = height;
    }

    public int getLabelHeight() {
        if (labelHeight == 0) {
            applyTextStyle();
            Paint.FontMetrics fm = labelPaint.getFontMetrics();
            labelHeight = (int) Math.ceil(fm.descent - fm.ascent);
        }
        return labelHeight;
    }

    private void applyTextStyle() {
        labelPaint.setTextSize(Utils.convertDpToPixel(mAxis.getTextSize()));
        labelPaint.setColor(mAxis.getTextColor());
        labelPaint.setTypeface(mAxis.getTypeface());
    }

    public void renderAxisLabels(Canvas canvas) {
        if (!mAxis.isEnabled()) return;
        applyTextStyle();
        RectF content = mViewPortHandler.getContentRect();
        boolean bottom = mAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float y = bottom ? content.bottom + Utils.convertDpToPixel(4) - labelPaint.ascent()
                : content.top - Utils.convertDpToPixel(4) - labelPaint.descent();
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            float x = mTrans.pixelX(mAxis.mEntries[i]);
            if (x < content.left - 1 || x > content.right + 1) continue;
            canvas.drawText(mAxis.getValueFormatter().getFormattedValue(mAxis.mEntries[i]), x, y, labelPaint);
        }
    }

    public void renderGridLines(Canvas canvas) {
        if (!mAxis.isEnabled() || !mAxis.isDrawGridLinesEnabled()) return;
        RectF content = mViewPortHandler.getContentRect();
        linePaint.setColor(mAxis.getGridColor());
        linePaint.setStrokeWidth(Utils.convertDpToPixel(1));
        for (int i = 0; i < mAxis.mEntryCount; i++) {
            float x = mTrans.pixelX(mAxis.mEntries[i]);
            if (x >= content.left && x <= content.right) canvas.drawLine(x, content.top, x, content.bottom, linePaint);
        }
    }

    public void renderAxisLine(Canvas canvas) {
        if (!mAxis.isEnabled() || !mAxis.isDrawAxisLineEnabled()) return;
        RectF content = mViewPortHandler.getContentRect();
        linePaint.setColor(mAxis.getAxisLineColor());
        linePaint.setStrokeWidth(Utils.convertDpToPixel(1));
        float y = mAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
        canvas.drawLine(content.left, y, content.right, y, linePaint);
    }
}
