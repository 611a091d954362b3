package com.selrono.uielements.gesturepad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import com.selrono.savantelements.R;

/**
 * FrameLayout that turns one-finger taps, long presses and swipes, and two-finger scaling, into
 * SavantGestureListener callbacks. A full-size HadoukenView child draws a ripple for each action.
 */
public class GesturePad extends FrameLayout {

    /**
     * Points of the Gesture Pad
     */
    private GestureTools.Point eventStartPoint;
    private GestureTools.Point touchPoint;
    private GestureTools.Point centerPoint;

    private boolean allowSelectCenter;
    private int backgroundColor;
    private int rippleInnerCircleColor;
    private int rippleOuterCircleColor;
    /**
     * Replaced in the constructor by the gesture_pad_swipe_min_distance dimension.
     */
    private int swipeMinDistance = 100;

    /**
     * Region of the Gesture Pad with values of NORTH, SOUTH, EAST, WEST, CENTER
     */
    private Region region;

    /**
     * Flag to determine is a valid action down has occurred
     */
    private boolean allowActionUp = false;

    /**
     * Flag to determine if the view is scaling or not
     */
    private boolean isScaling = false;

    /**
     * Flag to determine if the view is swiping or not
     */
    private boolean isSwiping = false;

    /**
     * Flag to determine if the view is locked, is not listening to touch events
     */
    private boolean isPadLocked = false;

    /**
     * Flag to determine is the gesture is four way or two way
     *    Four Way - North, South, East, West, Center
     *    Two Way - North, South
     */
    private boolean isFourWay;

    /**
     * Listener for all the GesturePad interactions
     */
    private SavantGestureListener savantGestureListener;

    /**
     * Used for processing single tap, double tap and long press gestures
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * Used for detecting zoom gestures in the GesturePad
     */
    private ScaleGestureDetector scaleGestureDetector;

    private HadoukenView hadoukenView;

    private Handler handler = new Handler();

    /**
     * Fires a ripple every 600 ms, matching the duration set below, until handleStopEvent or
     * setPadLock removes it. It reads region on each run.
     */
    private Runnable step = new Runnable(){
        @Override
        public void run() {
            hadoukenView.startAnimation(getFiringOriginPosition(region));
            handler.postDelayed(this, 600);
        }
    };


