package com.selrono.elements.utillities;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

@SuppressWarnings("WeakerAccess")
public final class ScreenUtils {

    /**
     * Shared by every caller, so a click anywhere blocks all clicks for the next 500 ms.
     */
    private static long mLastClickTime = 0;

    /**
     * Consider multi click for simple click event handle issue.
     *
     * @return true if at least 500 milliseconds passed since the last allowed click
     */
    public static boolean clickAllowed(){
        long elapsed = SystemClock.elapsedRealtime();
        if(elapsed - mLastClickTime < 500){
            return false;
        }
        // The timestamp only moves forward on allowed clicks, so rapid repeated taps do not extend
        // the block.
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    private static float mScale = 0f;
    private static float getScale(Context context){
        // Cached once from the first non-null context. Before that, a null context yields 0, and
        // dpToPx then returns 0.
        if(mScale == 0 && context != null) {
            // 480 dpi gives a scale of 3.0, so 10dp becomes 30px.
            mScale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        }
        return mScale;
    }

    /**
     * This converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent Pixel equivalent to dp, depending on device density
     */
    public static float dpToPx(float dp, Context context) {
        return dp * getScale(context);
    }


    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static boolean isPointInsideView(float x, float y, View view) {
        Rect viewRect = new Rect();
        // The rect is in window-global coordinates, so x and y must be raw coordinates too. Edges
        // are excluded, and a view with no visible part never contains the point.
        return view.getGlobalVisibleRect(viewRect) &&
                (x > viewRect.left && x < viewRect.right &&
                        y > viewRect.top && y < viewRect.bottom);
    }
}
