// Stand-in for MPAndroidChart (charting.charts.LineChart), written from the app's calls: draws each
// data set as a line (optionally filled) over left-axis grid lines and x labels from its x axis
// renderer. Dragging pans when zoomed in (otherwise it moves the highlight), a pinch zooms the x
// axis, a tap highlights the nearest value and shows the marker there.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    /**
     * The right axis is calculated but never drawn in this stub. In MPAndroidChart it is enabled
     * and drawn by default.
     */
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Transformer transformer = new Transformer(mViewPortHandler);
    private XAxisRenderer xAxisRenderer = new XAxisRenderer(mViewPortHandler, xAxis, transformer);
    private boolean scaleXEnabled = true;
    /**
     * Stored but never read. A pinch here zooms only the x axis, where MPAndroidChart can also
     * zoom y while this is enabled.
     */
    private boolean scaleYEnabled = true;
    /** The right edge of the visible x window. */
    private float highestVisibleX = Float.NaN;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;
    private boolean scaling;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomX(detector.getScaleFactor(), detector.getFocusX());
                return true;
            }
        });
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }

    /**
     * The dependency is ignored and one transformer serves both axes. MPAndroidChart keeps a
     * separate transformer for each axis.
     */
    public Transformer getTransformer(YAxis.AxisDependency dependency) { return transformer; }

    public XAxisRenderer getRendererXAxis() { return xAxisRenderer; }
    public void setXAxisRenderer(XAxisRenderer renderer) { xAxisRenderer = renderer; }

    public boolean isScaleXEnabled() { return scaleXEnabled; }
    public void setScaleXEnabled(boolean enabled) { scaleXEnabled = enabled; }
    public boolean isScaleYEnabled() { return scaleYEnabled; }
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }

    public float getXChartMin() { return xAxis.getAxisMinimum(); }
    public float getXChartMax() { return xAxis.getAxisMaximum(); }
    public float getXRange() { return getXChartMax() - getXChartMin(); }
    public float getYChartMin() { return axisLeft.getAxisMinimum(); }
    public float getYChartMax() { return axisLeft.getAxisMaximum(); }

    private float visibleXRange() {
        return getXRange() / mViewPortHandler.getScaleX();
    }

    public float getHighestVisibleX() {
        clampViewport();
        return highestVisibleX;
    }

    public float getLowestVisibleX() {
        return getHighestVisibleX() - visibleXRange();
    }

    /** Keeps the visible window inside the x range. */
    private void clampViewport() {
        float max = getXChartMax();
        float min = getXChartMin();
        float visible = visibleXRange();
        if (Float.isNaN(highestVisibleX) || highestVisibleX > max || visible >= max - min) {
            highestVisibleX = max;
        } else if (highestVisibleX - visible < min) {
            highestVisibleX = Math.min(max, min + visible);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        xAxis.calculate(mData.getXMin(), mData.getXMax());
        // Both axes get the range of all data sets. MPAndroidChart gives each axis only the range
        // of the sets that depend on it.
        axisLeft.calculate(mData.getYMin(), mData.getYMax());
        axisRight.calculate(mData.getYMin(), mData.getYMax());
        clampViewport();
    }

    /** Puts the left edge of the visible window at {@code xValue} (as far as the range allows). */
    public void moveViewToX(float xValue) {
        highestVisibleX = xValue + visibleXRange();
        clampViewport();
        invalidate();
    }

    /** Zooms all the way out. */
    public void fitScreen() {
        mViewPortHandler.resetZoom();
        clampViewport();
        invalidate();
    }

    /** The widest x range that may be visible at once; zooming out stops there. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mViewPortHandler.setMinimumScaleX(getXRange() / maxXRange);
        clampViewport();
    }

    private void zoomX(float factor, float focusPixelX) {
        if (!scaleXEnabled || factor <= 0f) return;
        float focusValue = transformer.valueX(focusPixelX);
        float oldRange = visibleXRange();
        float fraction = oldRange == 0f ? 0f : (focusValue - getLowestVisibleX()) / oldRange;
        mViewPortHandler.setScaleX(mViewPortHandler.getScaleX() * factor);
        float newRange = visibleXRange();
        highestVisibleX = focusValue - fraction * newRange + newRange;
        clampViewport();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled() || !hasData()) return false;
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                scaling = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                scaling = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scaling || event.getPointerCount() > 1) return true;
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    if (mViewPortHandler.getScaleX() > 1f) {
                        float dx = event.getX() - lastX;
                        highestVisibleX -= dx / mViewPortHandler.getContentRect().width() * visibleXRange();
                        clampViewport();
                        invalidate();
                    } else {
                        highlightValue(findHighlight(event.getX(), event.getY()));
                    }
                }
                lastX = event.getX();
                return true;
            // A double tap counts as two taps here. MPAndroidChart zooms in on a double tap by
            // default.
            case MotionEvent.ACTION_UP:
                if (!dragging && !scaling && isHighlightPerTapEnabled()) {
                    Highlight h = findHighlight(event.getX(), event.getY());
                    Highlight[] current = getHighlighted();
                    boolean same = h != null && current != null && current.length == 1
                            && current[0].getX() == h.getX() && current[0].getDataSetIndex() == h.getDataSetIndex();
                    highlightValue(same ? null : h);
                }
                return true;
            default:
                return true;
        }
    }

    /** The highlightable value nearest to the touch point, or null. */
    private Highlight findHighlight(float px, float py) {
        prepareTransformer();
        // The nearest value is returned however far away it is. MPAndroidChart gives null past its
        // maximum highlight distance, 500 dp by default.
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) continue;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float dx = Math.abs(transformer.pixelX(e.getX()) - px);
                float dy = Math.abs(transformer.pixelY(e.getY()) - py);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    private void prepareTransformer() {
        float left = Utils.convertDpToPixel(getExtraLeftOffset() + 4);
        float right = getWidth() - Utils.convertDpToPixel(getExtraRightOffset() + 4);
        float top = Utils.convertDpToPixel(getExtraTopOffset() + 4);
        float bottom = getHeight() - Utils.convertDpToPixel(getExtraBottomOffset() + 4);
        textPaint.setTextSize(Utils.convertDpToPixel(axisLeft.getTextSize()));
        textPaint.setTypeface(axisLeft.getTypeface());
        if (axisLeft.isEnabled()) {
            float widest = 0f;
            for (float v : yLabelValues()) {
                widest = Math.max(widest, textPaint.measureText(axisLeft.getValueFormatter().getFormattedValue(v)));
            }
            left += widest + Utils.convertDpToPixel(6);
        }
        if (xAxis.isEnabled()) {
            float room = xAxisRenderer.getLabelHeight() + Utils.convertDpToPixel(6);
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom -= room; else top += room;
        }
        mViewPortHandler.setContent(left, top, right, bottom);
        transformer.setValueWindow(getLowestVisibleX(), getHighestVisibleX(), getYChartMin(), getYChartMax());
    }

    /** Values of the left axis labels: labelCount steps from the axis minimum to its maximum. */
    private List<Float> yLabelValues() {
        List<Float> values = new ArrayList<>();
        int count = Math.max(2, axisLeft.getLabelCount());
        float min = getYChartMin();
        float max = getYChartMax();
        // Labels fall at exact equal steps between minimum and maximum. MPAndroidChart rounds the
        // step to a significant value unless labels are forced.
        float step = (max - min) / (count - 1);
        if (axisLeft.isGranularityEnabled() && step < axisLeft.getGranularity()) step = axisLeft.getGranularity();
        if (step <= 0f || Float.isNaN(step) || Float.isInfinite(step)) return values;
        for (float v = min; v <= max + step * 1e-3f; v += step) values.add(v);
        return values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawNoData(canvas)) return;
        prepareTransformer();
        RectF content = mViewPortHandler.getContentRect();

        // left axis: grid lines and labels
        if (axisLeft.isEnabled()) {
            textPaint.setColor(axisLeft.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(Utils.convertDpToPixel(1));
            for (float v : yLabelValues()) {
                float y = transformer.pixelY(v);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    linePaint.setColor(axisLeft.getGridColor());
                    canvas.drawLine(content.left, y, content.right, y, linePaint);
                }
                canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(v),
                        content.left - Utils.convertDpToPixel(6), y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
            if (axisLeft.isDrawAxisLineEnabled()) {
                linePaint.setColor(axisLeft.getAxisLineColor());
                canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
            }
        }

        // x axis
        xAxisRenderer.computeAxis(getLowestVisibleX(), getHighestVisibleX());
        xAxisRenderer.renderGridLines(canvas);
        xAxisRenderer.renderAxisLine(canvas);
        xAxisRenderer.renderAxisLabels(canvas);

        // lines
        int save = canvas.save();
        canvas.clipRect(content);
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (ILineDataSet set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
            drawDataSet(canvas, set, content);
        }
        drawHighlights(canvas, content);
        canvas.restoreToCount(save);
        drawMarker(canvas);
        drawDescriptionAndLegend(canvas, labels, colors);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, RectF content) {
        if (set.getEntryCount() == 0) return;
        path.reset();
        // Points are always joined by straight segments. MPAndroidChart also honours a set's
        // stepped or cubic mode.
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            float x = transformer.pixelX(e.getX());
            float y = transformer.pixelY(e.getY());
            if (j == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        Drawable fill = set.getFillDrawable();
        // The fill is drawn only from a drawable and reaches the bottom of the content.
        // MPAndroidChart falls back to the set's fill colour and fills to the line its fill
        // formatter gives.
        if (set.isDrawFilledEnabled() && fill != null) {
            Path fillPath = new Path(path);
            fillPath.lineTo(transformer.pixelX(set.getEntryForIndex(set.getEntryCount() - 1).getX()), content.bottom);
            fillPath.lineTo(transformer.pixelX(set.getEntryForIndex(0).getX()), content.bottom);
            fillPath.close();
            int save = canvas.save();
            canvas.clipPath(fillPath);
            fill.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
            fill.draw(canvas);
            canvas.restoreToCount(save);
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        // Values are never written beside the points. MPAndroidChart draws them by default.
        canvas.drawPath(path, linePaint);
        if (set.isDrawCirclesEnabled()) {
            linePaint.setStyle(Paint.Style.FILL);
            // The radius is fixed at 4 dp. MPAndroidChart uses each set's own circle radius.
            float radius = Utils.convertDpToPixel(4);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                canvas.drawCircle(transformer.pixelX(e.getX()), transformer.pixelY(e.getY()), radius, linePaint);
            }
        }
    }

    private void drawHighlights(Canvas canvas, RectF content) {
        Highlight[] highlights = getHighlighted();
        if (highlights == null) return;
        for (Highlight h : highlights) {
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getHighLightColor());
            linePaint.setStrokeWidth(Utils.convertDpToPixel(set.getHighlightLineWidth()));
            // The vertical line is always drawn. MPAndroidChart draws it only while the set's
            // vertical highlight indicator is enabled.
            float x = transformer.pixelX(h.getX());
            canvas.drawLine(x, content.top, x, content.bottom, linePaint);
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                float y = transformer.pixelY(h.getY());
                canvas.drawLine(content.left, y, content.right, y, linePaint);
            }
        }
    }

    private void drawMarker(Canvas canvas) {
        Highlight[] highlights = getHighlighted();
        if (getMarker() == null || highlights == null) return;
        for (Highlight h : highlights) {
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (set == null) continue;
            Entry entry = null;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e.getX() == h.getX()) { entry = e; break; }
            }
            if (entry == null) continue;
            float x = transformer.pixelX(entry.getX());
            if (x < mViewPortHandler.getContentRect().left || x > mViewPortHandler.getContentRect().right) continue;
            getMarker().refreshContent(entry, h);
            getMarker().draw(canvas, x, transformer.pixelY(entry.getY()));
        }
    }
}
