/*
 * Keeps two child views, one per state, and shows only the one for the current state; every setter
 * of content or state ends in applyState, which either swaps visibility at once or fades the old
 * content out and then the new one in. Both contents carry RelativeLayout rules that pin them to
 * the chosen parent edge and center them vertically, so a change of content changes the width from
 * that edge. Either content may be null, and then that state shows nothing.
 */
package com.selrono.uielements.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Shows either a small "shrinked" content (such as an icon) or a wider "expanded" content (such
 * as a row of controls), both anchored at the start position, so the view grows sideways from that
 * edge. Animated changes fade the old content out, then the new one in.
 */
public class HorizontalExpandableView extends RelativeLayout {

    public enum State {
        EXPANDED,
        SHRINKED
    }

    public enum StartPosition {
        LEFT,
        RIGHT
    }

    private static final int DEFAULT_DURATION = 150;

    private View mShrinkedContent;
    private View mExpandedContent;
    private StartPosition mStartPosition = StartPosition.LEFT;
    private State mState = State.SHRINKED;
    private int mHideDuration = DEFAULT_DURATION;
    private int mShowDuration = DEFAULT_DURATION;

    public HorizontalExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShrinkedContentView(View view) {
        // Replacing content reapplies the current state without animation, so the new view starts
        // visible or gone to match it.
        mShrinkedContent = replaceContent(mShrinkedContent, view);
        applyState(false);
    }

    public void setExpandedContent(View view) {
        mExpandedContent = replaceContent(mExpandedContent, view);
        applyState(false);
    }

    public void setStartPosition(StartPosition position) {
        mStartPosition = position;
        // Both contents are re-anchored because each carries its own layout params.
        anchor(mShrinkedContent);
        anchor(mExpandedContent);
        requestLayout();
    }

    /**
     * @param hideDuration fade-out time of the content being replaced, in ms
     * @param showDuration fade-in time of the new content, in ms
     */
    public void setAnimationDuration(int hideDuration, int showDuration) {
        mHideDuration = hideDuration;
        mShowDuration = showDuration;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state, boolean animate) {
        if (mState == state) {
            // Even with no change, the state is applied again without animation, which cancels any
            // running fade and leaves the final look.
            applyState(false);
            return;
        }
        mState = state;
        applyState(animate);
    }

    private void applyState(boolean animate) {
        View shown = mState == State.EXPANDED ? mExpandedContent : mShrinkedContent;
        View hidden = mState == State.EXPANDED ? mShrinkedContent : mExpandedContent;

        if (!animate) {
            if (hidden != null) {
                hidden.animate().cancel();
                hidden.setVisibility(GONE);
            }
            if (shown != null) {
                shown.animate().cancel();
                shown.setAlpha(1f);
                shown.setVisibility(VISIBLE);
            }
            return;
        }

        // Runs after the old content has faded out, or at once when it was not visible; the new
        // content starts at alpha 0 and rises to 1 over the show duration.
        final Runnable showNew = () -> {
            if (hidden != null) {
                hidden.setVisibility(GONE);
            }
            if (shown != null) {
                shown.setAlpha(0f);
                shown.setVisibility(VISIBLE);
                shown.animate().alpha(1f).setDuration(mShowDuration).start();
            }
        };
        if (hidden != null && hidden.getVisibility() == VISIBLE) {
            // withEndAction runs only if the fade ends normally, so an applyState(false) that
            // cancels it stops the chain before showNew.
            hidden.animate().alpha(0f).setDuration(mHideDuration).withEndAction(showNew).start();
        } else {
            showNew.run();
        }
    }

    private View replaceContent(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Existing params are copied into RelativeLayout params so rules can be added; without
            // any, the view wraps its width and fills the height.
            LayoutParams layoutParams = params != null
                    ? new LayoutParams(params)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addView(view, layoutParams);
            anchor(view);
        }
        return view;
    }

    private void anchor(View view) {
        if (view == null) {
            return;
        }
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        // Both alignments are cleared first, otherwise a view switched from left to right would
        // hold two conflicting rules.
        params.removeRule(ALIGN_PARENT_LEFT);
        params.removeRule(ALIGN_PARENT_RIGHT);
        params.addRule(mStartPosition == StartPosition.LEFT ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        view.setLayoutParams(params);
    }
}
