package com.selrono.controlapp.launch;

import android.content.Intent;
import android.os.Bundle;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.application.ControlActivity;
import com.selrono.controlapp.discovery.HomeSelectorActivity;
import com.selrono.controlapp.notifications.IntentNavigation;

/**
 * The launcher. Shows the landing screen in the fragment anchor; sign in and sign up replace it
 * there. A notification's navigation bundle stays in the intent: LandingFragment hands it on to
 * IntentNavigation.navigateNext once the home is ready, or this activity does at once when the
 * home is already ready (as when the app comes back here to reconnect after a new configuration);
 * a bundle for another home goes on to the home picker. Coming back here from the demo ends it.
 */
public class LaunchActivity extends ControlActivity {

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
        setContentView(R.layout.activity_scrim_image);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_anchor, new LandingFragment(), "content_fragment_tag")
                    .commit();
        }

        Bundle navigation = getIntent().getBundleExtra(IntentNavigation.INTENT_NAVIGATION_BUNDLE);
        if (navigation == null && Savant.control.isDemoMode()) {
            // Leave demo comes back here: the demo session ends
            Savant.control.disconnect();
        }
        if (navigation != null && IntentNavigation.requiresChangeOfSystem(this)) {
            presentHomesSelection(false);
        } else if (Savant.control.isReady()) {
            IntentNavigation.navigateNext(this);
        }
    }

    /**
     * Opens the home picker with this intent's extras (a notification's navigation bundle goes
     * along). After a cloud sign-in this screen is closed behind it.
     */
    public void presentHomesSelection(boolean fromLogin) {
        Intent intent = new Intent(this, HomeSelectorActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        if (fromLogin) {
            finish();
        }
    }
}
