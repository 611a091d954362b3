package com.selrono.control.migration;

import android.content.Context;

import com.selrono.Savant;
import com.selrono.control.credentialstorage.CredentialStorageManager;
import com.selrono.control.events.migration.MigrationCompleteEvent;
import com.squareup.otto.Subscribe;

/**
    The MigrationHelper class should be used to perform migration
    of stored credentials when launching your application.
    If a migration is needed on startup,
    {@link MigrationListener#onCompleteMigration}
    will be called once the migration is completed.

    The easiest way to incorporate migration into your app is to use the
    MigrationHelper class as follows:

    MigrationHelper migrationHelper;

    void onCreate(Context context) {
        migrationHelper = new MigrationHelper(this, context);
    }

    void onStart(Context context) {
        migrationHelper.onStart(context);
    }

    void onStop() {
        migrationHelper.onStop();
    }

    void onCompleteMigration() {
        performMigration();
    }


 */

public class MigrationHelper {

    private MigrationListener mListener;
    private boolean isMigrating = false;

    /**
     * Performs a check to see if migration is required based on what has
     * been saved previously, then performs a migration if necessary by
     * starting a background service. If a migration was started/is occurring,
     * {@link #isMigrating()} will return true until the migration is complete,
     * after which the {@link MigrationListener#onCompleteMigration()}
     * callback is run.
     * @param listener listener notified when migration completes
     * @param c        Context
     */
    public MigrationHelper(MigrationListener listener, Context c) {
        mListener = listener;

        // Read before the service starts, so the flag reflects the state at construction even if
        // the migration finishes quickly.
        isMigrating = isMigrationRequired(c);

        // Starts the background service only when the same stored check reports that migration is
        // required.
        MigrationService.performMigrationIfNeed(c);
    }

    /**
     * Returns whether MigrationHelper is migrating the old credentials or not
     * @return Flag whether MigrationHelper is migrating
     */
    public boolean isMigrating() {
        return isMigrating;
    }

    /**
     * Registers on the Otto bus to handle when the migration
     * has been performed.
     *
     * If a migration was performed, {@link #isMigrating()}
     * will be true until the migration has been performed.
     *
     * If the migration finished while not registered, the listener
     * is notified here.
     */
    public void onStart(Context c) {
        // Registering before the re-check means a completion event posted after this point is not
        // missed.
        Savant.bus.register(this);
        boolean wasMigrating = isMigrating;
        // A completion event posted while unregistered is missed. Re-reading the stored state
        // catches that case, and the listener is notified here instead.
        isMigrating = isMigrationRequired(c);
        if (wasMigrating && !isMigrating && mListener != null)
            mListener.onCompleteMigration();
    }

    public void onStop() {
        Savant.bus.unregister(this);
    }

    /**
     * Handles the migration complete event and notifies the listener
     * if a migration was in progress.
     */
    @Subscribe
    public void onMigrationComplete(MigrationCompleteEvent event) {
        // The completion event is also posted when no migration ran. This flag stops the listener
        // firing then, and stops a second call after onStart has already notified.
        if (isMigrating) {
            isMigrating = false;
            if (mListener != null)
            mListener.onCompleteMigration();
        }
    }

    /**
     * Returns whether a migration of the credential store is required
     *
     * @param c Context
     */
    public static boolean isMigrationRequired(Context c) {
        return CredentialStorageManager.isMigrationCredentialStoreRequired(c);
    }
}
