/*
 * Keeps a cache of scenes, scene tags and scene history ids fed by bus events, and sends scene
 * requests through Savant.control. Fetch, capture and name-suggestion requests store one listener
 * plus a pending flag, while create and update store a listener and arm a 5000 ms timeout on a
 * Handler. Replies arrive as DISResultsUpdateEvent for the "dashboard" app and are routed by
 * request name to the stored listener, after which the flag, listener or timer is cleared. A
 * HomeConnectionFailureEvent fails every pending request at once. One request of each kind is
 * tracked at a time, so a second call replaces the first listener.
 */
package com.selrono.control.scenes;

import android.os.Handler;
import android.text.TextUtils;

import com.selrono.BaseSavantComponent;
import com.selrono.Savant;
import com.selrono.control.events.dis.DISResultsUpdateEvent;
import com.selrono.control.events.scenes.SceneHistoryStateEvent;
import com.selrono.control.events.scenes.SceneTagsUpdateEvent;
import com.selrono.control.events.scenes.ScenesInternalUpdateEvent;
import com.selrono.control.events.scenes.ScenesListUpdateEvent;
import com.selrono.control.events.systemstatus.HomeConnectionFailureEvent;
import com.selrono.control.messaging.SavantScene;
import com.selrono.core.connection.SavantConnection;
import com.selrono.core.connection.SavantMessages;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScenesManager extends BaseSavantComponent {

    /**
     * Receives the reply to fetchScene; onSceneFetchFailed is called only from
     * onHomeConnectionFailure, never for a reply.
     */
    public interface OnSceneFetchedListener {
        void onSceneFetchFailed();
        void onSceneFetched(SavantScene.SceneItem item);
    }
    /**
     * Receives the reply to captureNewScene; as with fetching, failure is reported only on a home
     * connection failure.
     */
    public interface OnSceneCapturedListener {
        void onSceneCaptureFailed();
        void onSceneCaptured(SavantScene.SceneItem item);
    }
    /**
     * onSceneCreateFailed gets 1 from the timeout, 2 from a connection failure, or 100 passed
     * through from the CreateScene reply.
     */
    public interface OnSceneCreateListener {
        void onSceneCreateSuccess();
        void onSceneCreateFailed(int error);
    }

    /**
     * Error codes follow the same scheme as OnSceneCreateListener: 1 from the timer, 2 on
     * connection failure, 100 from the reply.
     */
    public interface OnSceneUpdateListener {
        void onSceneUpdateSuccess();
        void onSceneUpdateFailed(int error);
    }

    /**
     * onSceneNameSuggestedFailed is called only from onHomeConnectionFailure.
     */
    public interface OnSceneNameSuggestionListener {
        void onSceneNameSuggested(List<String> names);
        void onSceneNameSuggestedFailed();
    }


    private OnSceneFetchedListener mFetchListener;
    private OnSceneCapturedListener mCapturedListener;
    private OnSceneCreateListener mSceneCreatedListener;
    private OnSceneUpdateListener mSceneUpdateListener;
    private OnSceneNameSuggestionListener mNameSuggestionListener;
    /**
     * True between fetchScene and its reply, a connection failure or cancelFetchRequest; a reply
     * that arrives while it is false is dropped without calling the listener.
     */
    private boolean mIsFetchingScene;
    private boolean mIsCapturingScene;
    private boolean mIsFetchingSuggestedSceneName;
    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * manager, so both timeouts run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Fires 5000 ms after createNewScene unless a CreateScene result or a connection failure
     * removes it first. It reports error code 1 and clears the listener.
     */
    private Runnable sceneCreationTimer = new Runnable() {
        @Override
        public void run() {
            if (mSceneCreatedListener != null) {
                OnSceneCreateListener listener = mSceneCreatedListener;
                // The field is cleared before the callback so that a createNewScene call made from
                // inside onSceneCreateFailed keeps its new listener instead of having it wiped.
                mSceneCreatedListener = null;
                listener.onSceneCreateFailed(1);
            }
        };
    };
    /**
     * Update counterpart of sceneCreationTimer: armed for 5000 ms by the updateScene overload that
     * takes a listener, and reports error 1.
     */
    private Runnable sceneUpdateTimer = new Runnable() {
        @Override
        public void run() {
            if (mSceneUpdateListener != null) {
                OnSceneUpdateListener listener = mSceneUpdateListener;
                mSceneUpdateListener = null;
                listener.onSceneUpdateFailed(1);
            }
        };
    };

    // Cache
    private Map<String, SavantScene.SceneItem> mSceneItemMap = new LinkedHashMap<>();
    /**
     * The tags and history fields are reassigned to the lists carried by their events, so they
     * refer to those event lists rather than to copies.
     */
    private List<String> mSceneTags = new ArrayList<>();
    private List<String> mSceneHistoryIds = new ArrayList<>();

    public ScenesManager() {}

    /**
     * The cancel methods only clear the pending flag; the listener stays stored, but a later reply
     * skips it because the flag is false.
     */
    public void cancelCaptureRequest() {
        mIsCapturingScene = false;
    }
    public void cancelFetchRequest() {
        mIsFetchingScene = false;
    }
    public void cancelSceneNameSuggestionRequest() {
        mIsFetchingSuggestedSceneName = false;
    }

    public List<SavantScene.SceneItem> getScenesList() {
        // Returns a new list, so callers can change it without touching the cache; the
        // LinkedHashMap keeps the order in which onScenesInternalUpdateEvent inserted the scenes.
        return new ArrayList<>(mSceneItemMap.values());
    }

    public List<String> getHistoryList() {
        return new ArrayList<>(mSceneHistoryIds);
    }

    public SavantScene.SceneItem getSceneById(String sceneId) {
        return mSceneItemMap.get(sceneId);
    }

    public List<String> getSceneTags() {
        return new ArrayList<>(mSceneTags);
    }

    /**
     * A scene counts as accessible only if the last internal update listed its id.
     */
    public boolean isUserAccessibleScene(String sceneId) {
        return mSceneItemMap.containsKey(sceneId);
    }

    /**
     * Only cached data is cleared; pending listeners, flags and timers are left untouched.
     */
    public void clearCache() {
        mSceneItemMap.clear();
        mSceneHistoryIds.clear();
        mSceneTags.clear();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onHomeConnectionFailure(HomeConnectionFailureEvent event) {
        // create and update should error immediately and we shouldn't have to wait for the timer to fire
        if (mIsCapturingScene) {
            mCapturedListener.onSceneCaptureFailed();
            mIsCapturingScene = false;
        }
        // Code 2 is reported here, distinct from 1 from the timer; the timer is removed so it
        // cannot report a second failure later.
        if (mSceneCreatedListener != null) {
            mSceneCreatedListener.onSceneCreateFailed(2);
            handler.removeCallbacks(sceneCreationTimer);
            mSceneCreatedListener = null;
        }
        if (mSceneUpdateListener != null) {
            mSceneUpdateListener.onSceneUpdateFailed(2);
            handler.removeCallbacks(sceneUpdateTimer);
            mSceneUpdateListener = null;
        }
        if (mIsFetchingScene) {
            mFetchListener.onSceneFetchFailed();
            mIsFetchingScene = false;
        }
        if (mIsFetchingSuggestedSceneName) {
            mNameSuggestionListener.onSceneNameSuggestedFailed();
            mIsFetchingSuggestedSceneName = false;
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onDISResultsUpdateEvent(DISResultsUpdateEvent event) {
        // Replies for other apps share this event type and are ignored.
        if (!"dashboard".equals(event.results.app)) {
            return;
        }

        // Request names other than the five below fall through with no effect.
        switch (event.results.request) {
            case "FetchScene": {
                // The scene is built even when nobody is waiting; the listener sees it only while
                // mIsFetchingScene is still true, and the flag is cleared either way.
                SavantScene.SceneItem fetchedScene = new SavantScene.SceneItem(event.results.getResultsMap());
                if (mFetchListener != null && mIsFetchingScene) {
                    mFetchListener.onSceneFetched(fetchedScene);
                }
                mIsFetchingScene = false;
                break;
            }
            case "CaptureScene": {
                SavantScene.SceneItem capturedScene = new SavantScene.SceneItem(event.results.getResultsMap());
                if (mCapturedListener != null && mIsCapturingScene) {
                    mCapturedListener.onSceneCaptured(capturedScene);
                }
                mIsCapturingScene = false;
                break;
            }
            case "CreateScene": {
                if (mSceneCreatedListener != null) {
                    // Only errorCode 100 is reported as a failure, with 100 passed through; every
                    // other code counts as success.
                    if (event.results.errorCode == 100) {
                        mSceneCreatedListener.onSceneCreateFailed(event.results.errorCode);
                    } else {
                        mSceneCreatedListener.onSceneCreateSuccess();
                    }
                }
                // The timer and listener are cleared even when no listener was set, so a late
                // timeout cannot fire after the reply.
                handler.removeCallbacks(sceneCreationTimer);
                mSceneCreatedListener = null;
                break;
            }
            case "UpdateScene": {
                if (mSceneUpdateListener != null) {
                    if (event.results.errorCode == 100) {
                        mSceneUpdateListener.onSceneUpdateFailed(event.results.errorCode);
                    } else {
                        mSceneUpdateListener.onSceneUpdateSuccess();
                    }
                }
                handler.removeCallbacks(sceneUpdateTimer);
                mSceneUpdateListener = null;
                break;
            }
            case "SuggestSceneNames": {
                if (mNameSuggestionListener != null && mIsFetchingSuggestedSceneName) {
                    // Non-string entries are skipped; an empty or all-non-string result still
                    // reaches the listener as an empty list.
                    List<Object> results = event.results.getResultsList();
                    List<String> suggestions = new ArrayList<>();
                    for (Object obj : results) {
                        if (obj instanceof String) {
                            suggestions.add((String)obj);
                        }
                    }
                    mNameSuggestionListener.onSceneNameSuggested(suggestions);
                }
                mIsFetchingSuggestedSceneName = false;
                break;
            }
        }
    }

    /**
     * Otto calls this when a ScenesListUpdateEvent subscriber registers, handing it a copy of the
     * current cache.
     */
    @Produce
    public ScenesListUpdateEvent produceScenesList() {
        return new ScenesListUpdateEvent(getScenesList());
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onScenesInternalUpdateEvent(ScenesInternalUpdateEvent event) {
        // The cache is rebuilt from scratch, so scenes missing from the event disappear; a
        // repeated id keeps its first position but holds the later item.
        mSceneItemMap.clear();

        for (SavantScene.SceneItem scene : event.scenes) {
            mSceneItemMap.put(scene.id, scene);
        }

        // publish the updated scenes list on the bus
        Savant.bus.post(produceScenesList());
    }

    @Produce
    public SceneHistoryStateEvent produceSceneHistoryList() {
        return new SceneHistoryStateEvent(getHistoryList());
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onSceneHistoryUpdateEvent(SceneHistoryStateEvent event) {
        // History ids are not reloaded from the host here; the cache holds whatever list the
        // latest event carried.
        mSceneHistoryIds = event.sceneIds;
    }

    @Produce
    public SceneTagsUpdateEvent produceSceneTags() {
        return new SceneTagsUpdateEvent(getSceneTags());
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onSceneTagsUpdateEvent(SceneTagsUpdateEvent event) {
        mSceneTags = event.tags;
    }

    /**
     * The image keyed "scene." plus the image name is deleted only when an image name is given and
     * removeImage is true, with removeImageFromHost passed on; the remove request is sent in every
     * case.
     */
    public void removeScene(String id, String image, boolean removeImageFromHost, boolean removeImage) {
        boolean cachedImageSet = !TextUtils.isEmpty(image);
        if (cachedImageSet) {
            String fileKey = "scene." + image;
            if (removeImage) {
                Savant.images.deleteImageOnHost(fileKey, removeImageFromHost);
            }
        }
        SavantMessages.DISRequest request = SavantScene.removeSceneRequest(id);
        Savant.control.sendMessage(request);
    }

    /**
     * Only apply passes a ResultListener to sendMessage; the other requests are sent without one,
     * and some get their reply through DISResultsUpdateEvent.
     */
    public void applyScene(SavantScene.SceneItem item, SavantConnection.ResultListener listener) {
        SavantMessages.DISRequest request = SavantScene.applySceneRequest(item);
        Savant.control.sendMessage(request, listener);
    }

    public void activateSceneSchedule(SavantScene.SceneItem item) {
        SavantMessages.DISRequest request = SavantScene.activateSceneRequest(item);
        Savant.control.sendMessage(request);
    }

    public void deactivateSceneSchedule(SavantScene.SceneItem item) {
        SavantMessages.DISRequest request = SavantScene.deactivateSceneRequest(item);
        Savant.control.sendMessage(request);
    }

    /**
     * Clearing any pending timer restarts the 5000 ms window, and the new listener replaces an
     * earlier one, which then never hears back.
     */
    public void createNewScene(SavantScene.SceneItem item, OnSceneCreateListener listener) {
        // make sure timer is clr'd
        handler.removeCallbacks(sceneCreationTimer);

        mSceneCreatedListener = listener;
        SavantMessages.DISRequest request = SavantScene.createSceneRequest(item);
        Savant.control.sendMessage(request);
        handler.postDelayed(sceneCreationTimer, 5000);
    }

    /**
     * No listener or timer is set here, yet an UpdateScene reply to this call still goes to a
     * listener left pending by the other overload.
     */
    public void updateScene(SavantScene.SceneItem item) {
        SavantMessages.DISRequest request = SavantScene.updateSceneRequest(item);
        Savant.control.sendMessage(request);
    }

    public void updateScene(SavantScene.SceneItem item, OnSceneUpdateListener listener) {
        // make sure timer is clr'd
        handler.removeCallbacks(sceneUpdateTimer);

        mSceneUpdateListener = listener;
        SavantMessages.DISRequest request = SavantScene.updateSceneRequest(item);
        Savant.control.sendMessage(request);
        handler.postDelayed(sceneUpdateTimer, 5000);
    }

    /**
     * Calling again before the reply replaces the listener; the first reply to arrive clears the
     * flag, so only the newer listener hears back, and only once.
     */
    public void fetchScene(SavantScene.SceneItem item, OnSceneFetchedListener listener) {
        mFetchListener = listener;
        SavantMessages.DISRequest request = SavantScene.fetchSceneRequest(item);
        Savant.control.sendMessage(request);
        mIsFetchingScene = true;
    }

    public void captureNewScene(OnSceneCapturedListener listener) {
        mCapturedListener = listener;
        SavantMessages.DISRequest request = SavantScene.captureSceneRequest();
        Savant.control.sendMessage(request);
        mIsCapturingScene = true;
    }

    public void orderScenes(List<String> ids) {
        // A copy of ids is passed, so later changes to the caller's list do not reach the request.
        SavantMessages.DISRequest request = SavantScene.orderScenesRequest(new ArrayList<>(ids));
        Savant.control.sendMessage(request);
    }

    public void suggestSceneNames(SavantScene.SceneItem item, OnSceneNameSuggestionListener listener) {
        mNameSuggestionListener = listener;
        SavantMessages.DISRequest request = SavantScene.suggestSceneNames(item);
        Savant.control.sendMessage(request);
        mIsFetchingSuggestedSceneName = true;
    }
}
