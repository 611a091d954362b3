/*
 * Abstract fragment that turns gesture-pad callbacks into AV control requests. Subclasses supply a
 * layout and register requests for the pad whose id is gesturepadMain; callbacks from other pads
 * do nothing except onActionUp. Swipes send a request once and then repeat it after a hold delay,
 * long presses repeat at once, and taps send one request followed by any stop-repeat request.
 * Lifting the finger stops repetition. A swipe hint is shown at most once per fragment instance
 * and survives recreation through saved state; it is suppressed once understandsSwipe is stored
 * after the fourth swipe that follows it.
 */
package com.selrono.controlapp.services.av.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.services.av.AVControllerFragment;
import com.selrono.controlapp.services.requests.Request;
import com.selrono.controlapp.view.gesturepad.EnhancedGesturePad;
import com.selrono.uielements.gesturepad.GesturePad;
import com.selrono.uielements.gesturepad.SavantGestureListener;

public abstract class AVGestureNavigationFragment extends AVControllerFragment implements SavantGestureListener {

    /**
     * Delay given to scheduleSetLearningModeAnimation before the pad is switched out of learning
     * mode again.
     */
    private static final int SWIPE_TUTORIAL_TIMER = 2000;
    /**
     * SHOWN and COUNT are keys in this fragment's saved instance state, while understandsSwipe is
     * a user-settings key and so outlives the fragment.
     */
    private static final String SWIPE_TUTORIAL_SHOWN = "has_shown_swipe_tutorial";
    private static final String SWIPE_TUTORIAL_KEY = "understandsSwipe";
    private static final String SWIPE_TUTORIAL_COUNT = "number_of_swiped_to_end_tutorial";
    protected View parentView;
    private boolean hasShownGestureTutorial;
    private int numberOfSwipes = 0;

    /**
     * Subclasses override this with their layout resource; onCreateView inflates whatever it
     * returns into parentView.
     */
    @Override
    protected int getLayoutResource() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the tutorial flag and swipe count, so a recreated fragment neither replays the
        // hint nor restarts counting.
        if (savedInstanceState != null) {
            hasShownGestureTutorial = savedInstanceState.getBoolean(SWIPE_TUTORIAL_SHOWN);
            numberOfSwipes = savedInstanceState.getInt(SWIPE_TUTORIAL_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(getLayoutResource(), container, false);
        return parentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SWIPE_TUTORIAL_SHOWN, hasShownGestureTutorial);
        outState.putInt(SWIPE_TUTORIAL_COUNT, numberOfSwipes);
    }

    protected void showGestureTutorialIfNeeded(EnhancedGesturePad padView) {
        showSwipeTutorial(padView);
    }

    private void showSwipeTutorial(EnhancedGesturePad padView) {
        boolean shouldShowSwipeTutorial = !Savant.settings.getUserSettings().getBoolean(SWIPE_TUTORIAL_KEY);
        // The hint needs three things: it has not yet been shown by this instance,
        // understandsSwipe is not true in user settings, and a pad is given. Learning mode is
        // turned on with the swipe text, and a later call that turns it off is scheduled.
        if (!hasShownGestureTutorial && shouldShowSwipeTutorial && padView != null) {
            padView.setLearningMode(true, false, getString(R.string.gesture_swipe_to_control));
            padView.scheduleSetLearningModeAnimation(false, true, null, SWIPE_TUTORIAL_TIMER);
            hasShownGestureTutorial = true;
        }
    }

    /**
     * Only gesturepadMain is mapped. The requests are stored in inherited fields that the swipe,
     * tap and long-press handlers below read.
     */
    protected void setGesturePadNavigationCommands(Request up, Request down, Request left, Request right, int id) {
        if (id == R.id.gesturepadMain) {
            this.commandMain_UP = up;
            this.commandMain_DOWN = down;
            this.commandMain_LEFT = left;
            this.commandMain_RIGHT = right;
        }
    }

