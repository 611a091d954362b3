/*
 * Card view that forces a fixed 4 : 5.5 width-to-height shape when measured. In landscape the
 * available height sets the width; otherwise the available width sets the height. Both sizes then
 * go to the parent measure as exact specs. A subclass can restore default measuring by overriding
 * aspectRatioEnabled.
 */
package com.selrono.controlapp.view.cards;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.view.SavantCardView;

public class AspectRatioCardView extends SavantCardView
{
    public static final float RATIO_WIDTH = 4f;
    public static final float RATIO_HEIGHT = 5.5f;

    public AspectRatioCardView(Context context) {
        super(context);
    }

    public AspectRatioCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // Overrides the parent's hook without calling it; below Lollipop it only turns off
        // corner-overlap prevention.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setPreventCornerOverlap(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(!aspectRatioEnabled()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int displayWidth = MeasureSpec.getSize(widthMeasureSpec);
        int displayHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Landscape: height 1100 px gives width 1100 * 4 / 5.5 = 800. Portrait: width 800 gives
        // height 1100. Spec modes are ignored and only sizes are used.
        if(Control.isLandscape()) {
            displayWidth = (int) (displayHeight * RATIO_WIDTH / RATIO_HEIGHT);
        } else {
            displayHeight = (int) (displayWidth * RATIO_HEIGHT / RATIO_WIDTH);
        }

        // Both specs become EXACTLY so the parent measures the card at the computed shape.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(displayHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean aspectRatioEnabled() {
        return true;
    }
}
