/*
 * Keeps one shared instance that sends an onboarding request for a home through HomeRequest and
 * reports the outcome to registered listeners. startOnBoarding checks the home first. A null home,
 * or one whose canOnboard is false, reports RESULT_FAIL at once. Otherwise a pending flag is set,
 * the request is sent, and the callback dispatches the result before clearing the flag. While the
 * flag is set, further calls are dropped without notifying anyone.
 */
package com.selrono.controlapp.discovery;

import android.util.Log;

import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.home.HomeRequest;
import com.selrono.core.discovery.SavantHome;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A helper class to onBoard homes
 */
public class HomeOnboardHelper {
    public static final String TAG = HomeOnboardHelper.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static HomeOnboardHelper mInstance;
    /**
     * True only while an onboarding request is in flight. A startOnBoarding call made during that
     * time returns without dispatching anything, so its caller never hears a result.
     */
    private boolean mPendingRequest;
    static final int RESULT_FAIL = 1;
    public static final int RESULT_OK = 0;

    public interface OnBoardHomeListener {
        void onBoardHomeResult(int resultCode, SavantHome home);
    }
    /**
     * Stays null until the first listener is added, which is why both removal and dispatch check
     * for null.
     */
    private List<OnBoardHomeListener> mHomeListeners;

    public static HomeOnboardHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HomeOnboardHelper();
        }

        return mInstance;
    }

    private HomeOnboardHelper() {
    }

    /**
     * Duplicates are allowed. A listener added twice is notified twice, and each
     * removeHomeListener call drops only one occurrence.
     */
    void addHomeListener(OnBoardHomeListener listener) {
        if (mHomeListeners == null) {
            mHomeListeners = new ArrayList<>();
        }
        mHomeListeners.add(listener);
    }

    void removeHomeListener(OnBoardHomeListener listener) {
        if (mHomeListeners != null) {
            mHomeListeners.remove(listener);
        }
    }

    void startOnBoarding(final SavantHome home) {
        if (mPendingRequest) return;

        if (home == null) {
            Log.w(TAG, "tried to bind to null system");
            dispatchHomeOnBoardResult(RESULT_FAIL, null);
        } else if (!home.canOnboard()) {
            Log.w(TAG, "Could not onboard: " + home.toString() + ". Necessary keys are invalid!");
            dispatchHomeOnBoardResult(RESULT_FAIL, home);
        } else {
            mPendingRequest = true;
            Log.d(TAG, "start onboarding host: " + home);
            Log.d(TAG, "Onboarding "+ home.toString());
            final HomeRequest request = new HomeRequest();
            request.onboardSystem(home, new ResourceRequest.RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.d(TAG, "onboarding successful");
                    dispatchHomeOnBoardResult(RESULT_OK, home);
                    // The flag is cleared only after listeners run, so a listener that calls
                    // startOnBoarding from inside its callback is ignored.
                    mPendingRequest = false;
                }

                @Override
                public void onFailure(int responseError, String response) {
                    Log.e(TAG, "onboarding failed responseCode=" + responseError + ", response=" + response);
                    dispatchHomeOnBoardResult(RESULT_FAIL, home);
                    mPendingRequest = false;
                }
            });
        }
    }

    /**
     * Listeners are called in the order they were registered, and null entries are skipped.
     */
    private void dispatchHomeOnBoardResult(int resultCode, SavantHome home) {
        if (mHomeListeners != null) {
            int size = mHomeListeners.size();
            for (int i = 0; i < size; i++) {
                final OnBoardHomeListener listener = mHomeListeners.get(i);
                if (listener != null) {
                    listener.onBoardHomeResult(resultCode, home);
                }
            }
        }
    }
}