    public GesturePad(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GesturePad(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        swipeMinDistance = getResources().getDimensionPixelSize(R.dimen.gesture_pad_swipe_min_distance);

        centerPoint = new GestureTools.Point();
        region = Region.CENTER;
        eventStartPoint = new GestureTools.Point();
        touchPoint = new GestureTools.Point();

        scaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        gestureDetector = new GestureDetectorCompat(context, mGestureListener);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GesturePad);
        // Unset attributes default to four-way with center selection allowed.
        isFourWay = a.getBoolean(R.styleable.GesturePad_isFourWay, true);
        allowSelectCenter = a.getBoolean(R.styleable.GesturePad_allowSelectCenter, true);
        backgroundColor = a.getColor(R.styleable.GesturePad_backgroundColor, getResources().getColor(R.color.color01shade06));
        rippleInnerCircleColor = a.getColor(R.styleable.GesturePad_rippleInnerCircleColor, getResources().getColor(android.R.color.transparent));
        rippleOuterCircleColor = a.getColor(R.styleable.GesturePad_rippleOuterCircleColor, getResources().getColor(R.color.color04shade01));
        int startingRadius = a.getDimensionPixelSize(R.styleable.GesturePad_startingCircleRadius, 0);
        a.recycle();

        hadoukenView = new HadoukenView(context);
        hadoukenView.setColors(rippleInnerCircleColor, rippleOuterCircleColor);
        hadoukenView.setAlpha(0.25f);
        hadoukenView.setOuterCirclePercent(0);
        hadoukenView.setDuration(600);
        hadoukenView.setUniformAnimationSpeed(true);
        hadoukenView.setCenterStartingRadius(startingRadius);

        // The ripple child fills the pad so its origins line up with the pad edges.
        addView(hadoukenView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(backgroundColor);
    }

    /**
     * Set the callback listener for the GesturePad
     *
     * @param callbackListener listener for all the GesturePad interactions
     */
    public void setCallbackListener(SavantGestureListener callbackListener) {
        // Set this before the pad receives touches: every gesture path calls the listener without
        // a null check.
        savantGestureListener = callbackListener;
    }

    /**
     * Set the GesturePad to be four or two way control
     *
     * @param isFourWay  is the GesturePad four way control
     */
    public void setFourWay(boolean isFourWay) {
        this.isFourWay = isFourWay;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division happens before the cast, so a width of 301 gives a center x of 150.
        centerPoint.set((float) (w/2), (float) (h/2));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        // Two-pointer events go only to the scale detector, and the one-finger detector never sees
        // them. Events with three or more pointers are ignored.
        if(event.getPointerCount() == 2) {
            handled = scaleGestureDetector.onTouchEvent(event);
        }
        else if(event.getPointerCount() == 1) {

            // The first single-pointer event after scaling ends the scale with onScaleEnd(false)
            // instead of being detected as a gesture.
            if(!isScaling) {
                // touchPoint is updated before the detector runs, so tap and long-press callbacks
                // read the current position.
                touchPoint.set(event.getX(), event.getY());

                if (gestureDetector.onTouchEvent(event)) {
                    handled = true;
                }

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        // The lock blocks swipes here; the tap and long-press callbacks check it
                        // themselves.
                        if(!isPadLocked){
                            if (handleMoveEvent(event) || handled) {
                                handled = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // handleStopEvent always returns true, so every release or cancel counts
                        // as handled.
                        if (handleStopEvent() || handled) {
                            handled = true;
                        }
                        break;
                }
            }
            else {
                isScaling = false;
                savantGestureListener.onScaleEnd(getId(), false);
            }
        }

        return handled || super.onTouchEvent(event);
    }

    /**
     * This is a listener that will fire whenever the user performs a scaling motion.
     */
    private final ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        private float mScaleFactor = 1.0f;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // While this flag is set, single-pointer events skip gesture detection.
            isScaling = true;
            savantGestureListener.onScaleBegin(getId(), detector.getScaleFactor());
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            isScaling = true;
            mScaleFactor = detector.getScaleFactor();
            savantGestureListener.onScale(getId(), mScaleFactor);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            isScaling = false;
            // mScaleFactor is the last per-event factor, not a running product. For example, a
            // final step of 1.02 reports true.
            savantGestureListener.onScaleEnd(getId(), mScaleFactor > 1.0f);
        }
    };

