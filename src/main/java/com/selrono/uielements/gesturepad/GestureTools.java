package com.selrono.uielements.gesturepad;

/**
 * Geometry helpers for GesturePad touch positions.
 */
public class GestureTools {

    /**
     * Point used for setting and retrieving the X, Y point of the last user action
     */
    public static class Point {

        public float X = 0;
        public float Y = 0;

        /**
         * Used for setting the X, Y points of the view
         *
         * @param x  x point
         * @param y  y point
         */
        public void set(float x, float y) {
            X = x;
            Y = y;
        }

        /**
         * Checks whether this point lies in the given region relative to the check point
         *
         * @param regionToCheck  region inside the GesturePad
         * @param checkPoint  coordinates to check against
         * @return whether this point lies in the region
         */
        public Boolean isPointInRegion(GesturePad.Region regionToCheck, Point checkPoint) {
            // Compares this point against another point, usually the pad center.
            return isPointInRegion(regionToCheck, checkPoint.X, checkPoint.Y);
        }

        /**
         * Checks whether this point lies in the given region relative to the given coordinates
         *
         * @param regionToCheck  region inside the GesturePad
         * @param x  x-coordinate to check against
         * @param y  y-coordinate to check against
         * @return whether this point lies in the region
         */
        public Boolean isPointInRegion(GesturePad.Region regionToCheck, float x, float y) {
            // Screen Y grows downward, so SOUTH means this Y is greater than the reference. With a
            // center y of 150, a Y of 200 is south. A point equal on that axis belongs to no side.
            // CENTER always matches and NONE never does.
            boolean returnCode = false;

            switch (regionToCheck) {
                case SOUTH:
                    returnCode = ((Y - y) > 0);
                    break;
                case NORTH:
                    returnCode = ((y - Y) > 0);
                    break;
                case EAST:
                    returnCode = ((X - x) > 0);
                    break;
                case WEST:
                    returnCode = ((x - X) > 0);
                    break;
                case CENTER:
                    returnCode = true;
                    break;
            }

            return returnCode;
        }

        @Override
        public String toString() {
            return "Point X: " + X + " Point Y: " + Y;
        }
    }
}
