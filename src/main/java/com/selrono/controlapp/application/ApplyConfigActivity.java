/*
 * Screen that asks the host to apply its configuration, shows progress over a blurred background,
 * then shows a success indicator and returns to the home screen. It listens on Savant.bus: a
 * HomeReadyEvent marks completion, and a TransportFailureEvent records that the connection
 * dropped. When the apply request succeeds, a 15-second check is scheduled that forces a
 * disconnect and reconnect unless a transport failure was seen first. Completion cancels pending
 * callbacks and navigates home after 3 seconds. The applied flag is saved across re-creation, so a
 * restored instance goes straight to the completed state.
 */
package com.selrono.controlapp.application;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;

import com.selrono.Savant;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.control.events.systemstatus.TransportFailureEvent;
import com.selrono.controlapp.notifications.IntentNavigation;
import com.selrono.controlapp.pro.R;
import com.selrono.controlapp.settings.devicesettings.PanelConfiguration;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.home.HomeRequest;
import com.selrono.core.images.SavantImageManager;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.utillities.ThemeUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import org.json.JSONObject;

public class ApplyConfigActivity extends AppCompatActivity {

    private static final String TAG = ApplyConfigActivity.class.getSimpleName();
    private static final String SAVE_CONFIG_APPLY_STATE = "apply_config_state";
    /**
     * Milliseconds the success state stays on screen before navigating home.
     */
    private static final int SUCCESS_TIMEOUT = 3000;

    // give 15 seconds to apply the config, then force a disconnection
    private static final int APPLY_CONFIG_TIMEOUT = 15 * 1000;

    public static final String EXTRA_UPDATE_PROGRESS_TEXT = "apply_config_progress_text";
    public static final String EXTRA_UPDATE_COMPLETE_TEXT = "apply_config_complete_text";

    /**
     * Created during construction, so it posts to the main thread's Looper. The forced-disconnect
     * check and the navigate-home runnable both run through it, so
     * removeCallbacksAndMessages(null) cancels either one.
     */
    private Handler handler = new Handler();
    /**
     * Set only in applyConfigCompleted and kept across re-creation through onSaveInstanceState.
     */
    private boolean isConfigApplied;
    /**
     * Read by the delayed check in applyConfig. It is never reset, so one transport failure
     * suppresses the forced disconnect for this instance.
     */
    private boolean isDisconnected;

    @Subscribe
    public void onHomeReadyEvent(HomeReadyEvent event) {
        Log.d(TAG, "onHomeReadyEvent");
        // Ignores repeated HomeReadyEvents, which would otherwise rerun completion and restart the
        // 3-second navigation timer.
        if (!isConfigApplied) {
            applyConfigCompleted();
        }
    }

    @Subscribe
    public void onTransportFailureEvent(TransportFailureEvent event) {
        Log.d(TAG, "TransportFailureEvent");
        isDisconnected = true;
    }

    private void setupProgressBar(boolean showProgress) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        ThemeUtils.setProgressTheme(this, progressBar);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // override the user setting for the orientation
        Integer panelOrientation = PanelConfiguration.getOrientation();
        // -1 means no panel orientation is set. Devices that are not large tablets are then locked
        // to portrait, and large tablets keep the default; any other value is applied as is.
        if (!Control.isLargeTablet() && panelOrientation == -1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (panelOrientation != -1) {
            setRequestedOrientation(panelOrientation);
        }

        // Registered before the request is sent, so a HomeReadyEvent caused by the request can
        // reach this instance.
        Savant.bus.register(this);
        setContentView(com.selrono.controlapp.R.layout.activity_apply_config);
        Bundle intentExtras = getIntent().getExtras();
        // Assumes the launching intent carries extras, as AppUtils.startApplyConfig always
        // provides. A missing background key reads as 0, which selects the home image.
        setupBackground(intentExtras.getInt(BundleUtils.EXTRA_SCREEN_BACKGROUND_RES));
        setupStatusText(intentExtras.getString(EXTRA_UPDATE_PROGRESS_TEXT, getString(com.selrono.controlapp.R.string.generic_apply_config_progress)));
        setupProgressBar(true);

        // Only a fresh start sends the apply request. A restored instance that was not yet applied
        // resends nothing and just waits for a HomeReadyEvent.
        if (savedInstanceState != null) {
            isConfigApplied = savedInstanceState.getBoolean(SAVE_CONFIG_APPLY_STATE, false);
            if (isConfigApplied) {
                // the config was already applied before re-creation, so don't wait for a HomeReadyEvent
                applyConfigCompleted();
            }
        } else {
            applyConfig();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isConfigApplied) handler.removeCallbacksAndMessages(null);
        Savant.bus.unregister(this);
    }

