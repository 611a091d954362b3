// Stand-in for MPAndroidChart (charting.charts.PieChart), written from the app's calls: draws the
// slices as a ring round a hole (hole and "transparent circle" radii in percent of the radius),
// starting at the rotation angle; a tap highlights a slice when per-tap highlighting is on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private boolean usePercentValues;
    private float rotationAngle = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF outer = new RectF();
    private final RectF inner = new RectF();
    private final DecimalFormat valueFormat = new DecimalFormat("#,##0.#");

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHoleColor(int color) { holeColor = color; }

    public float getHoleRadius() { return holeRadius; }
    public void setHoleRadius(float percent) { holeRadius = percent; }

    public float getTransparentCircleRadius() { return transparentCircleRadius; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }

    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }
    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }

    public float getRotationAngle() { return rotationAngle; }
    public void setRotationAngle(float angle) { rotationAngle = angle; }

    /**
     * Empty in this stub, unlike MPAndroidChart, whose PieChart recomputes its legend, offsets and
     * slice angles when this is called.
     */
    @Override
    public void notifyDataSetChanged() {
        // Slices are worked out from the current values on every draw.
    }

    private float radius() {
        return Math.max(0f, Math.min(getWidth(), getHeight()) / 2f - Utils.convertDpToPixel(4));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawNoData(canvas)) return;
        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        float holeR = r * holeRadius / 100f;
        Highlight[] highlights = getHighlighted();
        // Only the first highlight is drawn here, whereas MPAndroidChart draws every highlighted
        // slice.
        int highlighted = highlights == null ? -1 : (int) highlights[0].getX();

        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount() && sum > 0f; i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / sum * 360f;
            if (sweep > 0f) {
                // A highlighted slice moves out by a fixed 4 dp here, where MPAndroidChart uses
                // the data set's selection shift, which defaults to 18 dp.
                float out = i == highlighted ? r + Utils.convertDpToPixel(4) : r;
                paint.setColor(set.getColor(i));
                ring(cx, cy, out, holeR, angle, sweep);
                canvas.drawPath(path, paint);
            }
            angle += sweep;
        }

        float circleR = r * transparentCircleRadius / 100f;
        if (circleR > holeR) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            ring(cx, cy, Math.min(circleR, r), holeR, 0f, 360f);
            canvas.drawPath(path, paint);
            paint.setAlpha(255);
        }
        if (Color.alpha(holeColor) > 0 && holeR > 0f) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeR, paint);
        }

        if (set.isDrawValuesEnabled() && sum > 0f) drawValues(canvas, set, sum, cx, cy, (r + holeR) / 2f);

        // The legend gets a single entry for the whole set here, where MPAndroidChart's pie legend
        // lists each slice's label with its own colour.
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        labels.add(set.getLabel());
        colors.add(set.getColor());
        drawDescriptionAndLegend(canvas, labels, colors);
    }

    private void drawValues(Canvas canvas, PieDataSet set, float sum, float cx, float cy, float textRadius) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(Utils.convertDpToPixel(12));
        textPaint.setColor(Color.WHITE);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getValue()) / sum * 360f;
            if (sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                String text = usePercentValues ? valueFormat.format(Math.abs(e.getValue()) / sum * 100f) + " %"
                        : valueFormat.format(e.getValue());
                canvas.drawText(text, cx + (float) Math.cos(mid) * textRadius, cy + (float) Math.sin(mid) * textRadius, textPaint);
            }
            angle += sweep;
        }
    }

    /** Sets {@code path} to the ring segment between the two radii. */
    private void ring(float cx, float cy, float outerR, float innerR, float start, float sweep) {
        path.reset();
        outer.set(cx - outerR, cy - outerR, cx + outerR, cy + outerR);
        inner.set(cx - innerR, cy - innerR, cx + innerR, cy + innerR);
        if (sweep >= 360f) {
            path.addCircle(cx, cy, outerR, Path.Direction.CW);
            if (innerR > 0f) path.addCircle(cx, cy, innerR, Path.Direction.CCW);
            return;
        }
        path.arcTo(outer, start, sweep);
        if (innerR > 0f) path.arcTo(inner, start + sweep, -sweep); else path.lineTo(cx, cy);
        path.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled in this stub; MPAndroidChart's pie chart also turns with a drag,
        // since rotation is on by default there.
        if (!isTouchEnabled() || !hasData() || !isHighlightPerTapEnabled()) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            highlightValue(sliceAt(event.getX(), event.getY()));
        }
        return true;
    }

    private Highlight sliceAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        double distance = Math.hypot(dx, dy);
        float r = radius();
        if (distance > r || distance < r * holeRadius / 100f) return null;
        float touchAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float relative = ((touchAngle - rotationAngle) % 360f + 360f) % 360f;
        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        float angle = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            angle += Math.abs(set.getEntryForIndex(i).getValue()) / sum * 360f;
            if (relative < angle) return new Highlight(i, set.getEntryForIndex(i).getValue(), 0);
        }
        return null;
    }
}
