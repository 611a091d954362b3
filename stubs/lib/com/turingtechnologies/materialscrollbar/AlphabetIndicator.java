// Stand-in for Material ScrollBar (com.turingtechnologies.materialscrollbar), written from the
// app's calls: the bubble that shows the current row's letter beside the scroll bar's handle while
// it is dragged.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class AlphabetIndicator extends View {
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public AlphabetIndicator(Context context) {
        super(context);
        bubblePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, getResources().getDisplayMetrics()));
        setVisibility(INVISIBLE);
    }

    int size() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
    }

    void setBubbleColor(int color) {
        bubblePaint.setColor(color);
        invalidate();
    }

    void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    void setText(Character character) {
        text = character == null ? "" : String.valueOf(character);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, bubblePaint);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
