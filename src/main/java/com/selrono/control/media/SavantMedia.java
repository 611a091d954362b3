/*
 * Tracks outstanding media browse requests for the current service and reports how each one ends
 * to registered listeners. Sending a tracked request stores the node in mPendingNodes under its
 * query and posts a timeout runnable on mHandler. onMediaResultEvent receives results through an
 * Otto bus subscription and matches each result by query. On a match it cancels the timeout, drops
 * the entry, and routes the result to the navigate-to-root, input-alert or success callbacks.
 * Every request method does nothing while mCurrentService is null, so setCurrentService must be
 * called first.
 */
package com.selrono.control.media;

import android.os.Handler;

import androidx.collection.ArrayMap;

import com.selrono.BaseSavantComponent;
import com.selrono.Savant;
import com.selrono.control.events.media.MediaResultEvent;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SavantMedia extends BaseSavantComponent {

    /**
     * Receives the outcome of tracked requests; the only failure code this class produces is 0,
     * sent on timeout.
     */
    public interface OnMediaRequestListener {

        void onSuccess(List<MediaItem> result, MediaItem node);
        void onFailure(int code, MediaItem node);
    }

    /**
     * Receives results that ask the UI to return to the root menu or to prompt the user for input.
     */
    public interface OnMediaNavigationListener {

        void navigateToRoot(MediaItem node);
        void showUserAlert(MediaItem node, String inputType);
    }

    /**
     * Created on the first add; null means no listener is registered, and each dispatch method
     * checks for that.
     */
    private List<OnMediaRequestListener> mListeners;
    private List<OnMediaNavigationListener> mNavListeners;

    /**
     * The default timeout is 60,000 ms, one minute.
     */
    private int mRequestTimeout = 1 * 60 * 1000;

    /**
     * Posted with the timeout delay; running means no response arrived in time, reported as
     * failure code 0. It removes the pending entry, so a later response is ignored.
     */
    private class RequestRunnable implements Runnable {

        /**
         * This is the node as first sent; its query is the key under which this runnable sits in
         * mPendingNodes.
         */
        public final MediaItem request;

        public RequestRunnable(MediaItem request) {
            this.request = request;
        }

        @Override
        public void run() {

            if(request != null){
                // The entry is removed before listeners are told. A listener that resends the same
                // query from onFailure therefore gets a fresh entry, and this cleanup cannot
                // delete that new entry afterwards.
                mPendingNodes.remove(request.getQuery());
                dispatchOnMediaRequestFailure(0, request);
            }
        }
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs this
     * object, so timeouts run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * There is one entry per query string, so repeated sends of the same query share one runnable
     * and one timer.
     */
    private ArrayMap<String, RequestRunnable> mPendingNodes = new ArrayMap<>();

    private Service mCurrentService;
    /**
     * This flag is copied onto the isScenesContext field of most outgoing requests.
     */
    private boolean mIsScenesContext;

    public void setCurrentService(Service service){
        mCurrentService = service;
    }

    // ------------ TIMEOUT POLICY SETTINGS ------------- //

    // Currently has no effect //
    public void setRequestPolicy(int milliseconds) {
    }

    // How long do we wait for a response from media items //
    public void setRequestTimeout(int timeout) {
        // The new value applies only to timeouts posted after this call; timers already running
        // keep their old delay.
        mRequestTimeout = timeout;
    }

    // ---------- LISTENERS ---------- //

    // Add and remove Listeners //
    public void addOnMediaRequestListener(OnMediaRequestListener listener) {

        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }

        // Duplicates are not filtered, so a listener added twice is notified twice per event.
        mListeners.add(listener);
    }

    // Remove requested node listener //
    public void removeOnMediaRequestListener(OnMediaRequestListener listener) {

        if (mListeners != null) {
            // List.remove(Object) removes a single occurrence, so a listener added twice must be
            // removed twice.
            mListeners.remove(listener);
        }
    }

    public void addOnMediaNavigationListener(OnMediaNavigationListener listener) {

        if (mNavListeners == null) {
            mNavListeners = new ArrayList<>();
        }

        mNavListeners.add(listener);
    }

    public void removeOnMediaNavigationListener(OnMediaNavigationListener listener) {

        if (mNavListeners != null) {
            mNavListeners.remove(listener);
        }
    }

    // ------------------------------------------- //

    @Subscribe
    public void onMediaResultEvent(MediaResultEvent event) {

        // Sanity check //
        if (event.result != null && event.result.getMediaRequest() != null && mPendingNodes.containsKey(event.result.getMediaRequest().query)) {

            // Remember the names can be overlapping, we could be requesting the root multiple times, so we only care about requests that match exactly for a response //
            String nodeName = event.result.getMediaRequest().query;

            // Look up the pending request for this node //
            RequestRunnable requestRunnable = mPendingNodes.get(nodeName);

            // Results whose query is not pending are dropped by the check above. This covers
            // results that already timed out, were cancelled, or were never sent through this
            // class.
            if (requestRunnable != null) {

                // Remove the handler //
                mHandler.removeCallbacks(requestRunnable);

                // Copy the result items into our own list //
                List<MediaItem> resultItems = new ArrayList<>(event.result.getResults());

                // This original request is a great node, as it has everything needed to know if other requests should be run or not //
                MediaItem request = requestRunnable.request.copy();

                // We dont track requests past their processing even if they fail //
                mPendingNodes.remove(nodeName);

                // Checks run in priority order: an account switch, judged by the request's title,
                // or a navigate-to-root marker comes first, then an input alert, then an ordinary
                // success.
                if (MediaUtils.isSwitchingAccounts(mCurrentService, request) || MediaUtils.shouldNavigateToRoot(resultItems)) {

                    dispatchNavigateToRoot(request);

                } else if (MediaUtils.shouldShowInputAlert(resultItems)) {

                    // The alert item from the results, not the original request, is passed as the
                    // node, together with its input type.
                    dispatchUserInputRequired(resultItems.get(0), resultItems.get(0).getInputType());

                } else {

                    // This is the default success repsonse, not a switching account that is successful //
                    dispatchOnMediaRequestSuccess(resultItems, request);
                }
            }
        }
    }

    /**
     * An existing runnable for the same query is reused, and the remove-then-post restarts its
     * timer, so resending a query extends the wait instead of adding a second timeout. The stored
     * node stays the one from the first send.
     */
    private void setNewNode(MediaItem node) {

        RequestRunnable requestRunnable = mPendingNodes.get(node.getQuery());

        if (requestRunnable == null) {
            requestRunnable = new RequestRunnable(node);
            mPendingNodes.put(node.getQuery(), requestRunnable);
        }

        mHandler.removeCallbacks(requestRunnable);
        mHandler.postDelayed(requestRunnable, mRequestTimeout);
    }

    // ------------ EVENT ROUNDHOUSE ---------------- //

    // On request success //
    private void dispatchOnMediaRequestSuccess(final List<MediaItem> result, final MediaItem node) {

        if (mListeners != null) {

            for (int i = 0, size = mListeners.size(); i < size; i++) {

                OnMediaRequestListener listener = mListeners.get(i);

                // Null entries in the listener list are skipped instead of being called.
                if (listener != null) {
                    listener.onSuccess(result, node);
                }
            }
        }
    }

    // On request failure //
    private void dispatchOnMediaRequestFailure(final int code, final MediaItem node) {

        if (mListeners != null) {

            for (int i = 0, size = mListeners.size(); i < size; i++) {

                OnMediaRequestListener listener = mListeners.get(i);
                if (listener != null) {
                    listener.onFailure(code, node);
                }
            }
        }
    }

    private void dispatchNavigateToRoot(final MediaItem node) {

        if (mNavListeners != null) {

            for (int i = 0, size = mNavListeners.size(); i < size; i++) {

                OnMediaNavigationListener listener = mNavListeners.get(i);
                if (listener != null) {
                    listener.navigateToRoot(node);
                }
            }
        }
    }

    private void dispatchUserInputRequired(final MediaItem node, final String inputType) {

        if (mNavListeners != null) {

            for (int i = 0, size = mNavListeners.size(); i < size; i++) {

                OnMediaNavigationListener listener = mNavListeners.get(i);

                if (listener != null) {
                    listener.showUserAlert(node, inputType);
                }
            }
        }
    }

    // ---------- MEDIA REQUEST COMMANDS ---------- //

    // Sends a generic request of a Media Nodes query and arguments //
    public SavantMessages.MediaRequest sendMediaRequest(MediaItem node, boolean isInView) {

        // This overload drops every pending request first, so only the response to this node will
        // be delivered; the paginated overload below cancels nothing.
        cancelRequests();

        if (mCurrentService != null) {
            SavantMessages.MediaRequest request = MediaUtils.getRequestFromNode(mCurrentService, node);
            request.isScenesContext = mIsScenesContext;
            request.isInQueueContext = isInView;

            // Setup some default children pagination //
            if (request.queryArguments == null) {
                request.queryArguments = new HashMap<>();
            }

            // These values always request the first page of 50 items and overwrite any offset or
            // limit already in the node's arguments.
            request.queryArguments.put("offset", 0);
            request.queryArguments.put("limit", 50);

            // The node is registered as pending before the message goes out, so its response can
            // be matched when it arrives.
            setNewNode(node);

            Savant.control.sendMessage(request);
            return request;
        }

        return null;
    }

    // Sends a generic request of a Media Nodes query and arguments //
    public SavantMessages.MediaRequest sendMediaRequest(MediaItem node, int limit, int offset) {

        // Unlike the overload above, this one leaves other pending requests running and does not
        // set isInQueueContext.
        if (mCurrentService != null) {
            SavantMessages.MediaRequest request = MediaUtils.getRequestFromNode(mCurrentService, node);

            if (request.queryArguments == null) {
                request.queryArguments = new HashMap<>();
            }

            request.isScenesContext = mIsScenesContext;

            // The caller's offset and limit replace any pagination values already in the node's
            // arguments.
            request.queryArguments.put("offset", offset);
            request.queryArguments.put("limit", limit);

            setNewNode(node);

            Savant.control.sendMessage(request);
            return request;
        }

        return null;
    }

    public MediaItem sendRootMenuRequest() {

        if (mCurrentService != null) {

            SavantMessages.MediaRequest request = new SavantMessages.MediaRequest(mCurrentService);
            request.command = "getRoot";
            request.query = "getRoot";
            request.isScenesContext = mIsScenesContext;

            // The node carries the query "getRoot", which is the key a root response is matched
            // against; the caller receives the node so it can follow the reply.
            MediaItem node = MediaUtils.getNodeFromRequest(request);

            setNewNode(node);

            Savant.control.sendMessage(request);

            return node;
        }


        return null;
    }

    public MediaItem sendBackRequest() {

        // This request is never added to mPendingNodes, so no timeout runs for it.
        // onMediaResultEvent drops its result unless another pending entry happens to use the
        // query "Back 1".
        if (mCurrentService != null && ServiceTypes.isMediaQuery(mCurrentService)) {

            SavantMessages.MediaRequest request = new SavantMessages.MediaRequest(mCurrentService);
            request.command = "Back 1";
            request.query = "Back 1";
            request.isScenesContext = mIsScenesContext;

            Savant.control.sendMessage(request);

            return MediaUtils.getNodeFromRequest(request);
        }

        return null;
    }

    /**
     * This is a fire-and-forget call: the scene name travels as queueUUID, and the request is
     * neither tracked nor timed.
     */
    public void startSceneCreate(String sceneName) {

        if (mCurrentService != null) {

            SavantMessages.MediaRequest request = new SavantMessages.MediaRequest(mCurrentService);
            request.command = "TrainPreset";
            request.query = "TrainPreset";
            request.isScenesContext = mIsScenesContext;
            request.queueUUID = sceneName;
            Savant.control.sendMessage(request);
        }
    }

    public SavantMessages.MediaRequest endSceneCreate(String sceneName) {

        if (mCurrentService != null) {

            // This request is built without a service and inherits mCurrentService at the end. It
            // is not sent here, and isScenesContext is not set on it.
            SavantMessages.MediaRequest request = new SavantMessages.MediaRequest();
            request.query = "RecallQueue";
            request.command = "RecallQueue";

            if (request.queryArguments == null) {
                request.queryArguments = new HashMap<>();
            }

            // The queue name is the fixed prefix plus the scene name, so a scene named "Evening"
            // becomes "savantqueueEvening".
            request.queryArguments.put("QueueName", "savantqueue" + sceneName); // HARD coded PROVISION //
            request.queryArguments.put("isScene", 1);
            request.inherit(mCurrentService);

            return request;
        }

        return null;
    }

    public SavantMessages.MediaRequest sendSceneCaptureRequest(String sceneName) {

        if (mCurrentService != null) {

            SavantMessages.MediaRequest request = new SavantMessages.MediaRequest(mCurrentService);

            request.command = "SaveQueue";
            request.query = "SaveQueue";
            request.isScenesContext = mIsScenesContext;
            request.queueName = sceneName;
            Savant.control.sendMessage(request);

            // The same object is reused after the save is sent, so the returned request has the
            // command RecallQueue and the same queueName. Making this change before sendMessage
            // would send RecallQueue instead of SaveQueue.
            request.command = "RecallQueue";
            request.query = "RecallQueue";

            return request;
        }

        return null;
    }

    public void setIsScenesContext(boolean isScenesContext) {
        mIsScenesContext = isScenesContext;
    }

    // -- Some other public methods -- //
    public MediaItem getPendingRequest(String command) {

        // The lookup is keyed by query. It returns the node still awaiting a response, or null
        // once that node has responded, timed out or been cancelled.
        RequestRunnable requestRunnable = mPendingNodes.get(command);
        return requestRunnable == null ? null : requestRunnable.request;
    }

    // Cancelling a list of requests //
    public void cancelRequests() {

        // The loop runs over a snapshot so that entries can be removed from mPendingNodes inside
        // it; cancelled requests get no failure callback.
        List<RequestRunnable> requestList = new ArrayList<>(mPendingNodes.values());

        for (RequestRunnable request : requestList) {

            mHandler.removeCallbacks(request);
            mPendingNodes.remove(request.request.getQuery());

        }
    }
}
