package com.selrono.controlapp.setup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

/**
 * Handler that moves a setup flow between its states and shows the fragment for each state.
 */

public abstract class SetupStateHandler<E extends SetupState> extends Handler {
    private static final String TAG = SetupStateHandler.class.getSimpleName();

    // Animation constants
    @IntDef({ANIM_NONE, ANIM_BACK, ANIM_FORWARD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimType {}

    public static final int ANIM_NONE = 0;
    public static final int ANIM_BACK = 1;
    public static final int ANIM_FORWARD = 2;

    private static final String PENDING_MESSAGE = "pending_ui_state_message";
    private static final String CURRENT_STATE = "current_ui_state";
    private static final String TARGET_STATE = "target_ui_state";
    private static final String TARGET_MESSAGE = "target_ui_state_message";

    /**
     * Held weakly so queued or delayed messages do not keep the activity alive. Messages arriving
     * after it is gone are dropped.
     */
    private WeakReference<FragmentActivity> mActivityRef;
    private OnStateTimeoutListener mTimeoutListener;
    /**
     * While paused, incoming messages are logged and discarded, not retried on resume().
     */
    private boolean mIsResumed = true;
    private Bundle mSavedBundle = new Bundle();

    public SetupStateHandler(FragmentActivity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    public SetupStateHandler(FragmentActivity activity, OnStateTimeoutListener<E> timeoutListener) {
        this(activity);
        mTimeoutListener = timeoutListener;
    }

    abstract protected Fragment onStateChange(E state, FragmentActivity activity, Bundle savedBundle);

    @Override
    public void handleMessage(Message msg) {
        if (getActivity() != null && mIsResumed) {
            // Clear all messages out
            removeCallbacksAndMessages(null);
            mSavedBundle.remove(PENDING_MESSAGE);

            @SuppressWarnings("unchecked")
            E state = (E) getTargetState().fromValue(msg.what);
            mSavedBundle.putSerializable(CURRENT_STATE, state);

            Bundle data = msg.getData();
            if (data != null) {
                // Message data accumulates in the saved bundle and is passed to every later
                // onStateChange.
                mSavedBundle.putAll(data);
            }

            // Check to see if we have a fragment to display
            Fragment fragment = onStateChange(state, getActivity(), mSavedBundle);
            if (fragment != null) {
                showFragment(fragment, msg.arg2);
            }

            // If this was sent with a delay, log a different message
            if (msg.arg1 > 0) {
                AppAnalytics.log(Log.INFO, TAG, "Delayed UI change with state: " + state);

                if (mTimeoutListener != null) {
                    mTimeoutListener.onStateTimeout(state);
                }
            } else {
                AppAnalytics.log(Log.INFO, TAG, "UI change with state: " + state);
            }

        } else {
            // If this happens then the state is being blocked
            AppAnalytics.log(Log.WARN, TAG, "Attempted to changed UI but activity is null or not yet resumed.");
        }
    }

    public void resume() {
        mIsResumed = true;
    }

    public void pause() {
        mIsResumed = false;
    }

    public void moveStateBack(E state) {
        updateScreenState(state, null, ANIM_BACK, 0);
    }

    public void moveStateForward(E state) {
        updateScreenState(state, null, ANIM_FORWARD, 0);
    }

    public void moveStateForward(E state, Bundle dataBundle) {
        updateScreenState(state, dataBundle, ANIM_FORWARD, 0);
    }

    /**
     * Change the UI to the state with supplied data and optional delay.
     * Note* this will immediately update the state when the UI changes
     * @param state The new state to move to
     * @param data Attached bundle
     * @param animType How to affect the transition animation
     * @param delay Optional delay to wait before sending message.
     */
    public void updateScreenState(E state, Bundle data, @AnimType int animType, int delay) {
        // Keep a record of the target state
        mSavedBundle.putSerializable(TARGET_STATE, state);

        Message msg = Message.obtain();
        msg.what = state.getValue();
        msg.arg1 = delay;  // Store delay, 0 means move instantly
        msg.arg2 = animType;
        msg.setData(data);
        // A copy is stored because msg is recycled after dispatch. restoreSavedState replays this
        // copy.
        mSavedBundle.putParcelable(TARGET_MESSAGE, Message.obtain(msg));

        if (delay <= 0) {
            AppAnalytics.log(Log.INFO, TAG, "New target UI state: " + state);

            // This is straight-forward, simply send the message
            sendMessage(msg);
        } else {
            AppAnalytics.log(Log.INFO, TAG, "New target UI state: " + state + ", with delay: " + delay);

            // Issue this message with a delay
            mSavedBundle.putParcelable(PENDING_MESSAGE, Message.obtain(msg));
            sendMessageDelayed(msg, delay);
        }
    }

    public void restoreSavedState(Bundle savedState) {
        mSavedBundle.putAll(savedState);

        // Send the delayed ui message again
        Message delayedMessage = mSavedBundle.getParcelable(PENDING_MESSAGE);

        // If we are NOT in sync with target, and we don't have a pending message.. restore
        if (getState() != getTargetState() && delayedMessage == null) {
            // Restore the last intended message upon reload if we don't have one pending
            Message targetMessage = mSavedBundle.getParcelable(TARGET_MESSAGE);

            if (targetMessage != null) {
                sendMessage(Message.obtain(targetMessage));
            }
        }

        // Re-queued with the full original delay, not the time that was left.
        if (delayedMessage != null && delayedMessage.arg1 > 0) {
            sendMessageDelayed(Message.obtain(delayedMessage), delayedMessage.arg1);
        }
    }

    public Bundle getStateBundle() {
        return mSavedBundle;
    }

    public E getState() {
        return (E) mSavedBundle.getSerializable(CURRENT_STATE);
    }

    public E getTargetState() {
        return (E) mSavedBundle.getSerializable(TARGET_STATE);
    }

    public Fragment getCurrentFragment() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        } else {
            return activity.getSupportFragmentManager().findFragmentByTag("content_fragment_tag");
        }
    }

    private void showFragment(Fragment fragment, int animType) {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        int inAnimationResId = 0;
        int outAnimationResId = 0;

        // Unknown values fall into the back animation. ANIM_NONE passes 0 ids, which means no
        // animation.
        switch (animType) {
            case ANIM_NONE:
                break;

            case ANIM_BACK:
            default:
                inAnimationResId = R.anim.scale_in_pop;
                outAnimationResId = R.anim.scale_out_pop;
                break;

            case ANIM_FORWARD:
                inAnimationResId = R.anim.scale_in;
                outAnimationResId = R.anim.scale_out;
                break;
        }

        activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(inAnimationResId, outAnimationResId)
                .replace(R.id.fragment_anchor, fragment, "content_fragment_tag")
                .commit();
    }

    protected FragmentActivity getActivity() {
        // Returns null once the activity has been garbage-collected.
        return (mActivityRef == null) ? null : mActivityRef.get();
    }

    public interface OnStateTimeoutListener<E> {
        void onStateTimeout(E state);
    }
}