    /**
     * Left empty so the back key does nothing while the configuration is being applied.
     */
    @Override
    public void onBackPressed() {
        // prevent back button from changing to a different screen.
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_CONFIG_APPLY_STATE, isConfigApplied);
    }

    private void setupStatusText(String text) {
        TextView title = findViewById(com.selrono.controlapp.R.id.title);
        title.setText(text);
    }

    private void showSuccess() {
        View successIndicator = findViewById(com.selrono.controlapp.R.id.success_image);
        successIndicator.setVisibility(View.VISIBLE);
    }

    private void setupBackground(@DrawableRes int backgroundRes) {
        // A positive id is a bundled drawable, blurred at 512x512. Zero or a negative value falls
        // through to the current home's image.
        if (backgroundRes > 0) {
            // request built in background
            RequestCreator request = Picasso.get().load(backgroundRes);
            request.resize(512, 512);
            request.centerCrop();
            request.transform(new BlurTransformation(this, 10));
            request.into((ImageView)findViewById(com.selrono.controlapp.R.id.background));
        } else {
            // request home image in background
            SavantImageManager.RequestBuilder requestBuilder = Savant.images.requestFile(Savant.control.getCurrentHome());
            requestBuilder.size(SavantImageManager.ImageSize.MEDIUM);
            requestBuilder.transferTimeOut(6000);
            // The returned file is passed straight on; setupHomeImage handles a null or
            // nonexistent file.
            File tempFile = requestBuilder.send();
            setupHomeImage(tempFile);
        }
    }

    private void setupHomeImage(File tempFile) {
        RequestCreator request;
        // Falls back to the bundled img_home_mid drawable when no usable home image file was
        // obtained.
        if (tempFile != null && tempFile.exists()) {
            request = Picasso.get().load(tempFile);
        } else {
            request = Picasso.get().load(com.selrono.controlapp.R.drawable.img_home_mid);
        }

        request.centerCrop();
        // Decoded smaller than the built-in background (128 versus 512) before the same radius-10
        // blur is applied.
        request.resize(128, 128);
        request.centerCrop();
        request.transform(new BlurTransformation(this, 10));
        request.into((ImageView)findViewById(com.selrono.controlapp.R.id.background));
    }

    /**
     * On failure, the activity goes home at once without showing the success state.
     */
    private void applyConfig() {
        new HomeRequest().applyConfig(new ResourceRequest.RequestCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                Log.v(TAG, "applyConfig onSuccess");

                // if the transport hasn't disconnected by the timeout, force a reconnection
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDisconnected) {
                            Log.i(TAG, "applyConfig forcing a disconnection!");
                            Savant.control.disconnect();
                            // Reloading the previous connection after disconnecting forces a fresh
                            // connection to the same host, which is expected to produce the
                            // HomeReadyEvent.
                            Savant.control.loadPreviousConnection();
                        }
                    }
                }, APPLY_CONFIG_TIMEOUT);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                Log.e(TAG, "applyConfig onFailure response=" + response);
                IntentNavigation.navigateToHome(ApplyConfigActivity.this);
            }
        });
    }

    private void applyConfigCompleted() {
        // Set first so that a HomeReadyEvent arriving during the UI update is ignored, and so the
        // state is saved if the activity is re-created before navigating.
        isConfigApplied = true;
        Bundle extras = getIntent().getExtras();
        setupProgressBar(false);
        showSuccess();
        setupStatusText(extras.getString(EXTRA_UPDATE_COMPLETE_TEXT, getString(com.selrono.controlapp.R.string.generic_apply_config_done)));

        // Clears the pending forced-disconnect check, and any earlier navigation post, before
        // scheduling the single navigation to home.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IntentNavigation.navigateToHome(ApplyConfigActivity.this);
            }
        }, SUCCESS_TIMEOUT);
    }
}
