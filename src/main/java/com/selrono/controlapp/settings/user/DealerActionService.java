package com.selrono.controlapp.settings.user;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.selrono.Savant;
import com.selrono.controlapp.notifications.NotificationType;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.home.HomeRequest;
import com.selrono.core.data.user.SavantUser;

import org.json.JSONObject;

/**
 * Answers a dealer claim or dealer access request from the buttons of its notification. The
 * intent action tells the button ("action_accept" or "action_decline"), the
 * "navigation_bundle_available" extra holds the push data (type, homeId, requestId,
 * requestedDomainId) and "notification_id" the notification to clear. Each start stops itself
 * once the cloud has answered.
 */
public class DealerActionService extends Service {

    private static final String TAG = DealerActionService.class.getSimpleName();

    private static final String ACTION_ACCEPT = "action_accept";
    private static final String ACTION_DECLINE = "action_decline";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle bundle = intent != null ? intent.getBundleExtra("navigation_bundle_available") : null;
        if (bundle == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // Action buttons do not auto-cancel their notification, so it is cleared here.
        NotificationManagerCompat.from(this).cancel(intent.getIntExtra("notification_id", 0));

        NotificationType type = NotificationType.fromString(bundle.getString("type"));
        String homeId = bundle.getString("homeId");
        String requestId = bundle.getString("requestId");
        String domainId = bundle.getString("requestedDomainId");

        ResourceRequest.RequestCallback callback = new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject payload) {
                Log.v(TAG, intent.getAction() + " " + type + " onSuccess response=" + payload);
                stopSelf(startId);
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                Log.w(TAG, intent.getAction() + " " + type + " onFailure code=" + errorCode + " response=" + errorString);
                stopSelf(startId);
            }
        };

        if (ACTION_ACCEPT.equals(intent.getAction())) {
            if (type == NotificationType.DEALER_ACCESS) {
                SavantUser user = Savant.control.getCloud().getUser();
                new HomeRequest().acceptDealerAccess(homeId, requestId, user != null ? user.id : null, callback);
            } else {
                new HomeRequest().acceptInstaller(domainId, homeId, requestId, callback);
            }
        } else if (ACTION_DECLINE.equals(intent.getAction())) {
            new HomeRequest().rejectInstaller(domainId, homeId, requestId, callback);
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
