/*
 * Runs the credential store migration on an IntentService worker thread and reports completion on
 * the main thread through the Savant bus. performMigrationIfNeed starts the service only when a
 * migration is required. onHandleIntent then migrates credentials, home data and permissions in
 * that order, marks the store completed, and posts its events.
 */
package com.selrono.control.migration;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.selrono.Savant;
import com.selrono.control.credentialstorage.CredentialStorageManager;
import com.selrono.control.events.migration.CredentialStoreMigrationCompleteEvent;
import com.selrono.control.events.migration.MigrationCompleteEvent;

public class MigrationService extends IntentService {

    public MigrationService() {
        super(MigrationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both events are posted through a handler on the main looper, so bus subscribers receive
        // them on the main thread and not on this worker thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        handleCredentialStoreMigration(mainHandler);
        completeMigration(mainHandler);
    }

    public static void performMigrationIfNeed(Context c) {
        if (MigrationHelper.isMigrationRequired(c)) {
            Intent migrationService = new Intent(c, MigrationService.class);
            c.startService(migrationService);
        }
    }

    private void handleCredentialStoreMigration(Handler handler) {
        if (CredentialStorageManager.isMigrationCredentialStoreRequired(this)) {
            CredentialStorageManager.performCredentialsMigration(this);
            CredentialStorageManager.performSavantHomeMigration(this);
            CredentialStorageManager.performPermissionsMigration(this);
            CredentialStorageManager.setMigrationCredentialStoreCompleted(this);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Savant.bus.post(new CredentialStoreMigrationCompleteEvent());
                }
            });
        }
    }

    private void completeMigration(Handler handler) {
        // MigrationCompleteEvent is posted even when the store check finds nothing to migrate, so
        // subscribers are always told that this run has ended.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Savant.bus.post(new MigrationCompleteEvent());
            }
        });
    }
}
