/*
 * Applies the scene tapped in the scenes widget. The scene id from the tile's fill-in intent
 * becomes a minimal scene item, which is sent to be applied and then recorded as a Scene Recall
 * analytics event.
 */
package com.selrono.controlapp.widgets;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.analytics.AppAnalytics;

/**
 * A {@link MessageHandlerService} subclass that applies the scene picked in the scenes widget,
 * on a separate handler thread.
 */
public class WidgetService extends MessageHandlerService {
    private static final String TAG = "WidgetService";

    public WidgetService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent, ConnectionState connectionState) {
        // The connection state is only logged; the scene is sent whatever the state.
        Log.d("Connection", connectionState.toString());

        Bundle bundle = intent.getExtras();
        String sceneId = bundle.getString("scene_id");

        sendSceneCommand(sceneId);
    }

    private void sendSceneCommand(String uuid) {
        // Only the id comes from the widget; the item is named WidgetScene for both the apply call
        // and the analytics event.
        SavantScene.SceneItem scene = new SavantScene.SceneItem("WidgetScene");
        scene.id = uuid;

        Savant.scenes.applyScene(scene, null);
        AppAnalytics.getSavantAnalytics().recordSceneEvent("Scene Recall", scene);
    }

}
