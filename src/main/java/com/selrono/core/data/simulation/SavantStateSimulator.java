/*
 * Simulates a controller for demo use: outgoing system messages are routed by their runtime type
 * to abstract hooks that a subclass implements, and whatever the hooks return is fed back into the
 * shared SavantControl as if a real system had answered. onSendSystemMessage is the entry point;
 * its branches call the on... hooks and then the send... methods. Those deliver results either at
 * once on the caller's thread or, when a feedback delay was given, after that delay on the main
 * looper through the inner runnables. mRegisteredStates is shared with subclasses and decides
 * which StateSet results are echoed back.
 */
package com.selrono.core.data.simulation;

import android.os.Handler;
import android.os.Looper;

import com.selrono.Savant;
import com.selrono.control.SavantControl;
import com.selrono.core.connection.SavantConnection;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.user.SavantUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SavantStateSimulator {

    protected SavantControl mSavantControl = SavantControl.shared();
    /**
     * Null means deliver immediately; otherwise it is the delay in milliseconds passed to
     * Handler.postDelayed. Each send method tests this field before using mHandler, so the
     * no-argument constructor, which leaves both null, never touches the handler.
     */
    private Integer mFeedBackDelay;
    /**
     * Read here only in the StateSet branch; this class never adds to it, so it stays empty unless
     * a subclass fills it.
     */
    protected Set<String> mRegisteredStates;
    private Handler mHandler;

    public SavantStateSimulator() {
        mRegisteredStates = new HashSet<>();
    }

    public SavantStateSimulator(int stateDelay) {
        mFeedBackDelay = stateDelay;
        // Bound to the main looper, so delayed results always reach SavantControl on the main
        // thread, whichever thread sent the message.
        mHandler = new Handler(Looper.getMainLooper());
        mRegisteredStates = new HashSet<>();
    }

    /**
     * A message of any other type, or a ServiceRequest without a request name, is dropped with no
     * reply. resultListener is used only by the MusicRequest branch; every other branch answers
     * through SavantControl.
     */
    public void onSendSystemMessage(final SavantMessages.MessageBase message, SavantConnection.ResultListener resultListener) {

        if (message instanceof SavantMessages.ServiceRequest) {
            SavantMessages.ServiceRequest serviceRequest = (SavantMessages.ServiceRequest) message;
            // handleServiceRequest switches on this string, and a switch on a null String throws,
            // so the check must stay ahead of the call.
            if (serviceRequest.request != null) {
                handleServiceRequest(serviceRequest);
            }
        } else if (message instanceof SavantMessages.DISRequest){
            List<SavantMessages.MessageBase> messageBases = onDISUpdate((SavantMessages.DISRequest) message);
            if (messageBases != null && !messageBases.isEmpty()) {
                List<SavantMessages.StateUpdate> stateUpdates = new ArrayList<>();
                List<SavantMessages.DISResults> disResults = new ArrayList<>();
                // Each element must be either DISResults or a StateUpdate; anything else fails the
                // cast on the else branch.
                for (SavantMessages.MessageBase stateUpdate : messageBases) {
                    if (stateUpdate instanceof SavantMessages.DISResults) {
                        disResults.add((SavantMessages.DISResults) stateUpdate);
                    } else {
                        stateUpdates.add((SavantMessages.StateUpdate) stateUpdate);
                    }
                }
                // DIS results go out before state updates; with a delay both are posted with the
                // same delay, so the handler runs them in this order too.
                sendDISStateUpdates(disResults);
                sendStateUpdates(stateUpdates);
            }
        } else if (message instanceof SavantMessages.MediaRequest) {
            SavantMessages.MediaResult mediaResult = onMediaUpdate((SavantMessages.MediaRequest) message);
            if (mediaResult != null) {
                sendMediaUpdates(mediaResult);
            }
        } else if (message instanceof SavantMessages.StateSet) {
            SavantMessages.StateSet stateSet = (SavantMessages.StateSet) message;
            // The hook runs for every StateSet, so the subclass can update its model, but its
            // updates are fed back only when the state named by stateSet.state has been
            // registered.
            List<SavantMessages.StateUpdate> stateUpdates = onStateSet(stateSet);
            if (stateUpdates != null && mRegisteredStates.contains(stateSet.state)) {
                sendStateUpdates(stateUpdates);
            }
        } else if (message instanceof SavantMessages.UserRequest) {
            // Builds a map whose "users" key holds one map per demo cloud user; with no users the
            // list is empty but a response is still sent.
            List<SavantUser> savantUsers = Savant.context.getDemoCloudUsers();
            List<Map> userMaps = new ArrayList<>();
            for (SavantUser user : savantUsers) {
                userMaps.add(user.toMap());
            }
            Map<Object, Object> usersMap = new HashMap<>();
            usersMap.put("users", userMaps);
            SavantMessages.UsersResponse response = new SavantMessages.UsersResponse(usersMap);
            sendUserUpdates(response);
        } else if (message instanceof SavantMessages.DynamicColorManagerRequest) {
            SavantMessages.DynamicColorManagerRequest dcmRequest = (SavantMessages.DynamicColorManagerRequest) message;
            if (dcmRequest.request != null) {
                SavantMessages.DynamicColorManagerRequest updatedRequest = onDCMRequest(dcmRequest);
                mSavantControl.onDynamicColorManagerUpdate(updatedRequest);
            }
        } else if (message instanceof SavantMessages.MusicRequest) {
            SavantMessages.MusicRequest musicRequest = (SavantMessages.MusicRequest) message;
            // Only the first page (offset 0) of a query is answered; later pages and null queries
            // get no callback at all.
            if (musicRequest.query != null && musicRequest.offset == 0) {
                SavantMessages.MusicResponse musicResponse = onMusicUpdate(musicRequest);
                if (resultListener != null) {
                    resultListener.onResult(musicResponse);
                }
            }
        }
    }

    public void registerStates(List<String> stateList) {
        // The subclass returns the current values of the newly registered states, which are sent
        // straight away so a listener sees them without waiting for a change.
        List<SavantMessages.StateUpdate> stateUpdates = onStateRegistered(stateList);
        if (stateUpdates != null) {
            sendStateUpdates(stateUpdates);
        }
    }

    public void unregisterStates(List<String> stateList) {
        onStateUnregistered(stateList);
    }

    /**
     * The list must not be null; an empty list sends nothing and posts no runnable. With a delay
     * the runnable keeps this same list object, so changes made to it before the delay ends change
     * what gets delivered.
     */
    public void sendStateUpdates(List<SavantMessages.StateUpdate> stateUpdates) {
        if (!stateUpdates.isEmpty()) {
            if (mFeedBackDelay != null) {
                mHandler.postDelayed(new StateDelayRunnable(stateUpdates), mFeedBackDelay);
            } else {
                for (SavantMessages.StateUpdate stateUpdate : stateUpdates) {
                    mSavantControl.onStateUpdate(stateUpdate);
                }
            }
        }
    }

    public void sendDISStateUpdates(List<SavantMessages.DISResults> disResultsList) {
        if (!disResultsList.isEmpty()) {
            if (mFeedBackDelay != null) {
                mHandler.postDelayed(new DISStateDelayRunnable(disResultsList), mFeedBackDelay);
            } else {
                for (SavantMessages.DISResults disResults : disResultsList) {
                    mSavantControl.onDisResultsUpdate(disResults);
                }
            }
        }
    }

    public void sendMediaUpdates(SavantMessages.MediaResult mediaResult) {
        if (mediaResult != null) {
            if (mFeedBackDelay != null) {
                mHandler.postDelayed(new MediaResultDelayRunnable(mediaResult), mFeedBackDelay);
            } else {
                mSavantControl.onMediaResult(mediaResult);
            }
        }
    }

    public void sendUserUpdates(SavantMessages.UsersResponse response) {
        if (response != null) {
            if (mFeedBackDelay != null) {
                mHandler.postDelayed(new UserResponseDelayRunnable(response), mFeedBackDelay);
            } else {
                mSavantControl.onUsersResponse(response);
            }
        }
    }

    /**
     * The three repeat and fade cancel commands produce no feedback and return early. Power,
     * volume, mute and room lighting commands go to the global hook with the command name, since
     * they are not tied to one service; any other command goes to the content hook keyed by the
     * request's serviceID.
     */
    private void handleServiceRequest(final SavantMessages.ServiceRequest request) {
        List<SavantMessages.StateUpdate> stateUpdates;
        switch (request.request) {
            case "RepeatStop":
            case "VolumeStopRepeat":
            case "CancelVolumeFade":
                return;
            case "PowerOn":
            case "PowerOff":
            case "VolumeUp":
            case "VolumeDown":
            case "MuteOn":
            case "MuteOff":
            case "SetVolume":
            case "__RoomLightsOff":
            case "__RoomSetBrightness":
                stateUpdates = onGlobalStateUpdate(request, request.request);
                break;
            default:
                stateUpdates = onContentStateUpdate(request, request.serviceID);
                break;
        }
        if (stateUpdates != null) {
            sendStateUpdates(stateUpdates);
        }
    }

    /**
     * For this and the other list-returning hooks, returning null or an empty list both result in
     * nothing being sent.
     */
    protected abstract List<SavantMessages.StateUpdate> onContentStateUpdate(SavantMessages.ServiceRequest request, String serviceID);

    protected abstract List<SavantMessages.StateUpdate> onGlobalStateUpdate(SavantMessages.ServiceRequest request, String globalRequest);

    protected abstract List<SavantMessages.StateUpdate> onStateSet(SavantMessages.StateSet stateSet);

    protected abstract List<SavantMessages.StateUpdate> onStateRegistered(List<String> stateList);

    protected abstract void onStateUnregistered(List<String> stateList);

    /**
     * The returned list may mix DISResults and StateUpdate objects; onSendSystemMessage splits
     * them by type.
     */
    protected abstract List<SavantMessages.MessageBase> onDISUpdate(SavantMessages.DISRequest disRequest);

    protected abstract SavantMessages.MediaResult onMediaUpdate(SavantMessages.MediaRequest mediaRequest);

    protected abstract SavantMessages.MusicResponse onMusicUpdate(SavantMessages.MusicRequest musicRequest);

    protected abstract SavantMessages.DynamicColorManagerRequest onDCMRequest(SavantMessages.DynamicColorManagerRequest dcmRequest);

    /**
     * These runnables are inner, not static, classes: when they run after the delay they reach
     * SavantControl through the enclosing simulator's mSavantControl.
     */
    public class MediaResultDelayRunnable implements Runnable {

        private SavantMessages.MediaResult mResult;

        public MediaResultDelayRunnable(SavantMessages.MediaResult result) {
            mResult = result;
        }

        @Override
        public void run() {
            mSavantControl.onMediaResult(mResult);
        }
    }

    public class StateDelayRunnable implements Runnable {

        private List<SavantMessages.StateUpdate> stateUpdates;

        public StateDelayRunnable(List<SavantMessages.StateUpdate> stateUpdates) {
            this.stateUpdates = stateUpdates;
        }

        @Override
        public void run() {
            for (SavantMessages.StateUpdate stateUpdate : stateUpdates) {
                mSavantControl.onStateUpdate(stateUpdate);
            }
        }
    }

    public class DISStateDelayRunnable implements Runnable {

        private List<SavantMessages.DISResults> disUpdates;

        public DISStateDelayRunnable(List<SavantMessages.DISResults> disUpdates) {
            this.disUpdates = disUpdates;
        }

        @Override
        public void run() {
            for (SavantMessages.DISResults disUpdate : disUpdates) {
                mSavantControl.onDisResultsUpdate(disUpdate);
            }
        }
    }

    public class UserResponseDelayRunnable implements Runnable {

        private SavantMessages.UsersResponse mResult;

        public UserResponseDelayRunnable(SavantMessages.UsersResponse response) {
            mResult = response;
        }

        @Override
        public void run() {
            mSavantControl.onUsersResponse(mResult);
        }
    }
}