    /**
     * This is a listener that will fire whenever the user performs a gesture with one finger touching the GesturePad
     */

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            // The press point is the origin for swipe distance. Returning true marks ACTION_DOWN
            // handled, so the view keeps receiving the rest of the gesture.
            eventStartPoint.set(event.getX(), event.getY());
            return true;
        }

        /**
         * Scrolling is not handled here; swipes are detected in handleMoveEvent
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //not used
            return false;
        }

        /**
         * Listens for a long press on the GesturePad and fires is the results are appropriate for GesturePad
         *
         * @param e valid MotionEvent for this gesture
         */
        @Override
        public void onLongPress(MotionEvent e) {

            if (!isScaling && !isPadLocked) {
                // This makes the release report onActionUp and stop the repeating ripple started
                // below.
                allowActionUp = true;

                if (!isFourWay) {
                    // In two-way mode, a press exactly on the horizontal center line matches
                    // neither side. region keeps its previous value, but the ripple still starts.
                    if (touchPoint.isPointInRegion(Region.NORTH, centerPoint)) {
                        region = Region.NORTH;
                        savantGestureListener.onLongPressTop(getId());
                    }
                    else if (touchPoint.isPointInRegion(Region.SOUTH, centerPoint)) {
                        region = Region.SOUTH;
                        savantGestureListener.onLongPressBottom(getId());
                    }
                    handler.post(step);
                }
                else if (allowSelectCenter) {
                    region = Region.CENTER;
                    savantGestureListener.onLongPress(getId());
                    handler.post(step);
                }
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap also produced a single-tap-up on its first release, so it reaches
            // handleTap twice.
            return !isPadLocked && handleTap();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return !isPadLocked && handleTap();
        }

        // Taps do not set allowActionUp, so no onActionUp follows a tap.
        private boolean handleTap() {
            if (!isFourWay) {
                if (touchPoint.isPointInRegion(Region.NORTH, centerPoint)) {
                    region = Region.NORTH;
                    savantGestureListener.onSingleTapTop(getId());
                }
                else if (touchPoint.isPointInRegion(Region.SOUTH, centerPoint)) {
                    region = Region.SOUTH;
                    savantGestureListener.onSingleTapBottom(getId());
                }
                hadoukenView.startAnimation(getFiringOriginPosition(region));
            }
            else if (allowSelectCenter) {
                region = Region.CENTER;
                savantGestureListener.onSingleTap(getId());
                hadoukenView.startAnimation(getFiringOriginPosition(region));
            }

            return true;
        }


        /**
         * Flings are not handled here; swipes are detected in handleMoveEvent
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * Callback routine used if the user swipes the view and has previously pressed the view. This will
     * determine where the finger is located and call appropriate handler
     *
     * @param event MotionEvent from the onTouch listener
     */
    private boolean handleMoveEvent(MotionEvent event) {

        boolean returnCode = true;

        // The distance is measured from the onDown point. With dx 60 and dy -80 the length is
        // exactly 100, which does not exceed a minimum of 100.
        float xDiff =  (event.getX() - eventStartPoint.X);
        float yDiff = (event.getY() - eventStartPoint.Y);
        float swipeLength = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);

        // isSwiping limits each gesture to one swipe callback; only handleStopEvent resets it.
        if (!isSwiping  && swipeLength > swipeMinDistance) {
            // Two-way mode uses only the sign of yDiff, so a mostly horizontal drag still fires a
            // swipe. A yDiff of 0 counts as north.
            if (!isFourWay) {
                if (yDiff > 0) {
                    region = Region.SOUTH;
                    handler.post(step);
                    savantGestureListener.onSwipeBottom(getId());
                }
                else if (yDiff <= 0)  {
                    region = Region.NORTH;
                    handler.post(step);
                    savantGestureListener.onSwipeTop(getId());
                }
            }
            //determine which direction the user is going, only for a four way control
            else if (Math.abs(xDiff) > Math.abs(yDiff)) {
                if (xDiff > 0) {
                    region = Region.EAST;
                    handler.post(step);
                    savantGestureListener.onSwipeRight(getId());
                }
                else {
                    region = Region.WEST;
                    handler.post(step);
                    savantGestureListener.onSwipeLeft(getId());
                }
            }
            else {
                if (yDiff > 0) {
                    region = Region.SOUTH;
                    handler.post(step);
                    savantGestureListener.onSwipeBottom(getId());
                }
                else if (yDiff <= 0)  {
                    region = Region.NORTH;
                    handler.post(step);
                    savantGestureListener.onSwipeTop(getId());
                }
            }
            isSwiping = true;
            allowActionUp = true;
        }
        return returnCode;
    }

    /**
     * Callback routine used if the user lets up on the view
     *
     */
    private boolean handleStopEvent() {
        boolean returnCode = true;

        // Only gestures that produced a long press or a swipe report onActionUp, together with the
        // last region they set.
        if (allowActionUp) {
            allowActionUp = false;
            isSwiping = false;
            handler.removeCallbacks(step);
            savantGestureListener.onActionUp(getId(), region);
        }

        return returnCode;
    }

    /**
     * Locking stops the repeating ripple and any running animation. It does not clear
     * allowActionUp, so a release already under way still reports.
     */
    public void setPadLock(boolean isPadLocked) {
        this.isPadLocked = isPadLocked;
        handler.removeCallbacks(step);
        hadoukenView.stopAllAnimations();
        invalidate();
    }

    public void setAllowSelectCenter(boolean allowSelectCenter) {
        this.allowSelectCenter = allowSelectCenter;
    }

    /**
     * Region of the GesturePad, four way and two way control
     */
    public enum Region {
        WEST,
        NORTH,
        EAST,
        SOUTH,
        CENTER,
        NONE
    }

    /**
     * The ripple starts from the edge opposite the region, so a north action fires from the
     * bottom.
     */
    private HadoukenView.OriginPosition getFiringOriginPosition(Region region){
        switch (region) {
            case NORTH:
                return HadoukenView.OriginPosition.BOTTOM;
            case SOUTH:
                return HadoukenView.OriginPosition.TOP;
            case EAST:
                return HadoukenView.OriginPosition.LEFT;
            case WEST:
                return HadoukenView.OriginPosition.RIGHT;
            default:
                return HadoukenView.OriginPosition.CENTER;
        }
    }
}
