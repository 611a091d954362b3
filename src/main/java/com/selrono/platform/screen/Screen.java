/*
 * Tracks whether the screen is on and posts a ScreenEvent on the bus for each matching broadcast.
 * start reads the current state from PowerManager and registers for the system screen actions plus
 * two custom ones. After that, onReceive updates the flag and posts.
 */
package com.selrono.platform.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.selrono.platform.Startable;
import com.squareup.otto.Bus;

public class Screen extends BroadcastReceiver implements Startable {

    private Context mContext;
    private Bus mBus;
    private boolean mOn;
    private boolean mStarted;

    public Screen(Context context, Bus bus) {
        mContext = context;
        mBus = bus;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A broadcast with no action changes nothing and posts nothing.
        if(null != action) {
            if(action.equals(Intent.ACTION_SCREEN_OFF) || action.equals("com.savant.screen.SCREEN_OFF")) {
                mOn = false;
            } else if(action.equals(Intent.ACTION_SCREEN_ON) || action.equals("com.savant.screen.SCREEN_ON")) {
                mOn = true;
            }

            // Any non-null action posts, even when the state is unchanged; two SCREEN_OFF
            // broadcasts in a row post two events.
            postScreenEvent();
        }
    }

    public void start() {
        // The guard keeps repeated start calls from registering this receiver more than once.
        if(!mStarted) {
            PowerManager powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);

            // KITKAT_WATCH is API 20; at that level and below the deprecated isScreenOn is used,
            // and isInteractive on newer levels.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                //noinspection deprecation
                mOn = powerManager.isScreenOn();
            } else {
                mOn = powerManager.isInteractive();
            }

            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction("com.savant.screen.SCREEN_ON");
            filter.addAction("com.savant.screen.SCREEN_OFF");
            // The state read above is not posted, so subscribers learn it only at the next screen
            // broadcast.
            mContext.registerReceiver(this, filter);

            mStarted = true;
        }
    }

    private void postScreenEvent() {
        mBus.post(new ScreenEvent(mOn));
    }
}
