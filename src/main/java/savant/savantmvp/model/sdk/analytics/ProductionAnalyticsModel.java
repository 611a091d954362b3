/*
 * Implements AnalyticsModel by passing each scoped call, with its arguments unchanged, to the
 * SDK's static Savant.analytics object. Only the scoped methods are overridden. The scope-less
 * overloads inherited from AnalyticsModel fill in HOST_AND_CLOUD and then land here, so the SDK
 * always receives an explicit scope.
 */
package savant.savantmvp.model.sdk.analytics;

import com.selrono.Savant;
import com.selrono.analytics.AnalyticScope;
import com.selrono.control.messaging.SavantScene;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantFavoriteChannel;
import com.selrono.core.data.service.Service;

import org.json.JSONObject;

public class ProductionAnalyticsModel extends AnalyticsModel {

    @Override
    public void flush() {
        // Flushing is left wholly to the SDK; this class holds no buffer of its own.
        Savant.analytics.flush();
    }

    @Override
    public void recordEvent(String eventName, JSONObject jsonObject, AnalyticScope analyticScope) {
        Savant.analytics.recordEvent(eventName, jsonObject, analyticScope);
    }

    @Override
    public void recordServiceEvent(String eventName, SavantDevice device, AnalyticScope analyticScope) {
        Savant.analytics.recordServiceEvent(eventName, device, analyticScope);
    }

    @Override
    public void recordServiceEvent(String eventName, Service service, AnalyticScope analyticScope) {
        Savant.analytics.recordServiceEvent(eventName, service, analyticScope);
    }

    @Override
    public void recordSceneEvent(String eventName, SavantScene.SceneItem sceneItem, AnalyticScope analyticScope) {
        Savant.analytics.recordSceneEvent(eventName, sceneItem,analyticScope);
    }

    @Override
    public void recordChannelEvent(String eventName, SavantFavoriteChannel.Channel channel, AnalyticScope analyticScope) {
        Savant.analytics.recordChannelEvent(eventName, channel,analyticScope);
    }

    @Override
    public void recordEvent(String eventName, AnalyticScope analyticScope) {
        // An event without a JSON payload maps to the SDK's own two-argument recordEvent instead
        // of passing a null object.
        Savant.analytics.recordEvent(eventName, analyticScope);
    }
}
