package com.selrono.uielements.gesturepad;

/**
 * A set of methods that are called when simple gestures occur.
 */
public interface SavantGestureListener {
    /**
     * To handle single tap gestures.
     */
    void onSingleTap(int rippleSpawnPoint);

    /**
     * To handle single tap gestures on the top.
     */
    void onSingleTapTop(int rippleSpawnPoint);

    /**
     * To handle single tap gestures on the bottom.
     */
    void onSingleTapBottom(int rippleSpawnPoint);

    /**
     * To handle long press gestures.
     */
    void onLongPress(int rippleSpawnPoint);

    /**
     * To handle long press gestures on the top.
     */
    void onLongPressTop(int rippleSpawnPoint);

    /**
     * To handle long press gestures on the bottom.
     */
    void onLongPressBottom(int rippleSpawnPoint);

    /**
     * To handle swipe left gestures.
     */
    void onSwipeLeft(int rippleSpawnPoint);

    /**
     * To handle swipe right gestures.
     */
    void onSwipeRight(int rippleSpawnPoint);

    /**
     * To handle swipe top gestures.
     */
    void onSwipeTop(int rippleSpawnPoint);

    /**
     * To handle swipe bottom gestures.
     */
    void onSwipeBottom(int rippleSpawnPoint);

    /**
     * To handle the scaling phase.
     */
    void onScale(int rippleSpawnPoint, float percent);

    /**
     * To handle a beginning of a scaling gesture.
     */
    void onScaleBegin(int rippleSpawnPoint, float percent);

    /**
     * To handle the end of a scaling gesture.
     */
    void onScaleEnd(int rippleSpawnPoint, boolean wasLastRippleUsed);

    /**
     * To handle the release of all fingers after a gesture or gestures occurred.
     *
     * @param gesturePadRegion The region on the {@link GesturePad} where the gesture occurred.
     */
    void onActionUp(int rippleSpawnPoint, GesturePad.Region gesturePadRegion);
}
