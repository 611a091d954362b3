package stubs.host;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in (a Robolectric shadow, registered for every run in robolectric.properties): the host plays a phone
 * that has Google Play services installed, which the host JVM has no package of, so the availability check answers
 * that they are there.
 */
@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class PlayServicesPhone {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
