/*
 * Waits for the device to get an ethernet connection, then opens the home selector with the
 * current activity's extras carried over. Instead of waiting, the user can tap the left toolbar
 * button to load demo data. The connectivity receiver is registered in onCreate. It is
 * unregistered either by itself, on the first connected ethernet event, or in onDestroy, whichever
 * happens first. Each of those unregister calls swallows the exception thrown when the receiver is
 * already gone.
 */
package com.selrono.controlapp.setup.wally;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrono.Savant;
import com.selrono.controlapp.discovery.HomeSelectorActivity;
import com.selrono.core.data.simulation.SavantDemoAssets;
import com.selrono.core.data.simulation.SavantDemoDataAsyncLoader;
import com.selrono.core.discovery.SavantHome;
import com.selrono.elements.presenters.ToolbarFragmentPresenter;
import com.selrono.uielements.SavantToolbar;

public class EthernetErrorPresenter extends ToolbarFragmentPresenter<EthernetErrorFragment> {

    /**
     * One receiver instance is kept for the presenter's lifetime, so the exact object that was
     * registered is the one unregistered later.
     */
    private NetworkChangeReceiver receiver = new NetworkChangeReceiver();

    @Override
    protected void onCreate(Bundle savedBundle, boolean freshCreation) {
        super.onCreate(savedBundle, freshCreation);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the receiver already unregistered itself after finding ethernet, this call throws
        // IllegalArgumentException, which is ignored.
        try {
            getContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            //Listener may not have been registered, try unregistering and catch if throws exception
        }
    }

    private void presentHomesSelection() {
        executeOnView(view -> {
            Activity activity = view.getActivity();

            Intent intent = new Intent(getContext(), HomeSelectorActivity.class);
            // Copying the launching activity's extras onto the new intent passes the same setup
            // arguments on to the home selector.
            intent.putExtras(activity.getIntent());

            activity.startActivity(intent);
        });
    }

    @Override
    public void onToolbarItemClicked(android.view.View v, SavantToolbar.ButtonType type) {
        // Only the left button, which the fragment labels as demo, triggers an action; any other
        // button type does nothing.
        switch (type) {
            case LEFT:
                goToDemo();
                break;
        }

    }

    private void goToDemo() {
        executeOnView(view -> {
            // The home record is filled with fixed demo identifiers, port 8888 and channel 2, and
            // is marked as local rather than remote.
            SavantHome home = new SavantHome();
            home.homeID = "DEMO";
            home.hostName = "DEMO";
            home.name = "DEMO";
            home.hostUID = "DEMO";
            home.port = 8888;
            home.isRemote = false;
            home.channel = 2;

            // Home browsing is stopped before the loader starts loading the default demo assets
            // into this activity.
            Savant.control.stopHomeBrowse();
            SavantDemoDataAsyncLoader loader = new SavantDemoDataAsyncLoader(view.getActivity(), home,
                                                                           SavantDemoAssets.DEFAULT, null,
                                                                           250);
            loader.execute();
        });
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // Only connectivity-change broadcasts are handled. The home selector opens only when
            // the active network is connected and of ethernet type, so a wifi or mobile
            // connection, or no network at all, keeps the receiver listening.
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    //Once we find ethernet, we don't need to keep listening.
                    try {
                        context.unregisterReceiver(this);
                    } catch (IllegalArgumentException e) {
                        //Listener may not have been registered, try unregistering and catch if throws exception
                    }
                    //We are now connected to ethernet
                    presentHomesSelection();
                }
            }
        }
    }
}