    private void checkIfUserHasLearnedSwipe() {
        // Counts swipes only after the hint was shown here. Swipes one to three just count, and
        // the fourth stores understandsSwipe=true. The fifth raises the count to 5, after which
        // the guard stops all counting.
        if (hasShownGestureTutorial && numberOfSwipes < 5) {
            numberOfSwipes++;
            if (numberOfSwipes >= 4) {
                Savant.settings.getUserSettings().put(SWIPE_TUTORIAL_KEY, true);
            }
        }
    }

    /**
     * Only gesturepadMain is mapped; main is what onSingleTap sends and onLongPress repeats.
     */
    protected void setGesturePadSelectCommands(Request main, Request exit, int id) {
        if (id == R.id.gesturepadMain) {
            this.commandMain_SELECT = main;
            this.commandMain_EXIT = exit;
        }
    }

    /**
     * Pinch scaling is not used by this fragment.
     */
    @Override
    public void onScaleBegin(int id, float scale) {

    }

    @Override
    public void onScale(int id, float scale) {

    }

    @Override
    public void onScaleEnd(int id, boolean failed) {

    }

    @Override
    public void onSwipeTop(int id) {
        // Sends the request once, then repeats it after the hold delay until onActionUp calls
        // stopCommandSending. Each swipe also counts toward learning the gesture.
        if (id == R.id.gesturepadMain) {
            sendCommandOnce(commandMain_UP);
            sendCommandContinuouslyWithHoldDelay(commandMain_UP);
            checkIfUserHasLearnedSwipe();
        }
    }

    @Override
    public void onSwipeBottom(int id) {
        if (id == R.id.gesturepadMain) {
            sendCommandOnce(commandMain_DOWN);
            sendCommandContinuouslyWithHoldDelay(commandMain_DOWN);
            checkIfUserHasLearnedSwipe();
        }
    }

    @Override
    public void onSwipeLeft(int id) {
        if (id == R.id.gesturepadMain) {
            sendCommandOnce(commandMain_LEFT);
            sendCommandContinuouslyWithHoldDelay(commandMain_LEFT);
            checkIfUserHasLearnedSwipe();
        }
    }

    @Override
    public void onSwipeRight(int id) {
        if (id == R.id.gesturepadMain) {
            sendCommandOnce(commandMain_RIGHT);
            sendCommandContinuouslyWithHoldDelay(commandMain_RIGHT);
            checkIfUserHasLearnedSwipe();
        }
    }

    @Override
    public void onActionUp(int id, GesturePad.Region region) {
        // Not filtered by id: ends any repetition started by a swipe or long press, then sends the
        // stop-repeat request when one is set.
        stopCommandSending();
        if (commandMain_STOP_REPEAT != null) {
            sendButtonCommand(commandMain_STOP_REPEAT);
        }
    }

    @Override
    public void onSingleTap(int id) {
        // Taps never start repetition; the stop-repeat request, if set, follows the single send.
        if (id == R.id.gesturepadMain) {
            sendCommandOnce(commandMain_SELECT);
            if (commandMain_STOP_REPEAT != null) {
                sendButtonCommand(commandMain_STOP_REPEAT);
            }
        }
    }

    @Override
    public void onSingleTapTop(int id) {
        if (id == R.id.gesturepadMain) {
            sendCommandOnce(commandMain_UP);
            if (commandMain_STOP_REPEAT != null) {
                sendButtonCommand(commandMain_STOP_REPEAT);
            }
        }
    }

    @Override
    public void onSingleTapBottom(int id) {
        if (id == R.id.gesturepadMain) {
            sendCommandOnce(commandMain_DOWN);
            if (commandMain_STOP_REPEAT != null) {
                sendButtonCommand(commandMain_STOP_REPEAT);
            }
        }
    }

    @Override
    public void onLongPress(int id) {
        // Unlike a swipe, a long press starts repeating immediately with no separate first send,
        // and onActionUp ends it.
        if (id == R.id.gesturepadMain) {
            sendCommandContinuously(commandMain_SELECT);
        }
    }

    @Override
    public void onLongPressTop(int id) {
        if (id == R.id.gesturepadMain) {
            sendCommandContinuously(commandMain_UP);
        }
    }

    @Override
    public void onLongPressBottom(int id) {
        if (id == R.id.gesturepadMain) {
            sendCommandContinuously(commandMain_DOWN);
        }
    }
}
