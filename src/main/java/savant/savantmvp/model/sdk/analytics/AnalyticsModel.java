/*
 * Defines the analytics contract: subclasses supply flush and one recording method per kind of
 * subject (plain event, device, service, scene item, channel), each taking an AnalyticScope. Every
 * kind also has a concrete overload without a scope, which calls its abstract version with
 * AnalyticScope.HOST_AND_CLOUD. Callers therefore pass a scope only when they want something other
 * than that default.
 */
package savant.savantmvp.model.sdk.analytics;

import com.selrono.analytics.AnalyticScope;
import com.selrono.control.messaging.SavantScene;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantFavoriteChannel;
import com.selrono.core.data.service.Service;

import org.json.JSONObject;

public abstract class AnalyticsModel {

    public abstract void flush();

    public abstract void recordEvent(
            String eventName,
            JSONObject jsonObject,
            AnalyticScope analyticScope
    );

    public void recordEvent(String eventName,
                            JSONObject jsonObject) {
        // For example, recordEvent("x", json) reaches the subclass as recordEvent("x", json,
        // HOST_AND_CLOUD).
        recordEvent(eventName, jsonObject, AnalyticScope.HOST_AND_CLOUD);
    }

    public abstract void recordServiceEvent(
            String eventName,
            SavantDevice device,
            AnalyticScope analyticScope
    );

    public void recordServiceEvent(String eventName, SavantDevice device) {
        // Device and Service each have their own overload pair, so which abstract method runs
        // depends on the argument's static type.
        recordServiceEvent(eventName, device, AnalyticScope.HOST_AND_CLOUD);
    }

    public abstract void recordServiceEvent(
            String eventName,
            Service service,
            AnalyticScope analyticScope
    );

    public void recordServiceEvent(String eventName, Service service) {
        recordServiceEvent(eventName, service, AnalyticScope.HOST_AND_CLOUD);
    }

    public abstract void recordSceneEvent(
            String eventName,
            SavantScene.SceneItem sceneItem,
            AnalyticScope analyticScope
    );

    public void recordChannelEvent(String eventName, SavantFavoriteChannel.Channel channel) {
        recordChannelEvent(eventName, channel, AnalyticScope.HOST_AND_CLOUD);
    }

    public abstract void recordChannelEvent(
            String eventName,
            SavantFavoriteChannel.Channel channel,
            AnalyticScope analyticScope
    );

    public void recordSceneEvent(String eventName, SavantScene.SceneItem sceneItem) {
        recordSceneEvent(eventName, sceneItem, AnalyticScope.HOST_AND_CLOUD);
    }

    public abstract void recordEvent(String eventName, AnalyticScope analyticScope);

    /**
     * The shortest form takes the event name only, with no payload and the default scope.
     */
    public void recordEvent(String eventName) {
        recordEvent(eventName, AnalyticScope.HOST_AND_CLOUD);
    }
}
