/*
 * Animates RecyclerView rows for the now-playing list. Added rows slide up from just below the
 * screen's bottom edge while fading in, and removed rows slide down past it while fading out.
 * Moves and changes return false, so RecyclerView applies them without animation, and change
 * animations are disabled. Each add or remove animation starts at once inside animateAdd or
 * animateRemove instead of waiting for runPendingAnimations. isRunning reports false, and the
 * endAnimation methods do nothing.
 */
package com.selrono.controlapp.nowplaying;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class NowPlayingItemAnimator extends SimpleItemAnimator {

    /**
     * The length of the add and remove animations in milliseconds. NowPlayingHandler scales it for
     * its finish delay (×1.1) and its animator setup delay (×1.3).
     */
    public static int DURATION = 300;

    /**
     * A factor of 2.0 gives a stronger ease than the default 1.0. Removals accelerate away, and
     * additions decelerate into place.
     */
    private AccelerateInterpolator mAccelerateInterpolator = new AccelerateInterpolator(2.0f);
    private DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator(2.0f);

    public NowPlayingItemAnimator() {
        super();
        setSupportsChangeAnimations(false);
    }

    @Override
    public void runPendingAnimations() {

    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void endAnimation(final RecyclerView.ViewHolder holder) {
    }

    @Override
    public void endAnimations() {

    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final Display display = ((WindowManager) holder.itemView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point point = new Point();
        display.getSize(point);

        final int[] location = new int[2];
        holder.itemView.getLocationOnScreen(location);
        // The offset is the row height plus the screen height minus the row's on-screen top, which
        // puts the row's top just below the screen. For example, a 200 px row at y 1500 on a 1920
        // px screen gets 200 + 1920 - 1500 = 620, so its top starts at 2120.
        ViewCompat.setTranslationY(holder.itemView, (float) (holder.itemView.getHeight() + point.y - location[1]));
        ViewCompat.setAlpha(holder.itemView, 0.0f);
        ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(holder.itemView);
        animatorCompat.translationY(0.0f);
        animatorCompat.alpha(1.0f);
        animatorCompat.setDuration(DURATION);
        animatorCompat.setInterpolator(mDecelerateInterpolator);
        animatorCompat.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {

            }

            @Override
            public void onAnimationEnd(View view) {
                // RecyclerView learns that the add is done only from onAnimationEnd. A cancel
                // dispatches nothing.
                dispatchAddFinished(holder);
            }

            @Override
            public void onAnimationCancel(View view) {

            }
        });
        animatorCompat.setStartDelay(0);
        animatorCompat.start();
        return true;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        final Display display = ((WindowManager) holder.itemView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point point = new Point();
        display.getSize(point);

        final int[] location = new int[2];
        holder.itemView.getLocationOnScreen(location);
        ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(holder.itemView);
        // The removed row travels the same distance as an added row, from its place to just below
        // the screen's bottom edge.
        animatorCompat.translationY((float) (holder.itemView.getHeight() + point.y - location[1]));
        animatorCompat.alpha(0.0f);
        animatorCompat.setDuration(DURATION);
        animatorCompat.setInterpolator(mAccelerateInterpolator);
        animatorCompat.setListener(new ViewPropertyAnimatorListener() {
            @Override public void onAnimationStart(View view) {}

            @Override
            public void onAnimationEnd(View view) {
                dispatchRemoveFinished(holder);
            }
            @Override public void onAnimationCancel(View view) {}
        });
        animatorCompat.setStartDelay(0);
        animatorCompat.start();
        return true;
    }

    @Override
    public boolean animateMove(final RecyclerView.ViewHolder holder, final int fromX, final int fromY, final int toX, final int toY) {
        // Returning false means no move animation was scheduled, so the row is shown at its new
        // position straight away.
        return false;
    }

    @Override
    public boolean animateChange(final RecyclerView.ViewHolder oldHolder, final RecyclerView.ViewHolder newHolder, final int fromLeft, final int fromTop, final int toLeft, final int toTop) {
        return false;
    }
}
