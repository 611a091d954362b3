package com.selrono.platform.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selrono.Savant;

import io.reactivex.disposables.Disposable;

import savant.async.Async;

/**
 * The receiver is registered in the constructor, but async is set later by field injection. It
 * must be set before the first supplicant broadcast arrives, or the interval call fails.
 */
public class PlatformWiFiManager {
    // This broadcast receiver will monitor for changes to the state of the WiFi supplicant and make updates to
    // the Savant Control at that time.
    public class WiFiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateConnectionState(context);
        }
    }

    public Async async;

    // The interval subscription to track SSID updates.
    private Disposable subscription;

    /**
     * Constructor for the Platform WiFi Manager which sets up a WiFi receiver to track background state changes.
     *
     * @param context - Context used to register the WiFi receiver
     */
    public PlatformWiFiManager(Context context) {
        // Create an intent filter to pick up any changes to the WiFi connection state.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        // Register the WiFi receiver to get changes to the connection state.
        context.registerReceiver(new WiFiReceiver(), intentFilter);
    }

    // This method updates various connection details regarding the WiFi network.
    private void updateConnectionState(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // With no connection info, any running subscription is left as it is.
        if (connectionInfo != null) {
            // If the WiFi State is enabled, let's start tracking changes to the SSID.
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                // If we're supposedly connected and we have an SSID update that.
                if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED && connectionInfo.getSSID() != null) {
                    // Keeps at most one polling subscription. Repeated COMPLETED broadcasts do not
                    // start a second timer, and a disposed one is replaced.
                    if (subscription == null || subscription.isDisposed()) {
                        // Initial delay 0 and period 10000, as passed to the timer. The
                        // wifiManager captured here is reused on every tick.
                        subscription = async.timers.interval(0L, 10000L).subscribe(tick -> {
                            WifiInfo info = wifiManager.getConnectionInfo();
                            // Maps RSSI into 4 levels, 0 to 3.
                            Savant.control.wifiLevel = WifiManager.calculateSignalLevel(info.getRssi(), 4);
                            Savant.control.wifiSSID = info.getSSID();
                        });
                    }
                } else {
                    // We're not connected, so this subscription can be killed.
                    if (subscription != null && !subscription.isDisposed()) {
                        // Stops polling. A later COMPLETED broadcast starts a fresh subscription
                        // because isDisposed is checked.
                        subscription.dispose();
                    }
                }
            } else {
                // We're not connected, so this subscription can be killed.
                if (subscription != null && !subscription.isDisposed()) {
                    subscription.dispose();
                }
            }
        }
    }
}
