/*
 * Lays out four direction buttons inside an inner container and switches that container between a
 * shrunk and an expanded size, either at once or by animating layout params frame by frame. Sizes,
 * paddings and the Origin placement are stored by setters but only applied once the first
 * onSizeChanged marks the view ready, takes the view's own size as the expanded pad size and
 * reapplies origin and state. Each button's last applied size and paddings live in its tag, which
 * later animations read as their start values. Shrunk, the view takes every touch and reports a
 * pad click; expanded, the buttons get touches first.
 */
package com.selrono.uielements.security;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.selrono.elements.utillities.ScreenUtils;
import com.selrono.savantelements.R;
import com.selrono.uielements.views.controls.SavantEventListener;
import com.selrono.uielements.views.controls.SavantImageButton;

public class SecurityExpandableDirectionPad extends RelativeLayout {

    /**
     * SHRINKED applies the min pad, button and padding values; EXPANDED applies the max ones.
     */
    public enum State
    {
        SHRINKED,
        EXPANDED
    }

    /**
     * Chooses which RelativeLayout alignment rules place the inner pad within this view; CENTER is
     * also the fallback in setOrigin.
     */
    public enum Origin
    {
        LEFT,
        TOP_LEFT,
        TOP,
        TOP_RIGHT,
        RIGHT,
        BOTTOM_RIGHT,
        BOTTOM,
        BOTTOM_LEFT,
        CENTER
    }

    private RelativeLayout mPad;
    private SavantImageButton mUpButton;
    private SavantImageButton mDownButton;
    private SavantImageButton mLeftButton;
    private SavantImageButton mRightButton;

    private Drawable mBackgroundDrawable;

    /**
     * Starts EXPANDED, so the first size change shows the full pad unless setState ran earlier.
     */
    private State mState = State.EXPANDED;
    private Origin mOrigin = Origin.TOP_LEFT;

    private PadEventListener mListener;

    /**
     * Set by a down event this view accepts and cleared on up or cancel; a click is reported only
     * while it is set.
     */
    private boolean isPressed;

    /**
     * These values feed layout params and view padding, so they are pixels; all start at zero, so
     * shrinking before setPadMinSize has been called sizes the pad 0 by 0.
     */
    private int mButtonMinSize;
    private int mButtonMaxSize;
    private int mButtonMinPadding;
    private int mButtonMaxPadding;
    private int mButtonTouchPadding;

    /**
     * The max pair is overwritten from the view's own size on every onSizeChanged; the min pair
     * only comes from setPadMinSize.
     */
    private int mPadMinWidth;
    private int mPadMinHeight;
    private int mPadMaxWidth;
    private int mPadMaxHeight;

    /**
     * Animation length in milliseconds, read each time an animation starts.
     */
    private int mDuration = 1000;

    /**
     * False until the first onSizeChanged; before that setOrigin and setState only store their
     * values.
     */
    private boolean isViewInitialized;

    public SecurityExpandableDirectionPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rootView = (RelativeLayout)factory.inflate(R.layout.security_directional_buttons, this, true);
        mPad = rootView.findViewById(R.id.buttons_container);
        mUpButton = rootView.findViewById(R.id.up_button);
        mDownButton = rootView.findViewById(R.id.down_button);
        mLeftButton = rootView.findViewById(R.id.left_button);
        mRightButton = rootView.findViewById(R.id.right_button);

