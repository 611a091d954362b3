// Stand-in for MPAndroidChart (charting.charts.Chart), written from the app's calls: the view base
// of the line and pie charts: data, caption, legend, touch switch, highlights and the marker, and
// the "no data" text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class Chart<T extends ChartData> extends View {
    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private String noDataText = "No chart data available.";
    private float extraTopOffset;
    private float extraBottomOffset;
    private float extraLeftOffset;
    private float extraRightOffset;
    protected Highlight[] mIndicesToHighlight;
    private MarkerView marker;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
        invalidate();
    }

    /** Recomputes ranges after the data changed. */
    public abstract void notifyDataSetChanged();

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }

    public boolean isTouchEnabled() { return touchEnabled; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public boolean isHighlightPerTapEnabled() { return highlightPerTapEnabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTapEnabled = enabled; }

    public void setNoDataText(String text) { noDataText = text; }

    public float getExtraTopOffset() { return extraTopOffset; }
    /**
     * Offsets are kept in dp as given, and the getters return dp in this stub. MPAndroidChart
     * converts the value to pixels in each setter, so its getters return pixels.
     */
    public void setExtraTopOffset(float dp) { extraTopOffset = dp; }
    public float getExtraBottomOffset() { return extraBottomOffset; }
    public void setExtraBottomOffset(float dp) { extraBottomOffset = dp; }
    public float getExtraLeftOffset() { return extraLeftOffset; }
    public void setExtraLeftOffset(float dp) { extraLeftOffset = dp; }
    public float getExtraRightOffset() { return extraRightOffset; }
    public void setExtraRightOffset(float dp) { extraRightOffset = dp; }

    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public float getYMin() { return mData == null ? 0f : mData.getYMin(); }
    public float getYMax() { return mData == null ? 0f : mData.getYMax(); }

    /** The highlighted values, or null when nothing is highlighted. */
    public Highlight[] getHighlighted() { return mIndicesToHighlight; }

    /** Highlights {@code highlight}; null clears the highlight. */
    public void highlightValue(Highlight highlight) {
        mIndicesToHighlight = highlight == null ? null : new Highlight[] { highlight };
        invalidate();
    }

    public MarkerView getMarker() { return marker; }
    public void setMarker(MarkerView marker) { this.marker = marker; }

    protected boolean hasData() {
        // Data with no entries counts as no data here, so the no-data text is drawn.
        // MPAndroidChart shows that text only when the data is null.
        return mData != null && mData.getEntryCount() > 0;
    }

    /** Draws the "no data" text; true when there was nothing else to draw. */
    protected boolean drawNoData(Canvas canvas) {
        if (hasData()) return false;
        if (noDataText != null && !noDataText.isEmpty()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(Utils.convertDpToPixel(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
        }
        return true;
    }

    /** Draws the caption (bottom right) and the legend (bottom left) when they are enabled. */
    protected void drawDescriptionAndLegend(Canvas canvas, List<String> labels, List<Integer> colors) {
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(Utils.convertDpToPixel(description.getTextSize()));
            textPaint.setColor(description.getTextColor());
            textPaint.setTypeface(description.getTypeface());
            canvas.drawText(description.getText(), getWidth() - Utils.convertDpToPixel(5),
                    getHeight() - Utils.convertDpToPixel(5), textPaint);
        }
        if (legend.isEnabled()) {
            float size = Utils.convertDpToPixel(legend.getTextSize());
            float x = Utils.convertDpToPixel(5);
            float y = getHeight() - Utils.convertDpToPixel(5);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(size);
            textPaint.setTypeface(legend.getTypeface());
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i) == null || labels.get(i).isEmpty()) continue;
                textPaint.setColor(colors.get(i));
                canvas.drawRect(x, y - size, x + size, y, textPaint);
                x += size * 1.5f;
                textPaint.setColor(legend.getTextColor());
                canvas.drawText(labels.get(i), x, y, textPaint);
                x += textPaint.measureText(labels.get(i)) + size;
            }
        }
    }
}
