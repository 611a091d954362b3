/*
 * Hosts home selection on a blurred background and pushes a users list or local-login screen when
 * the launching intent asks for one. Between onStart and onStop it listens on Savant.bus for home
 * download and home ready events. When a home is ready it moves on to a notification's target
 * screen, the start room, or the home screen. An upward swipe, while signed in to the cloud,
 * gathers logs on a background task and uploads them. The connection receiver swaps in an Ethernet
 * error screen when Savant.control reports Ethernet as invalid.
 */
package com.selrono.controlapp.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.selrono.Savant;
import com.selrono.control.events.systemstatus.HomeDownloadEvent;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.discovery.user.UserSelectorArgs;
import com.selrono.controlapp.discovery.user.UserSelectorFragment;
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity;
import com.selrono.controlapp.framework.nav.ScreenBuilder;
import com.selrono.controlapp.notifications.IntentNavigation;
import com.selrono.controlapp.setup.wally.EthernetErrorFragment;
import com.selrono.controlapp.utilities.LogUtils;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.user.SavantUser;
import com.selrono.effects.BlurTransformation;
import com.selrono.gesture.OnSwipeListener;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class HomeSelectorActivity extends ControlActivity {
    private ConnectionChangeReceiver connectionChangeReceiver;
    private GestureDetector gestureDetector;
    private LogUploader logUploader;

    @Override
    protected boolean allowNavigationManager() {
        return false;
    }
    @Override
    protected boolean allowReconnectManager() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any touch arrives, because dispatchTouchEvent uses gestureDetector
        // without a null check.
        setupLogUpload();

        setContentView(R.layout.activity_scrim_image);
        ImageView backgroundImage = findViewById(com.selrono.controlapp.pro.R.id.backgroundImage);
        // Load a background image
        RequestCreator creator = Picasso.get().load(R.drawable.img_bg_home);
        // The drawable is scaled down to 256 by 256 before BlurTransformation is applied to it.
        creator.resize(256, 256);
        creator.transform(new BlurTransformation(this, 15));
        creator.into(backgroundImage);

        // Show the home selector
        if (savedInstanceState == null) {
            // Runs only on first creation. After recreation the fragment manager restores the
            // fragments itself, and the intent extras are not processed again, so the users list
            // is not launched a second time.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_anchor, HomeSelectorFragment.newInstance(getIntent()))
                    .commit();

            // If showUsers was explicitly set, push the list of available users now
            if (getIntent().getBooleanExtra("showUsers", false)) {
                // ScreenBuilder starts the users list as a separate BaseFragmentSlidingActivity,
                // on top of this activity's selector fragment.
                startUsersListFragment();
            }
            // Or if a user was explicitly set, launch the BP local login flow
            else if (getIntent().getParcelableExtra("user") != null) {
                startUsersListFragment();
                // The users list activity is launched first, and then the local login fragment
                // replaces the selector here, with the full extras bundle (including "user")
                // passed as its arguments.
                startLocalLoginFragment(getIntent().getExtras());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so bus events only reach this activity while it is
        // started.
        Savant.bus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Savant.bus.unregister(this);
        if (connectionChangeReceiver != null) {
            unregisterReceiver(connectionChangeReceiver);
        }
        if (logUploader != null) {
            // Cancelling means the task's onCancelled runs and hides the loader, instead of
            // onPostExecute opening email or starting an upload after the stop.
            logUploader.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relaxes the keep-awake request that a download event may have set.
        allowScreenToSleep();
    }

    public void startUsersListFragment() {
        new ScreenBuilder(UserSelectorFragment.class)
                .withActivity(BaseFragmentSlidingActivity.class)
                .withArguments(new UserSelectorArgs(true, false))
                .withAnimations(R.anim.slide_in_bottom, 0,
                                0, R.anim.slide_out_bottom_fast)
                .build()
                .startActivity(this);
    }

    /**
     * The transaction goes on the back stack as "BP_credential_entry", so pressing back returns to
     * the selector fragment.
     */
    public void startLocalLoginFragment(Bundle bundle) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.scale_in, R.anim.scale_out,
                                     R.anim.scale_in_pop, R.anim.scale_out_pop)
                .replace(R.id.fragment_anchor, LocalLoginFragment.newInstance(bundle))
                .addToBackStack("BP_credential_entry")
                .commit();
    }

    @Subscribe
    public void onHomeDownloadEvent(HomeDownloadEvent event) {
        // Only types 1 and 3 act here; any other type is ignored.
        switch (event.type) {
            case 1:
                // Prevent screen from sleep
                keepScreenOn();
                break;
            case 3:
                // Allow screen to sleep
                allowScreenToSleep();
                break;
        }
    }

    @Subscribe
    public void onHomeReadyEvent(HomeReadyEvent event) {
        if (!Savant.context.isLoggedInToCloud()) {
            // Without a cloud login, cloud use is marked as skipped before navigation leaves this
            // screen.
            Savant.context.setSkipCloud(true);
        }

        AppUtils.hideLoader(this);
        // Home browsing is stopped once a home is ready, before any navigation branch runs.
        Savant.control.stopHomeBrowse();
        // A notification's navigation bundle (LaunchActivity hands it on here) opens its screen once its home is ready
        if (getIntent().getBundleExtra(IntentNavigation.INTENT_NAVIGATION_BUNDLE) != null && !IntentNavigation.requiresChangeOfSystem(this)) {
            // Returning here skips the start-room and home navigation below, so only the
            // notification's screen opens.
            IntentNavigation.navigateNext(this);
            return;
        }
        // Start in the start room if one is set, otherwise go to the home
        String startRoom = Savant.control.getStartRoom();
        // TextUtils.isEmpty treats null and "" the same way, so both lead to navigateToHome.
        if (!TextUtils.isEmpty(startRoom)) {
            IntentNavigation.navigateToRoom(this, new Room(startRoom), null);
        } else {
            IntentNavigation.navigateToHome(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The detector's return value is ignored and the event is always passed on, so a swipe
        // never stops child views from getting the touch.
        gestureDetector.onTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }

    private void connectionError() {
        // The error fragment replaces whatever is in fragment_anchor under the tag
        // "content_fragment_tag", and back pops it off again.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.scale_in, R.anim.scale_out,
                                     R.anim.scale_in_pop, R.anim.scale_out_pop)
                .replace(R.id.fragment_anchor, new EthernetErrorFragment(), "content_fragment_tag")
                .addToBackStack(null)
                .commit();
    }

    private void setupLogUpload() {
        gestureDetector = new GestureDetector(this, new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                // Only an upward swipe counts. It returns true even when no cloud user is signed
                // in, while every other direction returns false.
                if (direction == Direction.UP) {
                    if (Savant.context.isLoggedInToCloud()) {
                        Toast.makeText(HomeSelectorActivity.this, R.string.diagnostic_upload, Toast.LENGTH_LONG).show();
                        // Each swipe creates a new task and stores it in logUploader, so onStop
                        // cancels only the most recent one. The arguments (true, false) mean
                        // upload to the cloud and do not email.
                        logUploader = new LogUploader();
                        logUploader.execute(true, false);
                    }
                    return true;
                }

                return false;
            }
        });
    }


    public void allowScreenToSleep() {
    }

    public void keepScreenOn() {
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Savant.control.isEthernetValid()) {
                connectionError();
            }
        }
    }

    /**
     * The Boolean parameters are the cloud and email flags. The result pairs the stored cloud user
     * (possibly null) with the collected log file.
     */
    private class LogUploader extends AsyncTask<Boolean, Pair<SavantUser, File>, Pair<SavantUser, File>> {
        private boolean toCloud;
        private boolean toEmail;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showLoader(HomeSelectorActivity.this);
        }

        @Override
        protected Pair<SavantUser, File> doInBackground(Boolean... args) {
            // Argument order is fixed: index 0 is the cloud flag and index 1 is the email flag.
            // Both are read later in onPostExecute.
            toCloud = args[0];
            toEmail = args[1];

            return new Pair<>(
                    Savant.context.getCloudUserFromStorage(),
                    LogUtils.getLogsText(null, null, HomeSelectorActivity.this)
            );
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Without this, a cancelled task would leave the loader shown by onPreExecute on
            // screen.
            AppUtils.hideLoader(HomeSelectorActivity.this);
        }

        @Override
        protected void onPostExecute(Pair<SavantUser, File> data) {
            AppUtils.hideLoader(HomeSelectorActivity.this);

            // The URI is built whether or not email is chosen. The authority is the package name
            // plus ".fileprovider", which has to match a FileProvider declared for the app.
            Uri fileUri = FileProvider.getUriForFile(HomeSelectorActivity.this, HomeSelectorActivity.this.getPackageName() + ".fileprovider", data.second);

            if (toEmail) {
                SavantUser user = data.first;
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // The recipient array always has one entry: the stored user's email, or null when
                // there is no user.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{user != null ? user.email : null});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bug Report");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getDefaultEmailText());
                emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                // The chooser lets the user pick an app to send the log file attached through
                // EXTRA_STREAM.
                startActivity(Intent.createChooser(emailIntent, "Send email with logs..."));
            }

            if (toCloud) {
                // The upload uses the file's path rather than the content URI, and passes the user
                // from the pair even when it is null.
                LogUtils.uploadLogsToCloud(HomeSelectorActivity.this, data.first, data.second.getPath());
            }
        }

        private String getDefaultEmailText() {
            // The user is read from storage again instead of reusing the one in the task's result.
            // A missing user prints "null" for both the id and the email lines.
            SavantUser user = Savant.context.getCloudUserFromStorage();
            StringBuilder builder = new StringBuilder();
            builder.append("User id: ");
            builder.append(user != null ? user.id : null);
            builder.append("\n");
            builder.append("User email: ");
            builder.append(user != null ? user.email : null);
            builder.append("\n");
            builder.append("App version: ");
            builder.append(AppUtils.getAppVersion());
            builder.append("\n");
            builder.append("Host version: ");
            builder.append(AppUtils.getHostVersion(HomeSelectorActivity.this));
            builder.append("\n\n");
            // Ends with three empty numbered lines for the sender to fill in after the version
            // details.
            builder.append("Steps to reproduce: ");
            builder.append("\n");
            builder.append("1. ");
            builder.append("\n");
            builder.append("2. ");
            builder.append("\n");
            builder.append("3. ");
            builder.append("\n");
            return builder.toString();
        }
    }
}
