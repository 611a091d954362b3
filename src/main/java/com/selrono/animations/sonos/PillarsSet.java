/*
 * Owns a fixed list of pillars and forwards drawing, layout and pause/resume to each in list
 * order. The pillars are created only in the constructor, so a different count needs a new set.
 */
package com.selrono.animations.sonos;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

class PillarsSet {
    private List<Pillar> mPillars;
    private boolean mStarted;

    public PillarsSet(int pillarsCount) {
        int existingPillars = 0;
        mPillars = new ArrayList<Pillar>(pillarsCount);
        while (existingPillars < pillarsCount) {
            mPillars.add(new Pillar());
            existingPillars++;
        }
    }

    void draw(Canvas canvas, Paint paint) {
        for (Pillar pillar : mPillars) {
            pillar.draw(canvas, paint);
        }
    }

    /**
     * Pillar i is placed at startOffset + i*step, from left to right.
     */
    void setupGeometry(int startOffset, int step) {
        int startPosition = startOffset;
        int pillarOffset = 0;

        for (Pillar pillar : mPillars) {
            pillar.setPositionX(startPosition + pillarOffset);
            pillarOffset += step;
        }
    }

    void startIfNeed(boolean shouldPause) {
        // The flag ensures a single start across repeated size changes. With shouldPause set, each
        // pillar is started and then immediately frozen at its first height.
        if (!mStarted) {
            mStarted = true;
            for (Pillar pillar : mPillars) {
                pillar.start();
                if (shouldPause) {
                    pillar.pause();
                }
            }
        }
    }

    void resume() {
        for (Pillar pillar : mPillars) {
            pillar.resume();
        }
    }

    void pause() {
        for (Pillar pillar : mPillars) {
            pillar.pause();
        }
    }
}
