package com.selrono.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that turns a fling into the direction it mostly went. Override
 * {@link #onSwipe(Direction)} and return true when the swipe was handled.
 */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public enum Direction {
        UP,
        DOWN,
        LEFT,
        RIGHT;

        /**
         * Angle in degrees, counter-clockwise from the positive x axis (0 is right, 90 is up).
         */
        static Direction fromAngle(double angle) {
            if (angle >= 45 && angle < 135) {
                return UP;
            } else if (angle >= 135 && angle < 225) {
                return LEFT;
            } else if (angle >= 225 && angle < 315) {
                return DOWN;
            }
            return RIGHT;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        // Screen y grows downwards, so it is flipped to get the usual angle.
        double angle = Math.toDegrees(Math.atan2(e1.getY() - e2.getY(), e2.getX() - e1.getX()));
        if (angle < 0) {
            angle += 360;
        }
        return onSwipe(Direction.fromAngle(angle));
    }

    public boolean onSwipe(Direction direction) {
        return false;
    }
}