        // A background given before init ran, such as one the superclass constructor passes
        // through the overridden setBackground while mPad is still null, was held in
        // mBackgroundDrawable and is moved onto the pad here.
        mPad.setBackground(mBackgroundDrawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled pad reports no click and leaves the event to the default RelativeLayout
        // handling.
        if (!isEnabled())
            return super.onTouchEvent(event);

        if (mState == State.SHRINKED) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float x = event.getRawX();
                    float y = event.getRawY();

                    // This view keeps its expanded size while shrunk, so only downs whose raw
                    // screen point falls inside the smaller pad are accepted; others fall through
                    // to super.
                    if (ScreenUtils.isPointInsideView(x, y, mPad))
                    {
                        isPressed = true;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel share this branch, but only a press ended by up reports a
                    // click.
                    if (event.getAction() == MotionEvent.ACTION_UP && isPressed && mListener != null)
                        mListener.onDirectionPadClicked(this);

                    isPressed = false;
                    return true;
            }
        } else {
            // Expanded, the buttons are offered touches first, so this branch only sees downs no
            // button consumed, and any such down counts.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isPressed = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (event.getAction() == MotionEvent.ACTION_UP && isPressed && mListener != null)
                        mListener.onDirectionPadClicked(this);

                    isPressed = false;
                    return true;
            }
        }

        // Other actions, such as moves, and shrunk downs outside the pad use the default handling.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Returning true while disabled keeps every touch away from the buttons; onTouchEvent then
        // defers to super.
        if (!isEnabled())
            return true;

        // Shrunk, the whole gesture is taken from the buttons and run through onTouchEvent here,
        // so the small pad behaves as one tap target.
        if (mState == State.SHRINKED)
        {
            onTouchEvent(ev);
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Marking the view ready first lets setOrigin and setState below actually change layout
        // params.
        isViewInitialized = true;

        // The view's own size becomes the expanded pad size, replacing any value from
        // setPadMaxSize on each size change.
        mPadMaxWidth = w;
        mPadMaxHeight = h;
        // Rules go on first, then sizes; the state is applied without animation because the layout
        // has just changed.
        setOrigin(mOrigin);
        setState(mState, false);
    }

    public void setLeftButtonVisibility(boolean show) {
        setButtonVisibility(mLeftButton, show);
    }

    public void setRightButtonVisibility(boolean show) {
        setButtonVisibility(mRightButton, show);
    }

    public void setDownButtonVisibility(boolean show) {
        setButtonVisibility(mDownButton, show);
    }

    public void setUpButtonVisibility(boolean show) {
        setButtonVisibility(mUpButton, show);
    }

    /**
     * These getters return the live buttons; size, padding and tag changed on them are overwritten
     * by the next setState or size change.
     */
    public SavantImageButton getUpButton() {
        return mUpButton;
    }

    public SavantImageButton getDownButton() {
        return mDownButton;
    }

    public SavantImageButton getLeftButton() {
        return mLeftButton;
    }

    public SavantImageButton getRightButton() {
        return mRightButton;
    }

    public void setOrigin(Origin origin) {
        mOrigin = origin;

        // Before the first size change only the origin is stored; onSizeChanged applies it.
        if (isViewInitialized) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPad.getLayoutParams();

            //Clear all rules or else padLayout will get all the extra rules
            lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.removeRule(RelativeLayout.CENTER_VERTICAL);

            // Each case adds one vertical and one horizontal rule; RIGHT, for example, adds
            // CENTER_VERTICAL and ALIGN_PARENT_RIGHT, and without the removal above a switch from
            // TOP_LEFT would also keep ALIGN_PARENT_TOP and ALIGN_PARENT_LEFT.
            switch (mOrigin) {
                case LEFT:
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;

                case TOP_LEFT:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;

                case TOP:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;

                case TOP_RIGHT:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;

                case RIGHT:
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;

                case BOTTOM_RIGHT:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;

                case BOTTOM:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;

                case BOTTOM_LEFT:
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;

                case CENTER:
                default:
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
            }

            // Setting the params back requests a new layout so the changed rules take effect.
            mPad.setLayoutParams(lp);
        }
    }

    /**
     * Only one listener is held; a later call replaces it, and null turns click reports off.
     */
    public void setPadEventListener(PadEventListener listener) {
        mListener = listener;
    }

    /**
     * One listener is handed to all four buttons; it is separate from PadEventListener, which only
     * hears taps the pad itself accepts.
     */
    public void setSavantEventListener(SavantEventListener listener)
    {
        mUpButton.setEventListener(listener);
        mDownButton.setEventListener(listener);
        mLeftButton.setEventListener(listener);
        mRightButton.setEventListener(listener);
    }

    /**
     * Like the two setters after it, this passes one value to all four buttons and stores nothing
     * here.
     */
    public void setHoldTime(long holdTime)
    {
        mUpButton.setHoldTime(holdTime);
        mDownButton.setHoldTime(holdTime);
        mLeftButton.setHoldTime(holdTime);
        mRightButton.setHoldTime(holdTime);
    }

    public void setRepeatInterval(long interval)
    {
        mUpButton.setRepeatInterval(interval);
        mDownButton.setRepeatInterval(interval);
        mLeftButton.setRepeatInterval(interval);
        mRightButton.setRepeatInterval(interval);
    }

    public void setSendReleaseAfterHold(boolean sendRelease)
    {
        mUpButton.setSendReleaseAfterHold(sendRelease);
        mDownButton.setSendReleaseAfterHold(sendRelease);
        mLeftButton.setSendReleaseAfterHold(sendRelease);
        mRightButton.setSendReleaseAfterHold(sendRelease);
    }

    public int getAnimationDuration() {
        return mDuration;
    }

    /**
     * Takes effect on the next animated setState; an animation already running keeps its duration.
     */
    public void setAnimationDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void setBackground(Drawable background) {
        mBackgroundDrawable = background;
        if (mPad != null)
            mPad.setBackground(mBackgroundDrawable);
    }

    public void setButtonIcons(Drawable upIcon, Drawable downIcon, Drawable leftIcon, Drawable rightIcon)
    {
        mUpButton.setImageDrawable(upIcon);
        mDownButton.setImageDrawable(downIcon);
        mLeftButton.setImageDrawable(leftIcon);
        mRightButton.setImageDrawable(rightIcon);
    }

    /**
     * Besides storing the expanded size, this resizes the whole view to it; when the parent grants
     * that size, onSizeChanged writes the same values back.
     */
    public void setPadMaxSize(int width, int height) {
        mPadMaxWidth = width;
        mPadMaxHeight = height;

        setViewDimen(this, width, height);
    }

    /**
     * Only stored; the shrunk pad takes this size on the next setState to SHRINKED or the next
     * size change while shrunk.
     */
    public void setPadMinSize(int width, int height) {
        mPadMinWidth = width;
        mPadMinHeight = height;
    }

    /**
     * Each value is used for both width and height of every button, before paddings are added, and
     * applies on the next setState or size change.
     */
    public void setButtonMinMaxSize(int min, int max) {
        mButtonMinSize = min;
        mButtonMaxSize = max;
    }

    public void setButtonMinMaxPadding(int min, int max) {
        mButtonMinPadding = min;
        mButtonMaxPadding = max;
    }

    /**
     * Touch padding is the same in both states; only edge padding has min and max values.
     */
    public void setButtonTouchPadding(int paddingSize) {
        mButtonTouchPadding = paddingSize;
    }

    public State getState()
    {
        return mState;
    }

    /**
     * The state is stored even before the view is ready, and onSizeChanged applies it later
     * without animation; setting the current state again replays it from the present sizes.
     */
    public void setState(State state, boolean animate) {
        mState = state;

        if (isViewInitialized) {
            // Animated changes start from the pad's laid-out size and the values in the button
            // tags rather than from the min or max values.
            if (animate) {
                switch (state) {
                    case SHRINKED:
                        animateShrink();
                        break;
                    case EXPANDED:
                        animateExpand();
                        break;
                }
            } else {
                setPadState(mState);
                setButtonState(mState);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden button's space in the layout.
     */
    private void setButtonVisibility(SavantImageButton button, boolean show) {
        if (show)
            button.setVisibility(VISIBLE);
        else
            button.setVisibility(INVISIBLE);
    }

    /**
     * Only the container is resized; button sizes are set separately by setButtonState.
     */
    private void setPadState(State state) {
        switch (state) {
            case SHRINKED:
                setViewDimen(mPad, mPadMinWidth, mPadMinHeight);
                break;
            case EXPANDED:
                setViewDimen(mPad, mPadMaxWidth, mPadMaxHeight);
                break;
        }
    }

    // Button directions: 0 = up, 1 = down, 2 = left, 3 = right
    private void setButtonState(State state) {

        // Every button gets the same size; the direction index only decides which side gets edge
        // padding and how the view size is built.
        switch (state) {
            case SHRINKED:
                setButtonDimenstion(mUpButton, 0, mButtonMinSize, mButtonMinSize, mButtonMinPadding, mButtonTouchPadding);
                setButtonDimenstion(mDownButton, 1, mButtonMinSize, mButtonMinSize, mButtonMinPadding, mButtonTouchPadding);
                setButtonDimenstion(mLeftButton, 2, mButtonMinSize, mButtonMinSize, mButtonMinPadding, mButtonTouchPadding);
                setButtonDimenstion(mRightButton, 3, mButtonMinSize, mButtonMinSize, mButtonMinPadding, mButtonTouchPadding);
                break;
            case EXPANDED:
                setButtonDimenstion(mUpButton, 0, mButtonMaxSize, mButtonMaxSize, mButtonMaxPadding, mButtonTouchPadding);
                setButtonDimenstion(mDownButton, 1, mButtonMaxSize, mButtonMaxSize, mButtonMaxPadding, mButtonTouchPadding);
                setButtonDimenstion(mLeftButton, 2, mButtonMaxSize, mButtonMaxSize, mButtonMaxPadding, mButtonTouchPadding);
                setButtonDimenstion(mRightButton, 3, mButtonMaxSize, mButtonMaxSize, mButtonMaxPadding, mButtonTouchPadding);
                break;
        }
    }

    /**
     * The pad and all four buttons run in one set sharing one interpolator and mDuration; the set
     * is started on this view, and its parts resize children through layout params on each frame
     * rather than through the transformation.
     */
    private void animateExpand() {
        AnimationSet animationSet = new AnimationSet(true);

        Animation sizeAnimation = createSizeAnimation(mPad, mPad.getWidth(), mPadMaxWidth, mPad.getHeight(), mPadMaxHeight);
        AnimationSet buttonsAnimation = createAllButtonsAnimation(mButtonMaxSize, mButtonMaxPadding,mButtonTouchPadding);

        animationSet.addAnimation(sizeAnimation);
        animationSet.addAnimation(buttonsAnimation);
        animationSet.setDuration(mDuration);
        startAnimation(animationSet);
    }

    /**
     * Mirrors animateExpand with the min values as targets; the touch padding target is the same
     * in both.
     */
    private void animateShrink() {
        AnimationSet animationSet = new AnimationSet(true);

        Animation sizeAnimation = createSizeAnimation(mPad, mPad.getWidth(), mPadMinWidth, mPad.getHeight(), mPadMinHeight);
        AnimationSet buttonsAnimation = createAllButtonsAnimation(mButtonMinSize, mButtonMinPadding, mButtonTouchPadding);

        animationSet.addAnimation(sizeAnimation);
        animationSet.addAnimation(buttonsAnimation);
        animationSet.setDuration(mDuration);
        startAnimation(animationSet);
    }

    /**
     * Each frame blends linearly between start and target: going from 100 to 300 wide, at time 0.5
     * the pad is set to 200, and the cast drops any fraction. The Transformation is left unused,
     * since the change happens through layout params.
     */
    private Animation createSizeAnimation(View target, int currentWidth, int targetWidth, int currentHeight, int targetHeight) {
        return new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)  {
                int width = (int)(currentWidth * (1 - interpolatedTime) + targetWidth * interpolatedTime);
                int height = (int)(currentHeight * (1 - interpolatedTime) + targetHeight * interpolatedTime);
                setViewDimen(target, width, height);
            }
        };
    }

    /**
     * Same linear blend for size and both paddings; results go through setButtonDimenstion, so
     * each frame also rewrites the button's tag and a later animation can start from a
     * half-finished one.
     */
    private Animation createButtonSizeAndPaddingAnimation(
            View target, int direction, int currentWidth, int targetWidth, int currentHeight, int targetHeight,
            int currentEdgePadding, int targetEdgePadding, int currentTouchPadding, int targetTouhcPadding)
    {
        return new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)  {
                int width = (int)(currentWidth * (1 - interpolatedTime) + targetWidth * interpolatedTime);
                int height = (int)(currentHeight * (1 - interpolatedTime) + targetHeight * interpolatedTime);
                int edgePadding = (int)(currentEdgePadding * (1 - interpolatedTime) + targetEdgePadding * interpolatedTime);
                int touchPadding = (int)(currentTouchPadding * (1 - interpolatedTime) + targetTouhcPadding * interpolatedTime);
                setButtonDimenstion(target, direction, width, height, edgePadding, touchPadding);
            }
        };
    }

    /**
     * Start values come from the button tags, which onSizeChanged first writes by applying the
     * state without animation; an animated setState can only run after that.
     */
    private AnimationSet createAllButtonsAnimation(int targetSize, int targetPadding, int targetTouchPadding) {
        AnimationSet animationSet = new AnimationSet(true);

        ButtonViewInfo up_buttonInfo = (ButtonViewInfo) mUpButton.getTag();
        ButtonViewInfo down_buttonInfo = (ButtonViewInfo) mDownButton.getTag();
        ButtonViewInfo left_buttonInfo = (ButtonViewInfo) mLeftButton.getTag();
        ButtonViewInfo right_buttonInfo = (ButtonViewInfo) mRightButton.getTag();

        Animation up_animation = createButtonSizeAndPaddingAnimation(
                mUpButton, 0,
                up_buttonInfo.width, targetSize,
                up_buttonInfo.height, targetSize,
                up_buttonInfo.edgePadding, targetPadding,
                up_buttonInfo.touchPadding, targetTouchPadding);

        Animation down_animation = createButtonSizeAndPaddingAnimation(
                mDownButton, 1,
                down_buttonInfo.width, targetSize,
                down_buttonInfo.height, targetSize,
                down_buttonInfo.edgePadding, targetPadding,
                down_buttonInfo.touchPadding, targetTouchPadding);

        Animation left_animation = createButtonSizeAndPaddingAnimation(
                mLeftButton, 2,
                left_buttonInfo.width, targetSize,
                left_buttonInfo.height, targetSize,
                left_buttonInfo.edgePadding, targetPadding,
                left_buttonInfo.touchPadding, targetTouchPadding);

        Animation right_animation = createButtonSizeAndPaddingAnimation(
                mRightButton, 3,
                right_buttonInfo.width, targetSize,
                right_buttonInfo.height, targetSize,
                right_buttonInfo.edgePadding, targetPadding,
                right_buttonInfo.touchPadding, targetTouchPadding);

        animationSet.addAnimation(up_animation);
        animationSet.addAnimation(down_animation);
        animationSet.addAnimation(left_animation);
        animationSet.addAnimation(right_animation);

        return animationSet;
    }

    /**
     * Existing params are reused so placement rules set by setOrigin are kept; only a view without
     * params gets new RelativeLayout params.
     */
    private void setViewDimen(View view, int buttonWidth, int buttonHeight)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null)
            params = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        else {
            params.width = buttonWidth;
            params.height = buttonHeight;
        }
        view.setLayoutParams(params);
    }

    /**
     * For the up button (0) with size 40, edge padding 10 and touch padding 5, the view becomes 50
     * wide (40 + 5 * 2) and 55 high (40 + 10 + 5), padded 5 left, 10 top, 5 right and 5 bottom,
     * which leaves a 40 by 40 content area.
     */
    private void setButtonDimenstion(View view, int direction, int width, int height, int paddingSize, int touchPadding)
    {
        int dirMaxWidth, dirMaxHeigth;
        dirMaxWidth = getButtonActualViewWidth(direction, width, paddingSize, touchPadding);
        dirMaxHeigth = getButtonActualViewHeight(direction, height, paddingSize, touchPadding);
        setViewDimen(view, dirMaxWidth, dirMaxHeigth);

        //Set padding and touchPadding
        setButtonPaddingAndTouchPadding(view, direction, paddingSize, touchPadding);

        //Setting info in view's tag
        ButtonViewInfo buttonInfo = (ButtonViewInfo) view.getTag();
        if (buttonInfo == null)
            buttonInfo = new ButtonViewInfo();

        // The tag keeps the size before paddings, not the padded view size, because the animations
        // pass it back in as the size to blend from.
        buttonInfo.width = width;
        buttonInfo.height = height;
        buttonInfo.edgePadding = paddingSize;
        buttonInfo.touchPadding = touchPadding;

        view.setTag(buttonInfo);
    }

    /**
     * This method set view padding and touch padding both. It takes direction as input to configure.
     * e.g. For a View alined at left. it shall configure right, top and bottom padding as touch padding and left padding as edge padding
     * basically, padding rule will apply for the same direction
     */
    private void setButtonPaddingAndTouchPadding(View view, int direction, int edgePadding, int touchPadding) {
        // Directions outside 0 to 3 leave the padding as it was; for down (1) the edge padding
        // goes at the bottom and touch padding on the other three sides.
        switch (direction) {
            case 0:
                view.setPadding(touchPadding, edgePadding, touchPadding, touchPadding);
                break;
            case 1:
                view.setPadding(touchPadding, touchPadding, touchPadding, edgePadding);
                break;
            case 2:
                view.setPadding(edgePadding, touchPadding, touchPadding, touchPadding);
                break;
            case 3:
                view.setPadding(touchPadding, touchPadding, edgePadding, touchPadding);
                break;
        }
    }

    /**
     * Up and down add edge plus touch padding to their height, left and right add touch padding on
     * both sides; any other direction gives 0.
     */
    private int getButtonActualViewHeight(int buttonGravity, int size, int edgePadding, int touchPadding) {
        int horizontalFactor = 0;

        switch (buttonGravity) {
            case 0 :
            case 1 :
                horizontalFactor = size + edgePadding + touchPadding;
                break;
            case 2 :
            case 3:
                horizontalFactor = size + touchPadding * 2;
                break;
        }

        return horizontalFactor;
    }

    /**
     * The reverse of the height rule: left and right grow in width by edge plus touch padding, up
     * and down by two touch paddings; other directions give 0.
     */
    private int getButtonActualViewWidth(int buttonGravity, int size, int edgePadding, int touchPadding) {
        int verticalFactor = 0;

        switch (buttonGravity) {
            case 2 :
            case 3 :
                verticalFactor = size + edgePadding + touchPadding;
                break;
            case 0 :
            case 1 :
                verticalFactor = size + touchPadding * 2;
                break;
        }

        return verticalFactor;
    }

    /**
     * Last logical size and paddings applied to a button, kept in its tag; width and height
     * exclude padding. As an inner class, each instance holds a reference to its pad.
     */
    public class ButtonViewInfo
    {
        public int width;
        public int height;
        public int edgePadding;
        public int touchPadding;
    }

    /**
     * Fired on up after a press the pad accepted. In the shrunk state, only presses
     * inside the pad count.
     */
    public interface PadEventListener {
        /**
         * The pad passes itself, so one listener can serve several pads.
         */
        void onDirectionPadClicked(SecurityExpandableDirectionPad self);
    }
}
