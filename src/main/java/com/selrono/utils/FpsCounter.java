/*
 * Estimates frames per second from the timestamps of up to the last 100 count() calls and draws
 * the estimate as bold centred text. onSizeChanged() must run before countAndDraw(), since it sets
 * the text position.
 */
package com.selrono.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.LinkedList;

public class FpsCounter {
    private PointF mFPSPos;
    private Paint mFPSPaint = new Paint();
    /**
     * Seeded with the construction time so the first count() has a start point.
     */
    private LinkedList<Long> mTimes = new LinkedList<Long>() {
        {
            add(System.currentTimeMillis());
        }
    };

    public int count() {
        double ms = System.currentTimeMillis();
        // Example: if the window spans 4 s and holds 100 stamps, 100 / 4 = 25 fps.
        double fpsTime = (ms - mTimes.getFirst()) / 1000.0;

        mTimes.addLast((long) ms);
        if (mTimes.size() > 100) {
            mTimes.removeFirst();
        }

        if (fpsTime > 0) {
            return (int) Math.round(mTimes.size() / fpsTime);
        } else {
            return 0;
        }
    }

    public void onSizeChanged(Context ctx, int width, int height){
        mFPSPos = new PointF(width / 2f, height / 2f);
        mFPSPaint.setColor(Color.BLACK);
        mFPSPaint.setTextAlign(Paint.Align.CENTER);
        mFPSPaint.setFakeBoldText(true);
        float scale = ctx.getResources().getDisplayMetrics().density;
        // 22 is multiplied by screen density, so the text keeps its physical size.
        mFPSPaint.setTextSize(22 * scale);
    }

    public void countAndDraw(Canvas c) {
        c.drawText("FPS: " + count(), mFPSPos.x, mFPSPos.y, mFPSPaint);
    }
}
